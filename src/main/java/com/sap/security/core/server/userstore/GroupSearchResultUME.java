package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.NoSuchElementException;

/**
 * UM Userstore GroupSearchResult implementation.<br>
 * This class implements the <code>SearchResult</code> and returns the unique
 * names of the groups found by a UME search.
 */
public class GroupSearchResultUME implements SearchResult {
    private static Location myLoc = Location.getLocation(UserContextUME.class);
    private static Category myCat =
            Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");

    private ISearchResult sr = null;
    /**
     * Stays 2 when the constructor receives a null sr. Otherwise it is copied from sr once and
     * changes only through setState.
     */
    private int resultState = 2;
    private AttributeList attributeList = new AttributeList();
    private IGroupFactory groupFactory = null;

    GroupSearchResultUME(ISearchResult sr) {
        try {
            this.groupFactory = UMFactory.getGroupFactory();
            attributeList.addAttribute("com.sap.security.core.usermanagement", "uniquename");

            this.sr = sr;
            if (sr != null) {
                resultState = sr.getState();
            }
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Returns the state of the search iteration, as taken from the
     * underlying UME search result or set by setState(int).
     * @return int the state of the search iteration
     */
    public int getState() {
        try {
            return resultState;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Sets the status of the search iteration.
     */
    void setState(int state) {
        try {
            this.resultState = state;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Not implemented.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return true if this search result has more elements; that is if next()
     *  will return another element
     */
    public boolean hasNext() {
        try {
            // A null sr acts as an empty result: hasNext is false and next throws
            // NoSuchElementException.
            if (sr == null) {
                return false;
            }
            return sr.hasNext();
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * @return unique name of the next group in the
     *  (search) iteration
     */
    public Object next() {
        String method = "next()";
        try {
            if (sr == null) {
                throw new NoSuchElementException();
            }

            // Each element is taken as a group ID String and resolved to that group's unique name,
            // loading only the uniquename attribute.
            String id = (String) sr.next();
            IGroup group = groupFactory.getGroup(id, attributeList);

            return group.getUniqueName();
        } catch (UMException umEx) {
            // A failed lookup ends this next() with an exception instead of skipping the entry.
            // The message has no arguments, so the failing ID does not appear in it. next()
            // declares nothing, so UserstoreException is unchecked.
            UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0006", new Object[] {}, umEx);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, userstoreEx);
            myLoc.throwing(method, userstoreEx);
            throw userstoreEx;
        } finally {
            myLoc.exiting();
        }
    }
}
