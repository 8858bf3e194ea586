package com.sap.security.api.ticket;

/** Stand-in for the user management API's logon ticket exception; never thrown here. */
public class TicketException extends Exception {

    public TicketException(String message) {
        super(message);
    }
}
