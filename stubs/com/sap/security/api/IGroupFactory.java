package com.sap.security.api;

/**
 * Stand-in for the user management API: finds, creates, searches and links groups. Unknown
 * IDs give NoSuchGroupException (NoSuchUserException for users).
 */
public interface IGroupFactory {

    IGroupSearchFilter getGroupSearchFilter();

    ISearchResult searchGroups(IGroupSearchFilter filter) throws UMException;

    IGroup getGroup(String uniqueId) throws UMException;

    IGroup getGroup(String uniqueId, AttributeList attributes) throws UMException;

    IGroup getGroupByUniqueName(String uniqueName) throws UMException;

    /** Added to the store on commit. */
    IGroup newGroup(String uniqueName) throws UMException;

    /** Removes the group and all its memberships (as member and as container). */
    void deleteGroup(String uniqueId) throws UMException;

    /** IDs of the member groups; recursive gives all descendants. */
    String[] getChildGroups(String uniqueId, boolean recursive) throws UMException;

    /** IDs of the groups holding this one; recursive gives all ancestors. */
    String[] getParentGroups(String uniqueId, boolean recursive) throws UMException;

    void addGroupToParent(String groupId, String parentId) throws UMException;

    void removeGroupFromParent(String groupId, String parentId) throws UMException;

    void addUserToGroup(String userId, String groupId) throws UMException;

    void removeUserFromGroup(String userId, String groupId) throws UMException;

    /** Nothing is cached: only NoSuchGroupException for an unknown name. */
    void invalidateCacheEntryByUniqueName(String uniqueName) throws UMException;
}
