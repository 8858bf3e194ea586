/*
 * Tests the logon ID and password filters the user context builds from ume.logon.security_policy.
 * settings given to start. Each filter judges candidates by length, generates a value its own
 * check accepts, reports restrictions 0 to 4 with labels, and keeps them through serialize and
 * deserialize. Indexes outside 0 to 4 and setRestriction calls are refused.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.engine.interfaces.security.userstore.spi.FilterPassword;
import com.sap.engine.interfaces.security.userstore.spi.FilterUsername;

import org.junit.Test;

public class FiltersUMETest extends UserstoreTestBase {

    private static final String POLICY = "ume.logon.security_policy.";
    /**
     * Usage labels by code: 0 allowed, 1 forbidden, 2 ignored, 3 mandatory, matching the codes the
     * last test expects.
     */
    private static final String[] USAGE = {"allowed", "forbidden", "ignored", "mandatory"};

    private static void assertRestrictionLabels(String[] info) {
        assertEquals(5, info.length);
        assertTrue(info[0].startsWith("Case") && info[1].startsWith("Digits") && info[2].startsWith("Max")
                && info[3].startsWith("Min") && info[4].startsWith("Spaces"));
    }

    @Test
    public void logonIdFilterFollowsThePolicy() {
        start(POLICY + "logonid_min_length=3", POLICY + "logonid_max_length=6");
        FilterUsername filter = users.engineGetFilterUsername();
        assertTrue(filter.filterUsername("abc"));
        assertFalse(filter.filterUsername("ab"));
        assertTrue(filter.filterUsername(filter.generateUsername()));
        // Index 1 (Digits) reads 2, the ignored code, with no digit setting given; index 2 holds
        // max length 6 and index 3 min length 3, even after a serialize and deserialize round
        // trip.
        assertEquals(2, filter.getRestriction(1));
        assertEquals(6, filter.getRestriction(2));
        assertEquals(3, filter.deserialize(filter.serialize()).getRestriction(3));
        assertEquals(0, filter.getRestriction(4));
        assertRestrictionLabels(filter.getRestrictionsInfo());
        assertArrayEquals(USAGE, filter.getUsageInfo());
        // Index 5 is one past the last restriction, so the read fails with key 0069 and "5";
        // setRestriction fails with 0013 here and 0012 for the password filter.
        fails("0069", new Object[] {"5"}, () -> filter.getRestriction(5));
        fails("0013", new Object[0], () -> filter.setRestriction(3, 1));
    }

    @Test
    public void passwordFilterFollowsThePolicy() {
        start(POLICY + "password_min_length=6", POLICY + "password_max_length=10");
        FilterPassword filter = users.engineGetFilterPassword();
        assertTrue(filter.filterPassword("abcdef".toCharArray()));
        assertFalse(filter.filterPassword("abcde".toCharArray()));
        assertTrue(filter.filterPassword(filter.generatePassword()));
        assertEquals(10, filter.getRestriction(2));
        assertEquals(6, filter.deserialize(filter.serialize()).getRestriction(3));
        assertEquals(0, filter.getRestriction(4));
        assertRestrictionLabels(filter.getRestrictionsInfo());
        assertArrayEquals(USAGE, filter.getUsageInfo());
        fails("0069", new Object[] {"-1"}, () -> filter.getRestriction(-1));
        fails("0012", new Object[0], () -> filter.setRestriction(3, 1));
    }

    @Test
    public void requiredSettingsMapToForbiddenAllowedMandatory() {
        // The settings rotate over the three keys, so after three starts each key has seen -1, 0
        // and 2; at i = 0 alpha-numeric gets -1 and reads 1, mix-case gets 0 and reads 0, and
        // logon lowercase gets 2 and reads 3.
        int[] setting = {-1, 0, 2};
        int[] usage = {1, 0, 3};
        for (int i = 0; i < 3; i++) {
            start(POLICY + "password_alpha_numeric_required=" + setting[i],
                    POLICY + "password_mix_case_required=" + setting[(i + 1) % 3],
                    POLICY + "logonid_lowercase_required=" + setting[(i + 2) % 3]);
            assertEquals(usage[i], users.engineGetFilterPassword().getRestriction(1));
            assertEquals(usage[(i + 1) % 3], users.engineGetFilterPassword().getRestriction(0));
            assertEquals(usage[(i + 2) % 3], users.engineGetFilterUsername().getRestriction(0));
        }
    }
}
