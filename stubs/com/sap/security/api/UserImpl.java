package com.sap.security.api;

import java.util.Iterator;

/** Stand-in for the user management API: an in-memory user. */
final class UserImpl extends PrincipalBase implements IUserMaint {

    private String lastName;

    UserImpl(Store store, String uniqueName) {
        super(store, "USER", uniqueName);
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Iterator getUserAccountUniqueIDs() {
        return store.accountsOf(id).iterator();
    }

    public Iterator getParentGroups(boolean recursive) {
        return store.parents(id, recursive).iterator();
    }
}
