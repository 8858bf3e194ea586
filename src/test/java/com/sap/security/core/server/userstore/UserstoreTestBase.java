package com.sap.security.core.server.userstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sap.security.api.UMFactory;
import com.sap.security.core.server.secstorefs.SecStoreFS;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the user management afresh for each test, as the host does, and creates both contexts.
 */
public abstract class UserstoreTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected UserContextUME users;
    protected GroupContextUME groups;

    @Before
    public void startUserManagement() throws Exception {
        start();
    }

    /**
     * Starts the user management with the roles Administrator and Guest, and the given settings
     * as "key=value" on top.
     */
    protected void start(String... settings) {
        Properties props = new Properties();
        props.setProperty("ume.roles", "Administrator,Guest");
        for (String setting : settings) {
            props.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        UMFactory.initialize(props);
        users = new UserContextUME();
        groups = new GroupContextUME();
    }

    /** Writes a secure store file of the given lines in the temporary folder and points SecStoreFS at it. */
    protected File secureStore(String... lines) throws Exception {
        File file = tmp.newFile("secstore.properties");
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.ISO_8859_1);
        System.setProperty(SecStoreFS.FILE_PROPERTY, file.getPath());
        return file;
    }

    /** Asserts that the call fails with the bundle's text for the key, filled with the arguments. */
    protected static UserstoreException fails(String key, Object[] args, ThrowingRunnable call) {
        UserstoreException e = assertThrows(UserstoreException.class, call);
        assertEquals(message(key, args), e.getMessage());
        return e;
    }

    /** The bundle's text for the key "00NN", filled with the arguments. */
    protected static String message(String key, Object... args) {
        String text = ResourceBundle.getBundle("com.sap.security.core.server.userstore.UserstoreResourcesUME")
                .getString("com.sap.security.core.server.lib_userstore_" + key);
        return MessageFormat.format(text, args);
    }

    /** Runs the call and returns the messages of the errors that the user store logged meanwhile. */
    protected static List<String> loggedErrors(ThrowingRunnable call) throws Throwable {
        final List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    logged.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger("System.Security.UserStoreUME");
        logger.addHandler(handler);
        try {
            call.run();
        } finally {
            logger.removeHandler(handler);
        }
        return logged;
    }

    protected static List<Object> list(Iterator it) {
        List<Object> result = new ArrayList<Object>();
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }

    protected static X509Certificate certificate(String resource) throws Exception {
        InputStream in = UserstoreTestBase.class.getResourceAsStream("/" + resource);
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }
}
