package com.sap.security.api;

/** Stand-in for the user management API: no group has that unique ID or unique name. */
public class NoSuchGroupException extends UMException {

    public NoSuchGroupException(String message) {
        super(message);
    }
}
