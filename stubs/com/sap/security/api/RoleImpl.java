/*
 * Roles live only in this in-memory store, unlike the real persistent role store.
 */
package com.sap.security.api;

/** Stand-in for the user management API: an in-memory role. */
final class RoleImpl extends PrincipalBase implements IRole {

    RoleImpl(Store store, String uniqueName) {
        super(store, "ROLE", uniqueName);
    }

    public boolean isUserMember(String userUniqueId, boolean recursive) {
        return store.inRole(id, userUniqueId, store.users, recursive);
    }

    public boolean isGroupMember(String groupUniqueId, boolean recursive) {
        return store.inRole(id, groupUniqueId, store.groups, recursive);
    }
}
