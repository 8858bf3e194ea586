/*
 * Tests the user context through its engine methods: creating, deleting, listing and finding users
 * by logon ID or certificate, the table of supported properties, subject filling, search filters,
 * emergency and anonymous users, and loading default users from the secure store. Settings are
 * applied with start, and failures are matched by message key and arguments. Some checks look past
 * the context through UMFactory to see the user, account and role links directly.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.engine.interfaces.security.userstore.context.SearchFilter;
import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.interfaces.security.userstore.spi.UserInfoSpi;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.UMFactory;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class UserContextUMETest extends UserstoreTestBase {

    @Test
    public void createUserMakesUserWithAccountAndRefusesTakenLogonId() throws Exception {
        // Creating makes both a user and an account, linked by the account's assigned user ID; a
        // second create with the same logon ID fails with 0001.
        assertEquals("alice", users.engineCreateUser("alice").engineGetName());
        assertEquals(UMFactory.getUserFactory().getUserByUniqueName("alice").getUniqueID(),
                UMFactory.getUserAccountFactory().getUserAccountByLogonId("alice").getAssignedUserID());
        fails("0001", new Object[] {"alice"}, () -> users.engineCreateUser("alice"));
    }

    @Test
    public void deleteUserRemovesItFromTheListing() throws Exception {
        users.engineCreateUser("alice");
        users.engineCreateUser("bob");
        users.engineDeleteUser("alice");
        assertEquals(Arrays.asList("bob"), list(users.engineListUsers()));
        fails("0004", new Object[] {"alice"}, () -> users.engineDeleteUser("alice"));
    }

    @Test
    public void listUsersGivesEveryLogonIdAndNoRootUsers() throws Exception {
        users.engineCreateUser("alice");
        users.engineCreateUser("bob");
        // The order alice, bob is compared as a list, and the root user listing is empty.
        assertEquals(Arrays.asList("alice", "bob"), list(users.engineListUsers()));
        assertFalse(users.engineListRootUsers().hasNext());
    }

    @Test
    public void userInfoByLogonId() throws Exception {
        users.engineCreateUser("alice");
        users.engineCreateUser("bob");
        assertEquals("bob", users.engineGetUserInfo("bob").engineGetName());
        fails("0005", new Object[] {"nobody"}, () -> users.engineGetUserInfo("nobody"));
    }

    @Test
    public void userInfoByCertificate() throws Exception {
        X509Certificate alice = certificate("alice.pem");
        X509Certificate bob = certificate("bob.pem");
        users.engineCreateUser("bob");
        users.engineCreateUser("alice").engineSetCertificates(new X509Certificate[] {alice});
        assertEquals("alice", users.engineGetUserInfo(alice).engineGetName());
        // bob exists but has no certificate set, so the lookup by his certificate fails with 0005,
        // as a missing logon ID does.
        fails("0005", new Object[] {""}, () -> users.engineGetUserInfo(bob));
    }

    @Test
    public void propertySupportFollowsTheTable() throws Exception {
        StringBuilder table = new StringBuilder();
        // Writes each supported pair for properties 0 to 13 and operations 1 to 3 as the number
        // and "-rwc".charAt(operation); property 3 supported for operations 1 and 2 shows as "3r
        // 3w". The expected line has no 0, 9 or 13 and no c at all.
        for (int property = 0; property <= 13; property++) {
            for (int operation = 1; operation <= 3; operation++) {
                if (users.engineIsUserPropertySupported(property, operation)) {
                    table.append(property).append("-rwc".charAt(operation)).append(' ');
                }
            }
        }
        assertEquals("1r 2r 3r 3w 4r 4w 5r 5w 6r 6w 7r 7w 8r 8w 10r 11r 11w 12r 12w ", table.toString());
    }

    @Test
    public void listenersAreRefused() {
        fails("0011", new Object[0], () -> users.engineRegisterListener(null, 0));
        fails("0011", new Object[0], () -> users.engineUnregisterListener(null));
    }

    @Test
    public void fillSubjectAddsThePrincipalAndEmptySubjectRemovesIt() throws Exception {
        UserInfoSpi alice = users.engineCreateUser("alice");
        Principal other = new X500Principal("CN=other");
        Subject subject = new Subject();
        subject.getPrincipals().add(other);
        assertTrue(users.engineIsSubjectRetrievalSupported());
        // Filling adds a principal named by the logon ID next to the one already there; emptying
        // removes only that one, leaving CN=other.
        users.engineFillSubject(alice, subject);
        assertTrue(subject.getPrincipals().contains(new com.sap.engine.lib.security.Principal("alice")));
        users.engineEmptySubject(subject);
        assertEquals(Collections.singleton(other), subject.getPrincipals());
    }

    @Test
    public void propertiesChangedCreatesMissingDefaultUsers() throws Exception {
        // old exists with its own password before the load, so its store entry with New12345 and
        // locked true must not change it: password, property 11 and property 12 stay as set.
        UserInfoSpi old = users.engineCreateUser("old");
        old.engineSetPassword("Old12345".toCharArray());
        secureStore(user(1, "admin", "Admin123", "false", "Administrator"),
                user(2, "guest", "Guest123", "true", "Guest,Administrator"),
                user(3, "old", "New12345", "true", ""));
        users.enginePropertiesChanged(new Properties());
        UserInfoSpi admin = users.engineGetUserInfo("admin");
        assertTrue(admin.engineCheckPassword("Admin123".toCharArray()));
        // A user made from the store reads Long.MAX_VALUE for property 11, and property 12 reads 0
        // when isLocked is false and 2 for the locked guest.
        assertEquals(Long.valueOf(Long.MAX_VALUE), admin.engineReadUserProperty(11));
        assertEquals(0, admin.engineReadUserProperty(12));
        assertEquals(2, users.engineGetUserInfo("guest").engineReadUserProperty(12));
        // Roles come from each entry's comma list, so guest holds Guest and Administrator while
        // admin holds only Administrator.
        assertTrue(inRole("Administrator", "admin") && inRole("Guest", "guest") && inRole("Administrator", "guest"));
        assertFalse(inRole("Guest", "admin"));
        assertTrue(old.engineCheckPassword("Old12345".toCharArray()));
        assertEquals(0L, old.engineReadUserProperty(11));
        assertEquals(0, old.engineReadUserProperty(12));
    }

    private static String user(int id, String name, String password, String locked, String roles) {
        // Builds one store entry as newline-joined user/<id>/ lines with isUser true and empty
        // parentGroups, so several entries can be passed to secureStore together.
        String key = "user/" + id + "/";
        return key + "isUser=true\n" + key + "name=" + name + "\n" + key + "password=" + password + "\n"
                + key + "parentGroups=\n" + key + "isLocked=" + locked + "\n" + key + "roles=" + roles;
    }

    private static boolean inRole(String role, String logonId) throws Exception {
        return UMFactory.getRoleFactory().getRoleByUniqueName(role)
                .isUserMember(UMFactory.getUserFactory().getUserByLogonID(logonId).getUniqueID(), false);
    }

    @Test
    public void lockAfterInvalidAttemptsFromTheSettingOrThree() {
        // Without the setting the count is 3; starting with the setting makes it 5.
        assertEquals(3, users.engineGetLockAfterInvalidAttempts());
        start("ume.logon.security_policy.lock_after_invalid_attempts=5");
        assertEquals(5, users.engineGetLockAfterInvalidAttempts());
    }

    @Test
    public void searchUsersByNamePatternCutAtMaximum() throws Exception {
        users.engineCreateUser("alice");
        users.engineCreateUser("bob");
        users.engineCreateUser("albert");
        SearchFilter filter = users.engineGetSearchFilter();
        // Operator 1 with al* matches alice and albert, in creation order; with max size 1 only
        // alice is kept and the state is SIZE_LIMIT_EXCEEDED.
        filter.setSearchAttribute("user.name", "al*", 1);
        assertEquals(Arrays.asList("alice", "albert"), list(users.engineSearchUsers(filter)));
        filter.setMaxSearchResultSize(1);
        SearchResult cut = users.engineSearchUsers(filter);
        assertEquals(Arrays.asList("alice"), list(cut));
        assertEquals(ISearchResult.SIZE_LIMIT_EXCEEDED, cut.getState());
    }

    @Test
    public void searchUsersByLockedFlag() throws Exception {
        users.engineCreateUser("alice");
        // After 1 is written to property 12, user.locked true finds only bob; clear drops that
        // attribute before the false search.
        users.engineCreateUser("bob").engineWriteUserProperty(12, 1);
        SearchFilter filter = users.engineGetSearchFilter();
        filter.setSearchAttribute("user.locked", "true", 0);
        assertEquals(Arrays.asList("bob"), list(users.engineSearchUsers(filter)));
        filter.clear();
        filter.setSearchAttribute("user.locked", "false", 0);
        assertEquals(Arrays.asList("alice"), list(users.engineSearchUsers(filter)));
    }

    @Test
    public void emergencyUserAndMode() {
        assertFalse(users.engineIsInEmergencyMode());
        // The name the context reports as emergency user passes the check while alice does not;
        // ume.superuser.activated=true turns emergency mode on.
        assertTrue(users.engineIsEmergencyUser(users.engineGetEmergencyUserName()));
        assertFalse(users.engineIsEmergencyUser("alice"));
        start("ume.superuser.activated=true");
        assertTrue(users.engineIsInEmergencyMode());
    }

    @Test
    public void anonymousUserIsTheFirstGuestEntry() {
        // Without ume.login.guest_user.uniqueids the call fails with 0034; with g1,g2 the first
        // entry comes back.
        fails("0034", new Object[0], () -> users.engineGetAnonymousUserName());
        start("ume.login.guest_user.uniqueids=g1,g2");
        assertEquals("g1", users.engineGetAnonymousUserName());
    }

    @Test
    public void refreshLogsAFailureInsteadOfThrowing() throws Throwable {
        users.engineCreateUser("alice");
        // The missing user adds one logged error ending with message 0025 for nobody; alice's
        // refresh logs nothing.
        List<String> logged = loggedErrors(() -> {
            users.engineRefresh("alice");
            users.engineRefresh("nobody");
        });
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).endsWith(message("0025", "nobody")));
    }
}
