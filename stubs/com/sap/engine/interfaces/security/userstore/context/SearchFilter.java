package com.sap.engine.interfaces.security.userstore.context;

import java.util.Iterator;

/**
 * Stand-in for the server's user store interface: a search filter of attributes and a maximum result size.
 */
public interface SearchFilter {

    void clear();

    Iterator getSearchAttributes();

    void setSearchAttribute(String attribute, String value, int operator);

    void setMaxSearchResultSize(int maxResultSize);

    int getMaxSearchResultSize();
}
