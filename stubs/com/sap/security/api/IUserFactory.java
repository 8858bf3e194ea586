package com.sap.security.api;

/** Stand-in for the user management API: finds, creates and deletes users. */
public interface IUserFactory {

    IUser getUserByUniqueName(String uniqueName) throws UMException;

    /** Added to the store on commit. */
    IUserMaint newUser(String uniqueName) throws UMException;

    /** NoSuchUserAccountException for an unknown logon ID. */
    IUser getUserByLogonID(String logonId) throws UMException;

    /** Removes the user with its accounts and its group and role memberships. */
    void deleteUser(String uniqueId) throws UMException;

    IUser getUser(String uniqueId, AttributeList attributes) throws UMException;

    /** Nothing is cached: only NoSuchUserAccountException for an unknown logon ID. */
    void invalidateCacheEntryByLogonId(String logonId) throws UMException;
}
