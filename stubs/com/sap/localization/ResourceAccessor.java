package com.sap.localization;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the localization API's resource accessor: loads a resource bundle by name with
 * java.util.ResourceBundle and fills a message's arguments with MessageFormat.
 */
public class ResourceAccessor {

    private final String bundleName;

    public ResourceAccessor(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * Returns the bundle's text for the key, with {0}, {1}, ... replaced by the arguments.
     */
    public String getMessageText(String key, Object[] args) {
        String pattern = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), getClass().getClassLoader()).getString(key);
        return MessageFormat.format(pattern, args);
    }
}
