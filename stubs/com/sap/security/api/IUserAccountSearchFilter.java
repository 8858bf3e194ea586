package com.sap.security.api;

/** Stand-in for the user management API: a user account search filter. */
public interface IUserAccountSearchFilter {

    void setLogonUid(String value, int operator, boolean caseSensitive);

    /** Null matches locked and unlocked accounts. */
    void setLocked(Boolean locked);
}
