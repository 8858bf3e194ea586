package com.sap.tc.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the logging API's log category: hands each entry on to the java.util.logging
 * logger named by the category path, errors as SEVERE and information at a fine level.
 */
public class Category {

    private final Logger logger;

    private Category(String name) {
        logger = Logger.getLogger(name);
    }

    public static Category getCategory(Category parent, String name) {
        return new Category(parent == null ? name : parent.logger.getName() + "." + name);
    }

    public void errorT(Location loc, String msg) {
        logger.severe(loc.getLogger().getName() + ": " + msg);
    }

    public void infoT(Location loc, String method, String msg) {
        logger.fine(loc.getLogger().getName() + "." + method + ": " + msg);
    }

    public void infoT(Location loc, String method, String msg, Object[] args) {
        infoT(loc, method, MessageFormat.format(msg, args));
    }
}
