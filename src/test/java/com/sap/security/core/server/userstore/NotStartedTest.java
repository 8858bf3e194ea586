package com.sap.security.core.server.userstore;

import java.util.Properties;

import org.junit.Test;

/**
 * Before the start: this class never starts the user management (surefire gives each test class
 * its own JVM), so both contexts refuse the properties change.
 */
public class NotStartedTest {

    @Test
    public void propertiesChangedFailsBeforeTheUserManagementStarts() {
        UserstoreTestBase.fails("0080", new Object[0], () -> new UserContextUME().enginePropertiesChanged(new Properties()));
        UserstoreTestBase.fails("0080", new Object[0], () -> new GroupContextUME().enginePropertiesChanged(new Properties()));
    }
}
