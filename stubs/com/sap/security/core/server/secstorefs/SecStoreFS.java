package com.sap.security.core.server.secstorefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the server's secure store: a plain properties file, without encryption, whose
 * path the system property "secstorefs.file" names.
 */
public class SecStoreFS {

    /** The system property that names the store file. */
    public static final String FILE_PROPERTY = "secstorefs.file";

    private File file = null;

    private final Properties pairs = new Properties();

    /**
     * Opens the store file and reads its pairs; fails when the file is missing.
     */
    public void openExistingStore() throws IOException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("Secure store file not found: " + path);
        }
        file = new File(path);
        InputStream in = new FileInputStream(file);
        try {
            pairs.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns a copy of every pair of the store.
     */
    public Properties getStringPairs() {
        Properties copy = new Properties();
        copy.putAll(pairs);
        return copy;
    }

    /**
     * Removes a pair and writes the file back.
     */
    public void deletePair(String key) throws IOException {
        pairs.remove(key);
        OutputStream out = new FileOutputStream(file);
        try {
            pairs.store(out, null);
        } finally {
            out.close();
        }
    }
}
