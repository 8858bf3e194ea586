package com.sap.security.api;

/**
 * Stand-in for the user management API: attributes to load. An in-memory principal has them
 * all, so the list is ignored.
 */
public class AttributeList {

    public void addAttribute(String namespace, String name) {
    }
}
