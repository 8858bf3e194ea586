package com.sap.engine.interfaces.security.userstore.spi;

import com.sap.engine.interfaces.security.userstore.context.SearchFilter;
import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.interfaces.security.userstore.listener.GroupListener;
import java.util.Iterator;
import java.util.Properties;

/**
 * Stand-in for the server's user store interface: how the server calls a provider's group context.
 */
public interface GroupContextSpi {

    Iterator engineListGroups();

    Iterator engineListRootGroups();

    GroupInfoSpi engineGetGroupInfo(String groupname);

    GroupInfoSpi engineCreateGroup(String groupname);

    void engineDeleteGroup(String groupname);

    void engineAddGroupToParent(String groupname, String parentGroupname);

    void engineRemoveGroupFromParent(String groupname, String parentGroupname);

    Iterator engineGetChildGroups(String groupname);

    Iterator engineGetParentGroups(String groupname);

    void engineAddUserToGroup(String username, String groupname);

    void engineRemoveUserFromGroup(String username, String groupname);

    Iterator engineGetUsersOfGroup(String groupname);

    Iterator engineGetGroupsOfUser(String username);

    void enginePropertiesChanged(Properties newProps);

    void registerListener(GroupListener listener, int position);

    void unregisterListener(GroupListener listener);

    SearchFilter engineGetSearchFilter();

    SearchResult engineSearchGroups(SearchFilter searchFilter);

    void engineRefresh(String groupname);
}
