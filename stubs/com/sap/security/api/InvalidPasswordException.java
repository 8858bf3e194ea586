package com.sap.security.api;

/** Stand-in for the user management API: a password breaks a rule or an old one is wrong. */
public class InvalidPasswordException extends UMException {

    public InvalidPasswordException(String message) {
        super(message);
    }
}
