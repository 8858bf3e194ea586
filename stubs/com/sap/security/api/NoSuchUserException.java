package com.sap.security.api;

/** Stand-in for the user management API: no user has that unique ID or unique name. */
public class NoSuchUserException extends UMException {

    public NoSuchUserException(String message) {
        super(message);
    }
}
