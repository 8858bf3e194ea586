package com.sap.tc.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the logging API's trace location: hands every trace on to the java.util.logging
 * logger named after the class, at fine levels.
 */
public class Location {

    private final Logger logger;

    private Location(String name) {
        logger = Logger.getLogger(name);
    }

    public static Location getLocation(Class c) {
        return new Location(c.getName());
    }

    Logger getLogger() {
        return logger;
    }

    public void entering(String method) {
        logger.log(Level.FINER, "Entering {0}", method);
    }

    public void exiting() {
        logger.finer("Exiting");
    }

    public void throwing(String method, Throwable t) {
        logger.log(Level.FINER, "Throwing in " + method, t);
    }

    public void debugT(String method, String msg) {
        logger.fine(method + ": " + msg);
    }

    public void warningT(String method, String msg) {
        logger.warning(method + ": " + msg);
    }
}
