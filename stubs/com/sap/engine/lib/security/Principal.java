package com.sap.engine.lib.security;

/**
 * Stand-in for the server's principal class: a java.security.Principal named by a logon ID,
 * equal to another when the names are equal.
 */
public class Principal implements java.security.Principal {

    private final String name;

    public Principal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Principal && name.equals(((Principal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
