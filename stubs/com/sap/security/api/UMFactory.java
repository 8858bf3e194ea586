/*
 * Every factory works on one static in-memory store that initialize empties, so principals last
 * only until the next initialize, unlike the real API's persistent user store.
 */
package com.sap.security.api;

import com.sap.security.core.persistence.datasource.imp.SuperUser;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * Stand-in for the user management API: the entry point to the factories over one in-memory
 * store, the settings and the security policy. The host starts it with initialize.
 */
public final class UMFactory {

    private static final Store STORE = new Store();
    private static Properties settings = new Properties();
    private static boolean initialized;

    private UMFactory() {
    }

    /**
     * Empties the store, keeps the settings, makes the roles named in "ume.roles" (a comma list)
     * and sets the emergency user flag from "ume.superuser.activated".
     */
    public static synchronized void initialize(Properties newSettings) {
        STORE.clear();
        settings = (Properties) newSettings.clone();
        for (String role : settings.getProperty("ume.roles", "").split(",")) {
            if (!role.trim().isEmpty()) {
                STORE.addRole(role.trim());
            }
        }
        SuperUser.SUPERUSER_IS_ACTIVE =
                Boolean.valueOf(settings.getProperty("ume.superuser.activated"));
        initialized = true;
    }

    /** False until initialize is first called. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static IUserFactory getUserFactory() {
        return new UserFactory();
    }

    public static IUserAccountFactory getUserAccountFactory() {
        return new UserAccountFactory();
    }

    public static IGroupFactory getGroupFactory() {
        return new GroupFactory();
    }

    public static IRoleFactory getRoleFactory() {
        return new RoleFactory();
    }

    /** The policy under the current settings. */
    public static ISecurityPolicy getSecurityPolicy() {
        return new SecurityPolicy(getProperties(), STORE);
    }

    /** Read access to the current settings. */
    public static synchronized IUMParameters getProperties() {
        final Properties values = settings;
        return new IUMParameters() {
            public String get(String name) {
                return values.getProperty(name);
            }

            public int getNumber(String name, int defaultValue) {
                try {
                    return Integer.parseInt(values.getProperty(name, "").trim());
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        };
    }

    /** The user factory over the store. */
    static final class UserFactory implements IUserFactory {

        public IUser getUserByUniqueName(String uniqueName) throws UMException {
            return (IUser) STORE.getByName(STORE.users, uniqueName);
        }

        public IUserMaint newUser(String uniqueName) throws UMException {
            return new UserImpl(STORE, uniqueName);
        }

        public IUser getUserByLogonID(String logonId) throws UMException {
            AccountImpl account = (AccountImpl) STORE.getByName(STORE.accounts, logonId);
            return (IUser) STORE.get(STORE.users, account.userId);
        }

        public void deleteUser(String uniqueId) throws UMException {
            STORE.delete(STORE.users, uniqueId);
        }

        /**
         * The attribute list is ignored here, while the real factory uses it to choose the
         * attributes it loads; every field is held in memory anyway.
         */
        public IUser getUser(String uniqueId, AttributeList attributes) throws UMException {
            return (IUser) STORE.get(STORE.users, uniqueId);
        }

        public void invalidateCacheEntryByLogonId(String logonId) throws UMException {
            STORE.getByName(STORE.accounts, logonId);
        }
    }

    /** The user account factory over the store. */
    static final class UserAccountFactory implements IUserAccountFactory {

        public IUserAccount getUserAccountByLogonId(String logonId) throws UMException {
            return (IUserAccount) STORE.getByName(STORE.accounts, logonId);
        }

        public IUserAccount newUserAccount(String logonId, String userId) throws UMException {
            STORE.require(STORE.users, userId);
            return new AccountImpl(STORE, logonId, userId);
        }

        public IUserAccount getUserAccount(String uniqueId) throws UMException {
            return (IUserAccount) STORE.get(STORE.accounts, uniqueId);
        }

        /**
         * The attribute list is ignored here, as in UserFactory.getUser.
         */
        public IUserAccount getUserAccount(String uniqueId, AttributeList attributes)
                throws UMException {
            return getUserAccount(uniqueId);
        }

        public IUserAccount getMutableUserAccount(String uniqueId) throws UMException {
            return getUserAccount(uniqueId);
        }

        public IUserAccount getUserAccount(X509Certificate certificate) throws UMException {
            return (IUserAccount) STORE.accountWith(certificate);
        }

        public IUserAccountSearchFilter getUserAccountSearchFilter() {
            return new SearchFilter();
        }

        public ISearchResult search(IUserAccountSearchFilter filter) {
            return STORE.search(STORE.accounts, (SearchFilter) filter);
        }
    }

    /** The group factory over the store. */
    static final class GroupFactory implements IGroupFactory {

        public IGroupSearchFilter getGroupSearchFilter() {
            return new SearchFilter();
        }

        public ISearchResult searchGroups(IGroupSearchFilter filter) {
            return STORE.search(STORE.groups, (SearchFilter) filter);
        }

        public IGroup getGroup(String uniqueId) throws UMException {
            return (IGroup) STORE.get(STORE.groups, uniqueId);
        }

        /**
         * The attribute list is ignored here, as in UserFactory.getUser.
         */
        public IGroup getGroup(String uniqueId, AttributeList attributes) throws UMException {
            return getGroup(uniqueId);
        }

        public IGroup getGroupByUniqueName(String uniqueName) throws UMException {
            return (IGroup) STORE.getByName(STORE.groups, uniqueName);
        }

        public IGroup newGroup(String uniqueName) throws UMException {
            return new GroupImpl(STORE, uniqueName);
        }

        public void deleteGroup(String uniqueId) throws UMException {
            STORE.delete(STORE.groups, uniqueId);
        }

        public String[] getChildGroups(String uniqueId, boolean recursive) throws UMException {
            STORE.require(STORE.groups, uniqueId);
            return STORE.members(uniqueId, STORE.groups, recursive).toArray(new String[0]);
        }

        public String[] getParentGroups(String uniqueId, boolean recursive) throws UMException {
            STORE.require(STORE.groups, uniqueId);
            return STORE.parents(uniqueId, recursive).toArray(new String[0]);
        }

        public void addGroupToParent(String groupId, String parentId) throws UMException {
            STORE.link(STORE.groups, groupId, STORE.groups, parentId, true);
        }

        public void removeGroupFromParent(String groupId, String parentId) throws UMException {
            STORE.link(STORE.groups, groupId, STORE.groups, parentId, false);
        }

        public void addUserToGroup(String userId, String groupId) throws UMException {
            STORE.link(STORE.users, userId, STORE.groups, groupId, true);
        }

        public void removeUserFromGroup(String userId, String groupId) throws UMException {
            STORE.link(STORE.users, userId, STORE.groups, groupId, false);
        }

        /**
         * Nothing is cached here, so this only looks the group up and throws NoSuchGroupException
         * for an unknown unique name, while the real factory drops a cache entry.
         */
        public void invalidateCacheEntryByUniqueName(String uniqueName) throws UMException {
            STORE.getByName(STORE.groups, uniqueName);
        }
    }

    /** The role factory over the store. */
    static final class RoleFactory implements IRoleFactory {

        public IRole getRoleByUniqueName(String uniqueName) throws UMException {
            return (IRole) STORE.getByName(STORE.roles, uniqueName);
        }

        public void addUserToRole(String userId, String roleId) throws UMException {
            STORE.link(STORE.users, userId, STORE.roles, roleId, true);
        }

        public void addGroupToRole(String groupId, String roleId) throws UMException {
            STORE.link(STORE.groups, groupId, STORE.roles, roleId, true);
        }
    }
}
