package com.sap.engine.interfaces.security.userstore.context;

import java.util.Iterator;

/**
 * Stand-in for the server's user store interface: the result of a search, iterated, with its state.
 */
public interface SearchResult extends Iterator {

    int getState();
}
