package com.sap.security.api;

/** Stand-in for the user management API: a group search filter. */
public interface IGroupSearchFilter {

    void setUniqueName(String value, int operator, boolean caseSensitive);
}
