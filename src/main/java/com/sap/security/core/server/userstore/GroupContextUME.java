package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.context.SearchAttribute;
import com.sap.engine.interfaces.security.userstore.context.SearchFilter;
import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.interfaces.security.userstore.listener.GroupListener;
import com.sap.engine.interfaces.security.userstore.spi.GroupContextSpi;
import com.sap.engine.interfaces.security.userstore.spi.GroupInfoSpi;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IGroupSearchFilter;
import com.sap.security.api.IPrincipalMaint;
import com.sap.security.api.IPrincipalSearchFilter;
import com.sap.security.api.IRole;
import com.sap.security.api.IRoleFactory;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.IUserAccountFactory;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.NoSuchGroupException;
import com.sap.security.api.PrincipalNotAccessibleException;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.security.core.server.secstorefs.SecStoreFS;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p> The GroupContextUME is the UME provider implementation of the <code>GroupContextSpi</code>. </p>
 */
public class GroupContextUME implements GroupContextSpi {

    // Tracing/Logging
    private static Location myLoc = Location.getLocation(GroupContextUME.class);
    private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");

    private static final String UME_ADMIN_ROLE_NAME = "Administrator";

    public GroupContextUME() {
    }

    public Iterator engineListGroups() throws UserstoreException {

        String method = "engineListGroups()";

        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();

            Vector result = new Vector();
            IGroup group = null;

            myLoc.debugT(method, "Constructing GroupSearchFilter");
            IGroupSearchFilter sf = groupFactory.getGroupSearchFilter();
            // The unique name "*" with operator 1 is used as the match-all filter. The search
            // result yields unique IDs, not names.
            sf.setUniqueName("*",1,false);

            myLoc.debugT(method, "Executing search");
            ISearchResult sr = groupFactory.searchGroups(sf);
            myLoc.debugT(method,"Found " + sr.size() + " results");

            myLoc.debugT(method, "Iterate...");
            int added = 0;
            while(sr.hasNext()) {
                // Each ID costs one more lookup. A failure on any single group aborts the whole
                // listing with 0054, whereas engineGetGroupsOfUser skips such groups.
                group = groupFactory.getGroup((String)sr.next());
                result.add(group.getUniqueName());
                ++added;
            }
            myLoc.debugT(method,"Added " + added + " to result set");

            // The names are copied into a Vector first, so the returned iterator does not depend
            // on the search result staying open.
            return(result.iterator());
        } catch (UMException umEx) {
            // Every UMException in this class is wrapped with a message key and the cause. It is
            // logged at ERROR, traced, and rethrown. RuntimeExceptions are only traced and
            // rethrown unchanged.
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0054",new Object[] {},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Returns the <code>GroupInfo</code> for a group by name. This method can be used to get
     * properties of a group, such as unique name and ID.</p>
     *
     * @param pGroupname Unique name of the group
     * @return GroupInfo for queried group.
     * @exception UserstoreException is thrown if the group could not be found or accessed
     */
    public GroupInfoSpi engineGetGroupInfo(String pGroupname) throws UserstoreException {
        String method = "engineGetGroupInfo(String)";

        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            IGroup group = null;

            myLoc.debugT(method, "Searching for IGroup " + pGroupname);
            group = groupFactory.getGroupByUniqueName(pGroupname);
            myLoc.debugT(method, "Creating GroupInfo object instance");
            // GroupInfoUME is built from the unique ID, not from the name, so later calls on it
            // work by ID.
            return new GroupInfoUME(this, group.getUniqueID());
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0053",new Object[] {pGroupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    } 

    /**
     * <p>Creates a new group.</p>
     *
     * @param pGroupname Unique name of the group
     * @return GroupInfo for queried group.
     * @exception UserstoreException is thrown if the group could not be created or accessed
     */
    public GroupInfoSpi engineCreateGroup(String pGroupname) throws UserstoreException {
        String method = "engineCreateGroup(String)";

        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            IGroup group = null;

            try {
                myLoc.debugT(method, "Searching for IGroup " + pGroupname);
                // A group that is found means a duplicate, reported as 0050. NoSuchGroupException
                // is the expected path and leads on to creation.
                group = groupFactory.getGroupByUniqueName(pGroupname);
                if(group != null) {
                    UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0050",new Object[] {pGroupname});
                    LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
                    myLoc.throwing(method,use);
                    myLoc.exiting();
                    throw use;
                }
            } catch (NoSuchGroupException nsge) {
                //OK
            }
     
            myLoc.debugT(method, "Creating IGroup " + pGroupname);
            // The new group is saved and committed before its unique ID is handed to GroupInfoUME.
            group = groupFactory.newGroup(pGroupname);
            ((IPrincipalMaint)group).save();
            ((IPrincipalMaint)group).commit();
            myCat.infoT(myLoc,method,"Created new group {0}",new Object[] {pGroupname});

            myLoc.debugT(method, "Creating GroupInfo object instance");
            return new GroupInfoUME(this, group.getUniqueID());
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0051",new Object[] {pGroupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    } 

    /**
     * <p>Deletes a group.</p>
     *
     * @param groupname Unique name of the group
     * @exception UserstoreException is thrown if the group could not be found or deleted
     */
    public void engineDeleteGroup(String groupname) throws UserstoreException {
        String method = "engineDeleteGroup(String)";

        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + groupname);
            // The name is resolved to a unique ID because deleteGroup works by ID. An unknown name
            // fails as UMException with 0052.
            String uniqueID = groupFactory.getGroupByUniqueName(groupname).getUniqueID();
           
            myLoc.debugT(method, "Deleting IGroup " + groupname);
            groupFactory.deleteGroup(uniqueID);
            myCat.infoT(myLoc,method,"Deleted group {0}",new Object[] {groupname});
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0052",new Object[] {groupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    } 

    /**
     * <p>Add a specified group to a specified parent group. If the parent group is already
     * a (direct or indirect) child of the group, an exception is thrown.</p>
     *
     * @param groupname Unique name of the group to be added
     * @param parentGroupname unique name of the parent group to which this group is added
     * @exception UserstoreException is thrown if no group is found for the <code>groupname</code>,
     * the parent group is a child of the group, or an exception occurs during persistent modification of parent group
     */
    public void engineAddGroupToParent(String groupname, String parentGroupname) throws UserstoreException {
        String method = "engineAddGroupToParent(String, String)";

        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + groupname);
            // Both names must resolve before any change is made. If either is unknown, the method
            // fails with 0058 and the hierarchy is left untouched.
            String uniqueIdGroup = groupFactory.getGroupByUniqueName(groupname).getUniqueID();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + parentGroupname);
            String uniqueIdParent = groupFactory.getGroupByUniqueName(parentGroupname).getUniqueID();

            myLoc.debugT(method, "Adding IGroup " + groupname + " to IGroup " + parentGroupname);

            // Descendants of the group are fetched with the flag true, matching the contract that
            // the parent may be a direct or indirect child. If the parent is among them, linking
            // would make a cycle. For example, if A contains B and B contains C, then adding A to
            // parent C finds C among A's children and is rejected with 0059.
            String[] currentChildren = groupFactory.getChildGroups(uniqueIdGroup,true);
            for(int i = 0; i < currentChildren.length; i++) {
                if(currentChildren[i].equals(uniqueIdParent)) {
                    UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0059",new Object[] {groupname, parentGroupname});
                    LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
                    myLoc.throwing(method,use);
                    myLoc.exiting();
                    throw use;
                }
            }
            
            groupFactory.addGroupToParent(uniqueIdGroup, uniqueIdParent);
            myCat.infoT(myLoc,method,"Added group {0} to parent group {1}",new Object[] {groupname,parentGroupname});
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0058",new Object[] {groupname, parentGroupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    } 

    /**
     * <p> Removes one specified group from a specified parent.</p>
     *
     * @param groupname   Unique name of the group to be removed
     * @param parentgroupname Unique name of the parent group from which this group is removed
     * @exception UserstoreException is thrown if no group is found for the specified names or an exception occurs
     *                                during persistent modification of <code>parentgroup</code>
     */
    public void engineRemoveGroupFromParent(String groupname, String parentgroupname) throws UserstoreException {
        String method = "engineRemoveGroupFromParent(String, String)";

        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + groupname);
            // Both groups are resolved first. An unknown name on either side gives 0065 without
            // touching the hierarchy.
            String uniqueIdOfGroup = groupFactory.getGroupByUniqueName(groupname).getUniqueID();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + parentgroupname);
            String uniqueIdOfParent = groupFactory.getGroupByUniqueName(parentgroupname).getUniqueID();

            myLoc.debugT(method, "Removing IGroup " + groupname + " from IGroup " + parentgroupname);
            groupFactory.removeGroupFromParent(uniqueIdOfGroup, uniqueIdOfParent);
            myCat.infoT(myLoc,method,"Removed group {0} from parent {1}",new Object[] {groupname,parentgroupname});
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0065",new Object[] {groupname, parentgroupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p>Retrieves an iterator to groups that are a child of a specified group.</p>
     *
     * @param groupname Unique name of the group
     * @return An iterator over unique names of the child groups of <code>groupname</code>
     * @exception UserstoreException is thrown if no group could be found for <code>groupname</code>
     */
    public Iterator engineGetChildGroups(String groupname) throws UserstoreException {
        String method = "engineGetChildGroups(String)";
        
        try {
            myLoc.entering(method);
            // A UserstoreException from engineGetGroupInfo, for example an unknown group reported
            // as 0053, reaches the caller as is.
            GroupInfoSpi group = engineGetGroupInfo(groupname);
            return group.engineGetChildGroups();
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p>Retrieves an iterator to the parent groups of a given group.</p>
     *
     * @param groupname The unique name of the group for which this method returns the parent groups
     * @return An iterator over unique names of the parent groups of <code>groupname</code>
     * @exception UserstoreException is thrown if no group could be found for <code>groupname</code>
     */

    public Iterator engineGetParentGroups(String groupname) throws UserstoreException {
        String method = "engineGetParentGroups(String)";

        try {
            myLoc.entering(method);
            // Like engineGetChildGroups, the group is resolved first, and the parent names come
            // from the GroupInfo built for its unique ID.
            GroupInfoSpi group = engineGetGroupInfo(groupname);
            return group.engineGetParentGroups();
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }
        
    /**
     * <p> Add a specified user to a specified group. </p>
     *
     * @param username  Logon ID of the user to be added to the group
     * @param groupname Uniquename of the group to which the user is added
     * @exception UserstoreException, is thrown if user or group could not be found or
     *                                an exception is occured writing back the group
     */
    public void engineAddUserToGroup(String username, String groupname) throws UserstoreException {
        String method = "engineAddUserToGroup(String, String)";
        
        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            IUserAccountFactory accountFactory = UMFactory.getUserAccountFactory();
            
            myLoc.debugT(method, "Fetching uniqueID of IUser " + username);
            // The user is given by logon ID and reaches the group through the user assigned to
            // that account, not the account itself.
            IUserAccount account = accountFactory.getUserAccountByLogonId(username);
            String uniqueIdUser = account.getAssignedUser().getUniqueID();
            myLoc.debugT(method, "Fetching uniqueID of IGroup " + groupname);
            String uniqueIdGroup = groupFactory.getGroupByUniqueName(groupname).getUniqueID();
            myLoc.debugT(method, "Adding IUser " + username + " to IGroup " + groupname);
            groupFactory.addUserToGroup(uniqueIdUser, uniqueIdGroup);
            myCat.infoT(myLoc,method,"Added user {0} to group {1}",new Object[] {username,groupname});
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0057",new Object[] {username, groupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Removes one specified user from a specified group.</p>
     *
     * @param username Logon ID of the user to be removed from the group 
     * @param groupname Unique name of the group from which the user is removed
     * @exception UserstoreException is thrown if no user is found for <code>username</code> or an exception occurs
     *                                during persistent modification of <code>group</code>
     */
    public void engineRemoveUserFromGroup(String username, String groupname) throws UserstoreException {
        String method = "engineRemoveUserFromGroup(String, String)";
        
        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            IUserAccountFactory accountFactory = UMFactory.getUserAccountFactory();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + groupname);
            String uniqueIdOfGroup = groupFactory.getGroupByUniqueName(groupname).getUniqueID();

            myLoc.debugT(method, "Fetching uniqueID of IGroup " + username);
            // The same logon-ID-to-assigned-user path as in engineAddUserToGroup is used. An
            // unknown logon ID or group fails with 0064.
            String uniqueIdOfUser = accountFactory.getUserAccountByLogonId(username).getAssignedUser().getUniqueID();
           
            myLoc.debugT(method, "Removing IGroup " + groupname + " from IGroup " + groupname);
            groupFactory.removeUserFromGroup(uniqueIdOfUser, uniqueIdOfGroup);
            myCat.infoT(myLoc,method,"Removed user {0} from group {1}",new Object[] {username,groupname});
        } catch (UMException umEx) {
            UserstoreException us = new UserstoreException("com.sap.security.core.server.lib_userstore_0064",new Object[] {username, groupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,us);
            myLoc.throwing(method,us);
            throw us;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Retrieves an iterator to all users that are member of a given group.</p>
     *
     * @param groupName Unique name of the group for which this method returns all user
     * @return An iterator to unique names of all users that are member of the <code>groupName</code> 
     * @exception UserstoreException is thrown if no group was found for <code>groupName</code>
     */
    public Iterator engineGetUsersOfGroup(String groupName) throws UserstoreException {
        String method = "engineGetUsersOfGroup(String)";
        
        try {
            myLoc.entering(method);
            // Lookup failures surface as the UserstoreException of engineGetGroupInfo.
            GroupInfoSpi group = engineGetGroupInfo(groupName);
            return group.engineGetUsersInGroup();
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Retrieves an iterator to all groups a that user is member of.</p>
     *
     * @param username Logon ID of the user for which this method returns all groups
     * @return An iterator to unique names of groups that <code>username</code> is member of
     * @exception UserstoreException is thrown if no user was found 
     */
    public Iterator engineGetGroupsOfUser(String username) throws UserstoreException {
        String method = "engineGetGroupsOfUsers(String)";
        
        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            IUserAccountFactory accountFactory = UMFactory.getUserAccountFactory();
            IUserFactory userFactory = UMFactory.getUserFactory();

            Vector result = new Vector();
            myLoc.debugT(method, "Searching for IUserAccount " + username);
            IUserAccount account = accountFactory.getUserAccountByLogonId(username);
            myLoc.debugT(method, "Getting IUser ");
            AttributeList attributeList = new AttributeList();
            attributeList.addAttribute("com.sap.security.core.usermanagement", "uniquename");
            // The user is loaded with only the "uniquename" attribute of that namespace requested.
            // Group membership is then read from this object.
            IUser user = userFactory.getUser(account.getAssignedUserID(), attributeList);
            myLoc.debugT(method, "Getting group memberships");
            Iterator groupIds = user.getParentGroups(false);
            String groupUniqueId = null;
            while(groupIds.hasNext()) {
                // Each group ID is resolved on its own. A group that cannot be loaded is logged at
                // INFO and skipped, so the result can hold fewer names than the user has
                // memberships.
                try {
                    groupUniqueId = (String)groupIds.next();
                    result.add(groupFactory.getGroup(groupUniqueId).getUniqueName());
                } catch (UMException umEx) {
                    UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0028",new Object[] {groupUniqueId},umEx);
                    LoggingHelper.logThrowable(Severity.INFO,myCat,myLoc,method,use);
                    //continue anyway
                }
            }
            return result.iterator();
        } catch (UMException umEx) {
            UserstoreException us = new UserstoreException("com.sap.security.core.server.lib_userstore_0062",new Object[] {username},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,us);
            myLoc.throwing(method,us);
            throw us;
        } catch (PrincipalNotAccessibleException pnaex) {
            // This is reported with the same message key, 0062, as a UMException, so callers see
            // one error for both failures.
            UserstoreException us = new UserstoreException("com.sap.security.core.server.lib_userstore_0062",new Object[] {username},pnaex);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,us);
            myLoc.throwing(method,us);
            throw us;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }        
    }

    /**
     * <p> Properties are changed.</p>
     * <p> Inside this UserStores UserManagement creates all default groups which are defined in configuration.
     * Also the default user are added to the default groups.</p>
     *
     * Before creation of groups, the <code>UserContext</code> must be initialized to create all currently
     * configured users.
     */
    public void enginePropertiesChanged(Properties newProps) throws UserstoreException {
        String method = "enginePropertiesChanged(java.util.Properties)";
        
        try {
            myLoc.entering(method);
            // Default users and groups can only be applied once the UME factory is up. Otherwise
            // 0080 is raised and nothing is changed.
            if(!UMFactory.isInitialized()){
                UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0080",new Object[] {});
                LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
                myLoc.throwing(method,use);
                throw use;
            }

            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            UMFactory.getUserFactory();
            UMFactory.getUserAccountFactory();
            IRoleFactory roleFactory = UMFactory.getRoleFactory();

            // Element 0 holds the user rows and element 1 the group rows. In a group row, [0] is
            // the unique name and [1] is a comma-separated list of UME role names. In a user row,
            // [0] is the logon ID and [2] is a comma-separated list of group names.
            Vector usersAndGroups = PropertiesParserUME.getUsersAndGroups();
            String[][] users = (String[][])usersAndGroups.elementAt(0);
            String[][] groups = (String[][])usersAndGroups.elementAt(1);

            myLoc.debugT(method, "Creating missing default groups");
            // This loop can be re-run safely. An existing group is kept, and creation happens only
            // when the lookup throws NoSuchGroupException. Groups are created here, before the
            // user loop below, so that engineAddUserToGroup can resolve them.
            for (int increGroups = 0; increGroups < groups.length; increGroups++) {
                try {                    
                    groupFactory.getGroupByUniqueName(groups[increGroups][0]);
                    myLoc.debugT(method, "Group " + groups[increGroups][0] + "already exists");
                } 
                catch ( NoSuchGroupException nsge ) {
                    engineCreateGroup(groups[increGroups][0]);
                    myLoc.debugT(method, "Group " + groups[increGroups][0] + " created");
                }

                // add group to UME roles
                StringTokenizer roles = new StringTokenizer(groups[increGroups][1], ",");
                String roleName = null;
                // An empty role list gives no tokens, so the group is added to no role. Each name
                // is trimmed, so "a, b" resolves both roles. A role that cannot be found raises
                // UMException, which aborts the whole update with 0010.
                while(roles.hasMoreTokens()) {
                    roleName = roles.nextToken().trim();
                    IRole role = roleFactory.getRoleByUniqueName(roleName);
                    IGroup group = groupFactory.getGroupByUniqueName(groups[increGroups][0]);
                    // Checking membership first keeps a repeated properties change from adding the
                    // group to the same role twice.
                    if(role.isGroupMember(group.getUniqueID(), false)) {
                        myLoc.debugT(method, "Group " + groups[increGroups][0] + " is already in UME role" + roleName);
                    } else {
                        roleFactory.addGroupToRole(group.getUniqueID(), role.getUniqueID());
                        myLoc.debugT(method, "Group " + groups[increGroups][0] + " added to UME role" + roleName);
                    }
                }
            }

            // add users to default groups;
            myLoc.debugT(method, "Adding default users to default groups");
            StringTokenizer usersGroups = null;
            String userGroup = null;

            for (int increUsers = 0; increUsers < users.length; increUsers++) {                
                // Group names are trimmed like the role names above, so "g1, g2" resolves both
                // groups. A failure in engineAddUserToGroup stops the remaining assignments.
                usersGroups = new StringTokenizer(users[increUsers][2], ",");
                while (usersGroups.hasMoreTokens()) {
                    userGroup = usersGroups.nextToken().trim();
                    engineAddUserToGroup(users[increUsers][0], userGroup);
                    myLoc.debugT(method, "User " + users[increUsers][0] + " added to group " + userGroup);
                }
            }

            // delete existing entries from SecStore
            try {
                // The "user/" entries are removed only after the users and groups have been
                // applied. A pair that cannot be deleted is logged, and the loop moves on to the
                // next key. Any other SecStoreFS failure is logged and not rethrown, so the
                // properties change still completes.
                SecStoreFS secStoreFS = new SecStoreFS();
                secStoreFS.openExistingStore();
                Properties props = secStoreFS.getStringPairs();
                Enumeration keys = props.keys();
                String key = null;
                while(keys.hasMoreElements()) {
                    key = (String)keys.nextElement();
                    if(key.startsWith("user/")) {
                        try {
                            secStoreFS.deletePair(key);
                        } catch (Exception ex) {
                            myLoc.warningT(method,"SecStoreFS entry " + key + " could not be deleted.");
                            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,ex);
                        }
                    }
                }
            } catch(Exception ex) {
                    LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,ex);
            }

        } catch (UMException umEx) {
            UserstoreException us = new UserstoreException("com.sap.security.core.server.lib_userstore_0010",new Object[] {},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,us);
            myLoc.throwing(method,us);
            throw us;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            // This runs in finally, so "Changed properties" is logged even when the update failed.
            myCat.infoT(myLoc,method,"Changed properties");
            myLoc.exiting();
        }
    }

    /**
     * <p> Registering group listeners is not supported by UME; this method always
     * throws a <code>UserstoreException</code>.</p>
     *
     * @param gl   group listener to register
     * @param ipos position in the array of listeners
     * @exception UserstoreException is always thrown
     */
    public void registerListener(GroupListener gl, int ipos) throws UserstoreException {

        // not supported by UME

        String method = "registerListener(GroupListener, int)";
        try {
            myLoc.entering(method);
            // Listener registration always fails with 0011, whatever the arguments.
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0011",new Object[] {});
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Unregistering group listeners is not supported by UME; this method always
     * throws a <code>UserstoreException</code>.</p>
     *
     * @param gl Listener to unregister 
     */
    public void unregisterListener(GroupListener gl) throws UserstoreException {

        // not supported by UME

        String method = "unregisterListener(GroupListener)";
        try {
            myLoc.entering(method);
            // Unregistering always fails with 0011, just like registerListener.
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0011",new Object[] {});
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }
    
    /**
     * <p> Retrieves an iterator to root groups.</p>
     *
     * @return An iterator to unique names of groups that have no parents.
     * @exception UserstoreException is thrown if an exception occurs during search
     */
    public Iterator engineListRootGroups() throws UserstoreException {
    
        String method = "engineListRootGroups()";
        
        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();

            Vector result = new Vector();
            IGroup group = null;

            myLoc.debugT(method, "Constructing GroupSearchFilter");
            IGroupSearchFilter sf = groupFactory.getGroupSearchFilter();
            sf.setUniqueName("*",1,false);

            myLoc.debugT(method, "Execute search");
            ISearchResult sr = groupFactory.searchGroups(sf);
            myLoc.debugT(method,"Found " + sr.size() + " results");

            myLoc.debugT(method, "Iterate...");
            int added = 0;
            String[] parents = null;
            String uniqueId = null;
            while(sr.hasNext()) {                
                uniqueId = (String)sr.next();
                group = groupFactory.getGroup(uniqueId);                
                // A root group is one with no parents. This costs one parent lookup per group
                // found, and a failure on any group aborts with 0055.
                parents = groupFactory.getParentGroups(uniqueId, false );
                if ( parents.length == 0 ) {
                    result.add(group.getUniqueName());
                    ++added;
                }
            }
            myLoc.debugT(method,"Added " + added + " to result set");

            return(result.iterator());
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0055",new Object[] {},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            throw use;
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Creates a new group search filter instance to build a search filter
     * expression.</p>
     *
     * @return Group-Searchfilter to filter search results, the filter can be in an empty (unset) state.
     */
    public SearchFilter engineGetSearchFilter() {

        String method = "engineGetSearchFilter()";
        try {
            myLoc.entering(method);
            // A new, unset filter is returned on each call. Nothing is shared between callers.
            return new SearchFilterUME();
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * <p> Searches groups. Returns iterator on all group that match the <code>pSearchFilter</code>.
     * Supported filter attributes are "group.name", "group.childgroup" and "group.childuser".
     * If a child group or child user cannot be resolved, an empty result in error state is returned.</p>
     *
     * @param pSearchFilter  Group Search Filter
     * @return A Java iterator over the found groups
     * @exception   SecurityException  Exception on store search error condition.
     */
    public SearchResult engineSearchGroups(SearchFilter pSearchFilter) throws SecurityException {

        String method = "engineSearchUsers(SearchFilter)";

        boolean searchFilterError = false;
        
        try {
            myLoc.entering(method);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            IUserAccountFactory accountFactory = UMFactory.getUserAccountFactory();

            // construct filter
            IGroupSearchFilter sf = null;
            myLoc.debugT(method, "Constructing IGroupSearchFilter");
            sf = groupFactory.getGroupSearchFilter();
            Iterator attributes = pSearchFilter.getSearchAttributes();
            SearchAttribute attribute = null;
            // Attribute names other than the three handled below are ignored without notice. A
            // lookup failure for one attribute is logged at INFO, and the remaining attributes are
            // still processed.
            while(attributes.hasNext()) {
                attribute = (SearchAttribute)attributes.next();

                if(attribute.getAttributeName().equals("group.name")) {
                    // The caller's operator is passed through unchanged for the unique-name match.
                    sf.setUniqueName((String)attribute.getAttributeValue(),attribute.getOperator(),false);
                } else if(attribute.getAttributeName().equals("group.childgroup")) {
                    // The child group is given by unique name but is set in the filter by its
                    // unique ID, so a name that cannot be resolved cannot match anything.
                    try {
                        IGroup group = groupFactory.getGroupByUniqueName((String)attribute.getAttributeValue());
                        ((IPrincipalSearchFilter)sf).setDirectChild(group.getUniqueID(),attribute.getOperator(),false);
                    } catch (UMException umEx) {
                        UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0053",new Object[] {attribute.getAttributeValue()},umEx);
                        LoggingHelper.logThrowable(Severity.INFO,myCat,myLoc,method,use);
                        searchFilterError = true;
                    }
                } else if(attribute.getAttributeName().equals("group.childuser")) {
                    try {
                        // The child user is given by logon ID and mapped to the ID of the user
                        // assigned to that account.
                        IUserAccount account = accountFactory.getUserAccountByLogonId((String)attribute.getAttributeValue());
                        ((IPrincipalSearchFilter)sf).setDirectChild(account.getAssignedUserID(),attribute.getOperator(),false);
                    } catch (UMException umEx) {
                        UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0005",new Object[] {attribute.getAttributeValue()},umEx);
                        LoggingHelper.logThrowable(Severity.INFO,myCat,myLoc,method,use);
                        searchFilterError = true;                        
                    }
                }
            }
            // Only a positive limit is applied. Zero or a negative value leaves the factory filter
            // at its own default.
            if(pSearchFilter.getMaxSearchResultSize() > 0) {
                ((IPrincipalSearchFilter)sf).setMaxSearchResultSize(pSearchFilter.getMaxSearchResultSize());
            }

            GroupSearchResultUME gsr = null;

            // When a child group or child user could not be resolved, no search is run at all. The
            // caller gets an empty result, and its state is set to 0.
            if(searchFilterError) {
                myLoc.debugT(method, "Creating empty result iterator");
                gsr = new GroupSearchResultUME(null);
                gsr.setState(0);            
            } else {
                myLoc.debugT(method, "Execute search");
                ISearchResult sr = groupFactory.searchGroups(sf);
                myLoc.debugT(method, "Creating iterator with results");
                gsr = new GroupSearchResultUME(sr);
            }
            return gsr;
        } catch (UMException umEx) {
            UserstoreException us = new UserstoreException("com.sap.security.core.server.lib_userstore_0006",new Object[] {},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,us);
            myLoc.debugT(method, "Creating empty iterator");
            // A failed search is not thrown to the caller. An empty result is returned instead,
            // and here no state is set, unlike the filter-error path above.
            return new GroupSearchResultUME(null);
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * The GroupContext will reload groups from the backend.
     *
     * @param groupname Unique name of the group to refresh
     */
    public void engineRefresh(String groupname) {
        String method = "engineRefresh()";

        try {
            myLoc.entering(method);
            // A failure here is logged but not rethrown. The method declares no checked exception,
            // so the caller always sees a normal return for a UMException.
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            groupFactory.invalidateCacheEntryByUniqueName(groupname);
        } catch (UMException umEx) {
            UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0026",new Object[] {groupname},umEx);
            LoggingHelper.logThrowable(Severity.ERROR,myCat,myLoc,method,use);
            myLoc.throwing(method,use);
            
        } catch (RuntimeException rte) {
            myLoc.throwing(method,rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }
}
