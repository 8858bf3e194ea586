package com.sap.security.api;

/**
 * Stand-in for the user management API: the settings given to UMFactory.initialize.
 */
public interface IUMParameters {

    /** Null when unset. */
    String get(String name);

    /** The default when unset or not a number. */
    int getNumber(String name, int defaultValue);
}
