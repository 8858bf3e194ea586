/*
 * Tests one group's info object as engineCreateGroup returns it, taken before the nesting and
 * members are added, so its later reads must show the current state. B sits between parent A and
 * child C, with users u1 and u2. toString pads each label to column 15 and puts further values on
 * indented lines.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertEquals;

import com.sap.engine.interfaces.security.userstore.spi.GroupInfoSpi;

import java.util.Arrays;

import org.junit.Test;

/** One group's info, as the group context hands it out. */
public class GroupInfoUMETest extends UserstoreTestBase {

    @Test
    public void groupInfoGivesNameChildrenParentsUsersAndText() throws Exception {
        users.engineCreateUser("u1");
        users.engineCreateUser("u2");
        groups.engineCreateGroup("A");
        GroupInfoSpi info = groups.engineCreateGroup("B");
        groups.engineCreateGroup("C");
        groups.engineAddGroupToParent("B", "A");
        groups.engineAddGroupToParent("C", "B");
        groups.engineAddUserToGroup("u1", "B");
        groups.engineAddUserToGroup("u2", "B");

        assertEquals("B", info.engineGetName());
        assertEquals(Arrays.asList("C"), list(info.engineGetChildGroups()));
        assertEquals(Arrays.asList("A"), list(info.engineGetParentGroups()));
        assertEquals(Arrays.asList("u1", "u2"), list(info.engineGetUsersInGroup()));
        assertEquals("Group ID:      B\n"
                + "Users:         u1\n"
                + "               u2\n"
                + "Child Groups:  C\n"
                + "Parent Groups: A\n", info.toString());
    }
}
