package com.sap.security.api;

import java.util.Iterator;

/**
 * Stand-in for the user management API: the unique IDs that a search found, in storage order.
 */
public interface ISearchResult extends Iterator {

    int SEARCH_RESULT_OK = 1;

    /** The result was cut at the filter's maximum size. */
    int SIZE_LIMIT_EXCEEDED = 3;

    int size();

    int getState();
}
