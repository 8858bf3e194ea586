/*
 * Tests one user's info object as engineCreateUser returns it for alice, who is created fresh
 * before each test. Property numbers are checked against alice's account, read through UMFactory:
 * 1 is creation, 2 last change and 10 last password change. Property 11 is a password-change flag
 * held as a long, and 12 is a lock code. Writes go one at a time or as a map, and a map holding an
 * unsupported key stores nothing.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sap.engine.interfaces.security.userstore.spi.UserInfoSpi;
import com.sap.security.api.IPrincipalMaint;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.UMFactory;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class UserInfoUMETest extends UserstoreTestBase {

    private UserInfoSpi alice;

    @Before
    public void createAlice() {
        alice = users.engineCreateUser("alice");
    }

    private static IUserAccount account() throws Exception {
        return UMFactory.getUserAccountFactory().getUserAccountByLogonId("alice");
    }

    private Object read(int property) {
        return alice.engineReadUserProperty(property);
    }

    @Test
    public void nameAndPrincipalAreTheLogonId() {
        assertEquals("alice", alice.engineGetName());
        assertEquals(new com.sap.engine.lib.security.Principal("alice"), alice.engineGetPrincipal());
    }

    @Test
    public void certificatesAreStored() throws Exception {
        X509Certificate cert = certificate("alice.pem");
        // A new user has an empty certificate array, not null.
        assertEquals(0, alice.engineGetCertificates().length);
        alice.engineSetCertificates(new X509Certificate[] {cert});
        assertArrayEquals(new X509Certificate[] {cert}, users.engineGetUserInfo("alice").engineGetCertificates());
    }

    @Test
    public void checkPasswordAcceptsOnlyTheRightOne() {
        alice.engineSetPassword("Secret12".toCharArray());
        assertTrue(alice.engineCheckPassword("Secret12".toCharArray()));
        assertFalse(alice.engineCheckPassword("Secret13".toCharArray()));
        // A null password gives false rather than an exception.
        assertFalse(alice.engineCheckPassword(null));
    }

    @Test
    public void parentGroupsAreGroupNames() {
        for (String group : new String[] {"G1", "G2", "G3"}) {
            groups.engineCreateGroup(group);
        }
        groups.engineAddUserToGroup("alice", "G1");
        groups.engineAddUserToGroup("alice", "G3");
        assertEquals(Arrays.asList("G1", "G3"), list(alice.engineGetParentGroups()));
    }

    @Test
    public void readPropertiesOfTheAccount() throws Exception {
        // The pause and the password change make last change differ from creation, which the first
        // assertion needs.
        Thread.sleep(5);
        alice.engineSetPassword("Secret12".toCharArray());
        IUserAccount account = account();
        assertNotEquals(read(1), read(2));
        assertEquals(account.created(), read(1));
        assertEquals(account.lastModified(), read(2));
        assertEquals(account.getLastPasswordChangedDate(), read(10));
        // Property 9 cannot be read and fails with 0016.
        fails("0016", new Object[] {"9"}, () -> alice.engineReadUserProperty(9));
    }

    @Test
    public void writePropertiesOneByOneAndAsMap() {
        Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();
        // Properties 3 and 5 take Integer values and 4, 6, 7 and 8 take Dates; each single write
        // is read back at once.
        values.put(3, 3);
        values.put(4, new Date(4000));
        values.put(5, 5);
        values.put(6, new Date(6000));
        values.put(7, new Date(7000));
        values.put(8, new Date(8000));
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            alice.engineWriteUserProperty(e.getKey(), e.getValue());
            assertEquals(e.getValue(), read(e.getKey()));
        }
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            // Changes every value before the map write, Dates by one millisecond and Integers
            // times ten, so the read-back proves the map write stored them; 3 becomes 30 and
            // Date(4000) becomes Date(4001).
            e.setValue(e.getValue() instanceof Date ? new Date(((Date) e.getValue()).getTime() + 1) : 10 * (Integer) e.getValue());
        }
        values.put(11, 0L);
        values.put(12, 1);
        alice.engineWriteUserProperty(values);
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            assertEquals(e.getValue(), read(e.getKey()));
        }
        // Property 1 cannot be written and fails with 0017.
        fails("0017", new Object[] {"1"}, () -> alice.engineWriteUserProperty(1, new Date()));
    }

    @Test
    public void mapWriteWithAnUnsupportedKeyStoresNothing() {
        // Key 2 is refused with 0017, and neither 3 nor 12, which come before it in the map, is
        // stored.
        Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();
        values.put(3, 7);
        values.put(12, 1);
        values.put(2, new Date());
        fails("0017", new Object[] {"2"}, () -> alice.engineWriteUserProperty(values));
        assertEquals(0, read(3));
        assertEquals(0, read(12));
    }

    @Test
    public void checkUserPropertyIsRefusedWhenUnsupported() {
        // Property 3 can be written but not checked; checking it fails with 0018.
        fails("0018", new Object[] {"3"}, () -> alice.engineCheckUserProperty(3, 0));
    }

    @Test
    public void setPasswordRequiresAChangeAndChangingClearsIt() throws Exception {
        // Setting a password alone leaves 11 at 0, while a change with old and new sets it to
        // Long.MAX_VALUE; a wrong old password fails with 0015 and the account's unique ID and
        // keeps the current password.
        alice.engineSetPassword("First123".toCharArray());
        assertTrue(alice.engineCheckPassword("First123".toCharArray()));
        assertEquals(0L, read(11));
        alice.engineSetPassword("First123".toCharArray(), "Second12".toCharArray());
        assertTrue(alice.engineCheckPassword("Second12".toCharArray()));
        assertEquals(Long.MAX_VALUE, read(11));
        fails("0015", new Object[] {account().getUniqueID()},
                () -> alice.engineSetPassword("First123".toCharArray(), "Third123".toCharArray()));
        assertTrue(alice.engineCheckPassword("Second12".toCharArray()));
    }

    @Test
    public void toStringHasLogonIdAndGroupNames() {
        groups.engineCreateGroup("G1");
        groups.engineCreateGroup("G2");
        groups.engineAddUserToGroup("alice", "G1");
        groups.engineAddUserToGroup("alice", "G2");
        String text = alice.toString();
        assertTrue(text, text.contains("alice") && text.contains("G1") && text.contains("G2"));
    }

    @Test
    public void lockCodesReadAndWritten() throws Exception {
        assertEquals(0, read(12));
        // Codes 1, 2 and 0 read back as written; a lock set on the account with reason 5 reads 99,
        // and writing 99 back keeps reason 5.
        for (int code : new int[] {1, 2, 0}) {
            alice.engineWriteUserProperty(12, code);
            assertEquals(code, read(12));
        }
        // Locks the account apart from the user info, saving and committing it so the next read
        // sees the lock.
        IUserAccount other = UMFactory.getUserAccountFactory().getMutableUserAccount(account().getUniqueID());
        other.setLocked(true, 5);
        ((IPrincipalMaint) other).save();
        ((IPrincipalMaint) other).commit();
        assertEquals(99, read(12));
        alice.engineWriteUserProperty(12, 99);
        assertEquals(99, read(12));
        assertEquals(5, account().getLockReason());
    }

    @Test
    public void passwordChangeFlagIsEncodedAsLong() {
        // A new user reads Long.MAX_VALUE; 0 and Long.MAX_VALUE read back as written, while 42
        // reads back as 0.
        assertEquals(Long.MAX_VALUE, read(11));
        alice.engineWriteUserProperty(11, 0L);
        assertEquals(0L, read(11));
        alice.engineWriteUserProperty(11, Long.MAX_VALUE);
        assertEquals(Long.MAX_VALUE, read(11));
        alice.engineWriteUserProperty(11, 42L);
        assertEquals(0L, read(11));
    }
}
