/*
 * Carries one search condition, an attribute name, a string value and an int operator, fixed by
 * the package-private constructor and read back unchanged by the getters.
 */
package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.context.SearchAttribute;

/**
 * Implementation of the interface SearchAttribute: one attribute of a SearchFilterUME.
 */
public class SearchAttributeUME implements SearchAttribute {

    private String attribute = null;

    private String value = null;

    /**
     * Any int is kept as given; nothing here checks its range.
     */
    private int operator = 0;

    /**
     * Package-private constructor, used by SearchFilterUME.setSearchAttribute.
     */
    SearchAttributeUME(String attribute, String value, int operator) {
        this.attribute = attribute;
        this.value = value;
        this.operator = operator;
    }

    public String getAttributeName() {
        return attribute;
    }

    public Object getAttributeValue() {
        return value;
    }

    public int getOperator() {
        return operator;
    }
}
