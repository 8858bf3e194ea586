package com.sap.tc.logging;

/**
 * Stand-in for the logging API's severities: the two levels that the user store passes, as ints.
 */
public class Severity {

    /** Level of an informational entry. */
    public static final int INFO = 300;

    /** Level of an error. */
    public static final int ERROR = 500;

}
