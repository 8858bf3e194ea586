package com.sap.security.api;

import java.util.Iterator;

/** Stand-in for the user management API: an in-memory group. */
final class GroupImpl extends PrincipalBase implements IGroup {

    GroupImpl(Store store, String uniqueName) {
        super(store, "GROUP", uniqueName);
    }

    public String getUniqueName() {
        return name;
    }

    public Iterator getUserMembers(boolean recursive) {
        return store.members(id, store.users, recursive).iterator();
    }
}
