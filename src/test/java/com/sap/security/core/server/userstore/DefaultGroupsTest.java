/*
 * Tests how the user and group contexts load default users and groups from a secure store
 * properties file written with user/N/ keys. The first test runs enginePropertiesChanged on the
 * user context, then on the group context. It then checks group names, role links through
 * UMFactory, the admin's groups, and that the file lost every user/ key but kept system/version.
 * The second test reads the store through PropertiesParserUME alone. The After method clears
 * secstorefs.file after each test.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.security.api.IRole;
import com.sap.security.api.UMFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The default groups of the secure store, and how the secure store is read. */
public class DefaultGroupsTest extends UserstoreTestBase {

    @After
    public void clearSecureStore() {
        System.clearProperty("secstorefs.file");
    }

    /**
     * Resolves both names through UMFactory and asks the role about the group by the group's
     * unique ID.
     */
    private static boolean inRole(String role, String group) throws Exception {
        IRole r = UMFactory.getRoleFactory().getRoleByUniqueName(role);
        return r.isGroupMember(UMFactory.getGroupFactory().getGroupByUniqueName(group).getUniqueID(), false);
    }

    @Test
    public void propertiesChangedCreatesGroupsPutsThemInRolesAndUsersInThemThenClearsTheStore() throws Exception {
        File store = secureStore("system/version=1",
                "user/1/isUser=true", "user/1/name=admin", "user/1/password=Admin123",
                "user/1/parentGroups=Admins, Everyone", "user/1/isLocked=false", "user/1/roles=Administrator",
                "user/2/isUser=false", "user/2/name=Admins", "user/2/roles=Administrator",
                "user/3/isUser=false", "user/3/name=Everyone", "user/3/roles=Guest");
        // Everyone exists before the load, so the properties change must cope with a group that is
        // already there; the expected set still holds two names.
        groups.engineCreateGroup("Everyone");

        users.enginePropertiesChanged(new Properties());
        groups.enginePropertiesChanged(new Properties());

        assertEquals(new HashSet<Object>(Arrays.asList("Admins", "Everyone")), new HashSet<Object>(list(groups.engineListGroups())));
        assertTrue(inRole("Administrator", "Admins"));
        assertFalse(inRole("Guest", "Admins"));
        assertTrue(inRole("Guest", "Everyone"));
        // The admin's parentGroups value "Admins, Everyone" has a space after the comma, yet both
        // exact names come back.
        assertEquals(new HashSet<Object>(Arrays.asList("Admins", "Everyone")), new HashSet<Object>(list(groups.engineGetGroupsOfUser("admin"))));
        Properties left = new Properties();
        InputStream in = new FileInputStream(store);
        try {
            left.load(in);
        } finally {
            in.close();
        }
        for (String key : left.stringPropertyNames()) {
            assertFalse(key, key.startsWith("user/"));
        }
        assertEquals("1", left.getProperty("system/version"));
    }

    @Test
    public void secureStoreReadingSkipsEntriesWithoutIsUserAndKeysOutsideUser() throws Exception {
        // Entry 1 has no isUser key and entry 2 lies under users/ instead of user/, so neither
        // counts as a user; entry 3 is a group because isUser=false.
        secureStore("user/1/name=noFlag", "user/1/password=Abcde1", "user/1/parentGroups=", "user/1/isLocked=false",
                "user/1/roles=", "users/2/isUser=true", "users/2/name=stranger", "users/2/password=Abcde1",
                "users/2/parentGroups=", "users/2/isLocked=false", "users/2/roles=",
                "user/3/isUser=false", "user/3/name=G", "user/3/roles=");
        // Index 0 holds the user rows and index 1 the group rows, and a group row's first cell is
        // its name.
        Vector usersAndGroups = PropertiesParserUME.getUsersAndGroups();
        assertEquals(0, ((String[][]) usersAndGroups.get(0)).length);
        String[][] groupRows = (String[][]) usersAndGroups.get(1);
        assertEquals(1, groupRows.length);
        assertEquals("G", groupRows[0][0]);
    }
}
