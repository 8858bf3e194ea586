/*
 * Runs host.ServerStart.main with System.out captured, parses the printout into blocks, and checks
 * which groups the sample users belong to and which users each group holds. It then loads
 * target/secstore.properties, the copy the run works on, to check that no user/ key is left in it.
 * Comparing stubs/secstore.properties byte for byte shows the sample was not changed. The finally
 * block restores System.out and clears secstorefs.file even if main throws.
 */
package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

/** The example host starts everything from stubs/ and prints users and groups. */
public class ServerStartTest {

    /** The printout's blocks by their first line, each a map of label to the values listed under it. */
    private static Map<String, Map<String, Set<String>>> blocks(String out) {
        // Blocks split at blank lines and are keyed by their first line; a line not starting with
        // a space opens a label taken up to its colon, and text from column 15 on is a value of
        // the current label. "Users:         u1" then "               u2" gives Users the set u1,
        // u2; a line of 15 characters or fewer adds no value.
        Map<String, Map<String, Set<String>>> blocks = new HashMap<String, Map<String, Set<String>>>();
        for (String block : out.split("\n\n")) {
            String[] lines = block.split("\n");
            Map<String, Set<String>> labels = new HashMap<String, Set<String>>();
            String label = null;
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].startsWith(" ")) {
                    label = lines[i].substring(0, lines[i].indexOf(':'));
                    labels.put(label, new HashSet<String>());
                }
                if (lines[i].length() > 15) {
                    labels.get(label).add(lines[i].substring(15));
                }
            }
            blocks.put(lines[0], labels);
        }
        return blocks;
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }

    @Test
    public void serverStartPrintsTheSampleUsersAndGroupsAndClearsTheCopy() throws Exception {
        Path sample = Paths.get("stubs", "secstore.properties");
        byte[] before = Files.readAllBytes(sample);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            host.ServerStart.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("secstorefs.file");
        }

        // Carriage returns are stripped so the split on \n works with either line ending.
        Map<String, Map<String, Set<String>>> blocks = blocks(printed.toString("UTF-8").replace("\r", ""));
        assertEquals(4, blocks.size());
        assertEquals(set("Administrators", "Everyone"), blocks.get("User ID:      Administrator").get("Parent Groups"));
        assertEquals(set("Everyone"), blocks.get("User ID:      Guest").get("Parent Groups"));
        assertEquals(set("Administrator"), blocks.get("Group ID:      Administrators").get("Users"));
        assertEquals(set("Administrator", "Guest"), blocks.get("Group ID:      Everyone").get("Users"));

        Properties copy = new Properties();
        InputStream in = Files.newInputStream(Paths.get("target", "secstore.properties"));
        try {
            copy.load(in);
        } finally {
            in.close();
        }
        assertFalse(copy.isEmpty());
        for (String key : copy.stringPropertyNames()) {
            assertFalse(key, key.startsWith("user/"));
        }
        assertArrayEquals(before, Files.readAllBytes(sample));
    }
}
