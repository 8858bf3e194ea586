package com.sap.security.api;

/** Stand-in for the user management API: finds roles and adds members (UMException if unknown). */
public interface IRoleFactory {

    IRole getRoleByUniqueName(String uniqueName) throws UMException;

    void addUserToRole(String userId, String roleId) throws UMException;

    void addGroupToRole(String groupId, String roleId) throws UMException;
}
