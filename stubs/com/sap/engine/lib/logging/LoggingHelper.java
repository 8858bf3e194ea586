package com.sap.engine.lib.logging;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

/**
 * Stand-in for the server's logging helper: the security category and the logging of a
 * throwable at a severity, errors through Category.errorT and the rest through Category.infoT.
 */
public class LoggingHelper {

    /** The category under which the server's security components log. */
    public static final Category SYS_SECURITY = Category.getCategory(null, "System.Security");

    public static void logThrowable(int severity, Category category, Location location, String method, Throwable t) {
        if (severity >= Severity.ERROR) {
            category.errorT(location, method + ": " + t);
        } else {
            category.infoT(location, method, t.toString());
        }
    }
}
