package com.sap.security.api;

/** Stand-in for the user management API: a role; recursive checks count nested groups too. */
public interface IRole extends IPrincipal {

    boolean isUserMember(String userUniqueId, boolean recursive);

    boolean isGroupMember(String groupUniqueId, boolean recursive);
}
