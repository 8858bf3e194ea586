package com.sap.security.api;

/**
 * Stand-in for the user management API: a search filter. Operator 1: '*' matches any text;
 * others: equality. Unset criteria match everything.
 */
public interface IPrincipalSearchFilter {

    /** 0 or less: no limit. */
    void setMaxSearchResultSize(int max);

    /** Only principals with a direct member whose unique ID matches. */
    void setDirectChild(String uniqueId, int operator, boolean caseSensitive);
}
