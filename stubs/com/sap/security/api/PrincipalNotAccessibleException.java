package com.sap.security.api;

/** Stand-in for the user management API: unchecked; the in-memory store never throws it. */
public class PrincipalNotAccessibleException extends RuntimeException {

    public PrincipalNotAccessibleException(String message) {
        super(message);
    }
}
