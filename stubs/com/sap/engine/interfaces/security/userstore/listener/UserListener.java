package com.sap.engine.interfaces.security.userstore.listener;

/**
 * Stand-in for the server's user store interface: a listener on users (a type only).
 */
public interface UserListener {
}
