/*
 * Tests the group context through its engine methods, with groups, users and nesting built fresh
 * in each test and results compared as sets where no order is checked. The groups helper creates
 * plain names and turns each child<parent entry into a nesting call. The search helper builds a
 * new filter with one attribute, one operator and a size cap. Failures are matched by message key
 * and arguments, and engineRefresh has to log errors instead of throwing.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.engine.interfaces.security.userstore.context.SearchFilter;
import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IUserMaint;
import com.sap.security.api.UMFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The group context, as the server calls it. */
public class GroupContextUMETest extends UserstoreTestBase {

    private static Set<Object> set(Object... items) {
        return new HashSet<Object>(Arrays.asList(items));
    }

    /**
     * Drains the iterator into a set, so duplicates and order are ignored.
     */
    private static Set<Object> names(Iterator it) {
        return new HashSet<Object>(list(it));
    }

    /** Creates the groups; each "child<parent" pair then nests child in parent. */
    private void groups(String... names) throws Exception {
        for (String name : names) {
            // Entries are handled in order, so a pair must come after both of its names; "B<A"
            // becomes engineAddGroupToParent("B", "A").
            if (name.contains("<")) {
                groups.engineAddGroupToParent(name.split("<")[0], name.split("<")[1]);
            } else {
                groups.engineCreateGroup(name);
            }
        }
    }

    /**
     * With max 0 the tests still get every match, and 2 cuts the result.
     */
    private SearchResult search(String attribute, String value, int operator, int max) {
        SearchFilter filter = groups.engineGetSearchFilter();
        filter.setSearchAttribute(attribute, value, operator);
        filter.setMaxSearchResultSize(max);
        return groups.engineSearchGroups(filter);
    }

    @Test
    public void listGroupsGivesEveryName() throws Exception {
        groups("A", "B", "B<A");
        assertEquals(set("A", "B"), names(groups.engineListGroups()));
    }

    @Test
    public void listRootGroupsGivesGroupsWithoutParent() throws Exception {
        groups("A", "B", "C", "B<A");
        // B is nested in A, so only A and C have no parent.
        assertEquals(set("A", "C"), names(groups.engineListRootGroups()));
    }

    @Test
    public void getGroupInfoByName() throws Exception {
        groups("A");
        assertEquals("A", groups.engineGetGroupInfo("A").engineGetName());
        fails("0053", new Object[] {"X"}, () -> groups.engineGetGroupInfo("X"));
    }

    @Test
    public void createGroup() throws Exception {
        assertEquals("A", groups.engineCreateGroup("A").engineGetName());
        assertEquals(set("A"), names(groups.engineListGroups()));
        fails("0050", new Object[] {"A"}, () -> groups.engineCreateGroup("A"));
    }

    @Test
    public void deleteGroup() throws Exception {
        groups("A", "B");
        groups.engineDeleteGroup("A");
        assertEquals(set("B"), names(groups.engineListGroups()));
        fails("0052", new Object[] {"A"}, () -> groups.engineDeleteGroup("A"));
    }

    @Test
    public void addGroupToParent() throws Exception {
        groups("A", "B", "B<A");
        assertEquals(set("A"), names(groups.engineGetParentGroups("B")));
        // Putting A under B would close a loop with B<A, so it fails with 0059, "A" and "B"; a
        // missing parent X gives 0058.
        fails("0059", new Object[] {"A", "B"}, () -> groups.engineAddGroupToParent("A", "B"));
        fails("0058", new Object[] {"B", "X"}, () -> groups.engineAddGroupToParent("B", "X"));
    }

    @Test
    public void addGroupToParentRefusesACycleThroughAGrandchild() throws Exception {
        groups("A", "B", "C", "B<A", "C<B");
        // C already sits below A through B, so making A a child of C would close the loop A, B, C,
        // A; the refusal must leave C without children.
        fails("0059", new Object[] {"A", "C"}, () -> groups.engineAddGroupToParent("A", "C"));
        assertEquals(set(), names(groups.engineGetChildGroups("C")));
    }

    @Test
    public void removeGroupFromParent() throws Exception {
        groups("A", "B", "B<A");
        groups.engineRemoveGroupFromParent("B", "A");
        assertEquals(set(), names(groups.engineGetParentGroups("B")));
        fails("0065", new Object[] {"B", "X"}, () -> groups.engineRemoveGroupFromParent("B", "X"));
    }

    @Test
    public void childAndParentGroups() throws Exception {
        // D sits under B, so A's children are only the direct ones, B and C, not the grandchild D.
        groups("A", "B", "C", "D", "B<A", "C<A", "D<B");
        assertEquals(set("B", "C"), names(groups.engineGetChildGroups("A")));
        assertEquals(set("B"), names(groups.engineGetParentGroups("D")));
    }

    @Test
    public void addUserToGroup() throws Exception {
        users.engineCreateUser("u1");
        groups("G");
        groups.engineAddUserToGroup("u1", "G");
        assertEquals(set("G"), names(users.engineGetUserInfo("u1").engineGetParentGroups()));
        fails("0057", new Object[] {"x", "G"}, () -> groups.engineAddUserToGroup("x", "G"));
    }

    @Test
    public void removeUserFromGroup() throws Exception {
        users.engineCreateUser("u1");
        groups("G");
        groups.engineAddUserToGroup("u1", "G");
        groups.engineRemoveUserFromGroup("u1", "G");
        assertEquals(set(), names(users.engineGetUserInfo("u1").engineGetParentGroups()));
        fails("0064", new Object[] {"x", "G"}, () -> groups.engineRemoveUserFromGroup("x", "G"));
    }

    @Test
    public void usersOfGroupGivesLogonIds() throws Exception {
        users.engineCreateUser("u1");
        users.engineCreateUser("u2");
        groups("G");
        groups.engineAddUserToGroup("u1", "G");
        groups.engineAddUserToGroup("u2", "G");
        assertEquals(set("u1", "u2"), names(groups.engineGetUsersOfGroup("G")));
    }

    @Test
    public void usersOfGroupSkipsAUserWithoutAccount() throws Exception {
        // A user made through UMFactory without an account and added straight to G must not appear
        // in the listing, which gives only u1.
        IUserMaint noAccount = UMFactory.getUserFactory().newUser("x");
        noAccount.commit();
        groups("G");
        IGroupFactory factory = UMFactory.getGroupFactory();
        factory.addUserToGroup(noAccount.getUniqueID(), factory.getGroupByUniqueName("G").getUniqueID());
        users.engineCreateUser("u1");
        groups.engineAddUserToGroup("u1", "G");
        assertEquals(Arrays.asList("u1"), list(groups.engineGetUsersOfGroup("G")));
    }

    @Test
    public void groupsOfUser() throws Exception {
        users.engineCreateUser("u1");
        groups("G1", "G2", "G3");
        groups.engineAddUserToGroup("u1", "G1");
        groups.engineAddUserToGroup("u1", "G3");
        assertEquals(set("G1", "G3"), names(groups.engineGetGroupsOfUser("u1")));
        fails("0062", new Object[] {"x"}, () -> groups.engineGetGroupsOfUser("x"));
    }

    @Test
    public void listenersAreNotSupported() {
        // Both calls pass null and fail with key 0011 and no arguments.
        fails("0011", new Object[0], () -> groups.registerListener(null, 0));
        fails("0011", new Object[0], () -> groups.unregisterListener(null));
    }

    @Test
    public void searchGroupsByNameChildGroupAndChildUser() throws Exception {
        users.engineCreateUser("u1");
        groups("A", "AB", "B", "B<A");
        groups.engineAddUserToGroup("u1", "AB");
        // Operator 1 goes with the pattern A* and 0 with plain names: A* matches A and AB but not
        // B, childgroup B finds its parent A, and childuser u1 finds AB.
        assertEquals(set("A", "AB"), names(search("group.name", "A*", 1, 0)));
        assertEquals(set("A"), names(search("group.childgroup", "B", 0, 0)));
        assertEquals(set("AB"), names(search("group.childuser", "u1", 0, 0)));
    }

    @Test
    public void searchGroupsWithAnUnknownChildGivesAnEmptyResultInState0() throws Exception {
        groups("A", "B", "B<A");
        for (String attribute : new String[] {"group.childgroup", "group.childuser"}) {
            SearchResult result = search(attribute, "X", 0, 0);
            // An unknown child gives state 0 and no items, not an exception.
            assertEquals(0, result.getState());
            assertEquals(Arrays.asList(), list(result));
        }
    }

    @Test
    public void searchGroupsIsCutAtTheMaximumSize() throws Exception {
        groups("A", "B", "C");
        // Three groups match *, and max 2 leaves two; which two is not checked.
        assertEquals(2, list(search("group.name", "*", 1, 2)).size());
    }

    @Test
    public void refreshLogsAFailureInsteadOfThrowing() throws Throwable {
        groups("A");
        // Refreshing A logs nothing, and refreshing the missing X logs exactly one error holding
        // message 0026 for X.
        List<String> logged = loggedErrors(() -> {
            groups.engineRefresh("A");
            groups.engineRefresh("X");
        });
        assertEquals(1, logged.size());
        assertTrue(logged.get(0), logged.get(0).contains(message("0026", "X")));
    }
}
