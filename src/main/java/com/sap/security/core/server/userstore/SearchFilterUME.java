package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.context.SearchFilter;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implementation of the interface SearchFilter.
 * 
 *  
 */
public class SearchFilterUME implements SearchFilter {

    /**
     * Version of this class.
     */
    static final long serialVersionUID = -7288706300790635109L;

    /**
     * The maximum size of the search result.
     */
    private int maxResultSize = 0;

    /**
     * The search attributes which specify the search filter.
     */
    private Vector searchAttributes = null;

    /**
     * Package-private default constructor.
     */
    SearchFilterUME() {
        // Attributes keep insertion order, and the same attribute may appear more than once.
        searchAttributes = new Vector();
    }

    /**
     * Resets the search filter to default settings.
     */
    public void clear() {
        maxResultSize = 0;
        // Replacing the vector, rather than emptying it, leaves iterators obtained earlier walking
        // the old contents.
        searchAttributes = new Vector();
    }

    /**
     * Returns the defined search attributes within this search filter.
     * 
     * @return the defined search attributes.
     */
    public Iterator getSearchAttributes() {
        // The Vector iterator is fail-fast: adding an attribute while iterating makes it throw
        // ConcurrentModificationException.
        return searchAttributes.iterator();
    }

    /**
     * Adds a search attribute to this search filter.
     * 
     * @param attribute
     *            attribute name of search filter
     * @param value
     *            attribute value of search filter
     * @param operator
     *            search operator of search filter
     */
    public void setSearchAttribute(String attribute, String value, int operator) {
        // Each call appends a new entry. Setting an attribute again does not replace the earlier
        // entry.
        searchAttributes.addElement(new SearchAttributeUME(attribute, value, operator));
    }

    /**
     * Restricts the maximum result size of a search filter.
     * 
     * @param maxResultSize
     *            the maximum result size
     */
    public void setMaxSearchResultSize(int maxResultSize) {
        // The value is stored without a range check.
        this.maxResultSize = maxResultSize;
    }

    /**
     * Returns the maximum result size of this search filter.
     * 
     * @return the maximum result size
     */
    public int getMaxSearchResultSize() {
        return maxResultSize;
    }

}
