package com.sap.engine.interfaces.security.userstore.listener;

/**
 * Stand-in for the server's user store interface: a listener on groups (a type only).
 */
public interface GroupListener {
}
