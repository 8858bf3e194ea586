package com.sap.security.api;

import java.util.Iterator;

/**
 * Stand-in for the user management API: a group; members are read from the store.
 */
public interface IGroup extends IPrincipal {

    String getUniqueName();

    /** Unique IDs of the member users; recursive adds those of nested groups. */
    Iterator getUserMembers(boolean recursive);
}
