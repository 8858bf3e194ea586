package com.sap.security.api;

import java.util.Iterator;

/**
 * Stand-in for the user management API: an iterator that hands principal unique IDs on
 * unchanged (ITERATOR_TYPE_UNIQUEIDS_NOT_CHECKED is the only type here).
 */
public class PrincipalIterator implements Iterator {

    /** Hand the unique IDs on without looking them up. */
    public static final int ITERATOR_TYPE_UNIQUEIDS_NOT_CHECKED = 1;

    private final Iterator ids;

    public PrincipalIterator(Iterator ids, int type) {
        this.ids = ids;
    }

    public boolean hasNext() {
        return ids.hasNext();
    }

    public Object next() {
        return ids.next();
    }
}
