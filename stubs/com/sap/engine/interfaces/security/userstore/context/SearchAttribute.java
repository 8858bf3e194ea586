package com.sap.engine.interfaces.security.userstore.context;

/**
 * Stand-in for the server's user store interface: one attribute of a search filter.
 */
public interface SearchAttribute {

    String getAttributeName();

    Object getAttributeValue();

    int getOperator();
}
