package com.sap.security.api;

import java.util.Date;

/**
 * Stand-in for the user management API: what users, accounts, groups and roles have.
 */
public interface IPrincipal {

    /** Generated; differs from unique names and logon IDs. */
    String getUniqueID();

    Date created();

    /** Time of the last commit (creation time before). */
    Date lastModified();
}
