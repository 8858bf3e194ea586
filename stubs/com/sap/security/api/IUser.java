package com.sap.security.api;

import java.util.Iterator;

/**
 * Stand-in for the user management API: a user; accounts and groups are read from the store.
 */
public interface IUser extends IPrincipal {

    /** Unique IDs of the user's accounts. */
    Iterator getUserAccountUniqueIDs();

    /** Unique IDs of the groups holding the user; recursive adds their ancestors. */
    Iterator getParentGroups(boolean recursive);
}
