package com.sap.security.api;

/** Stand-in for the user management API: no user account has that ID, logon ID or certificate. */
public class NoSuchUserAccountException extends UMException {

    public NoSuchUserAccountException(String message) {
        super(message);
    }
}
