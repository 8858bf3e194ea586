package com.sap.security.api;

/**
 * Stand-in for the user management API: the checked exception of every failed lookup or change.
 */
public class UMException extends Exception {

    public UMException(String message) {
        super(message);
    }

    public UMException(String message, Throwable cause) {
        super(message, cause);
    }
}
