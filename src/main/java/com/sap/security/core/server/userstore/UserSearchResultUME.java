package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.IUserAccountFactory;
import com.sap.security.api.PrincipalNotAccessibleException;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

/**
 * Separate class used to wrap the ISearchResult of a user search. User
 * context descriptions are mapped to user logon identifications.
 * 
 *  
 */
public class UserSearchResultUME implements SearchResult {

    /**
     * Logging
     */
	private static Location myLoc = Location.getLocation(UserContextUME.class);
    private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");

    /**
     * One search result relating to a given filter query.
     */
    private ISearchResult sr = null;
    /**
     * Accounts are read with only the j_user attribute of the usermanagement namespace.
     */
    private AttributeList attributeList = new AttributeList();
    private IUserAccountFactory accountFactory = null;

    /**
     * Constructor wrapping the given search result.
     * 
     * @param sr
     *            the search result that is going to be wrapped
     */
    UserSearchResultUME(ISearchResult sr) {
    	try {
	        this.accountFactory = UMFactory.getUserAccountFactory();
			attributeList.addAttribute("com.sap.security.core.usermanagement","j_user");
	        this.sr = sr;
    	}
    	finally {
    		// The exit trace is written even if getting the factory throws.
    		myLoc.exiting();
    	}
    }

    /***************************************************************************
     * * Methods required by the interface. *
     **************************************************************************/


    /**
     * Returns the state of the wrapped search result.
     * 
     * @return the state of the search result
     */
    public int getState() {
    	try {
        	return sr.getState();
    	}
    	finally {
    		myLoc.exiting();
    	}
    }

    /**
     * Unsupported method from the super interface Iterator.
     * 
     * @throws UnsupportedOperationException
     *             always thrown
     */
    public void remove() throws UnsupportedOperationException {

        throw new UnsupportedOperationException();

    }


    /**
     * Tests whether this iterator has got any more elements.
     * 
     * @return <code>true</code> if the iterator has more elements.
     */
    public boolean hasNext() {
    	try {
        	return sr.hasNext();
    	}
    	finally {
    		myLoc.exiting();
    	}
    }

    /**
     * Returns the next element from that instance and transforms the user
     * context description to a user logon identification.
     * 
     * @return the next element from this search result transformed to a user
     *         logon identification
     * @throws UserstoreException if the user account cannot be read
     */
    public Object next() {
    	final String method = "next()";
    	try {
	        try {
	            // Each element of the wrapped result is cast to String and used as an account
	            // unique id. The caller receives that account's logon id instead.
	            IUserAccount account = accountFactory.getUserAccount((String) sr.next(),attributeList);
	            return account.getLogonUid();
	        } 
	        catch (UMException ume) {        	
	        	// Both failure types use the same message key, are logged at ERROR, and are
	        	// rethrown. One unreadable account therefore ends the caller's iteration with an
	        	// exception.
	        	UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0006", new Object[0], ume);
	        	LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, use);
	        	myLoc.throwing(method, use);
	        	throw use;
	        }
	        catch (PrincipalNotAccessibleException pnaex) {        	
	        	UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0006", new Object[0], pnaex);
	        	LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, use);
	        	myLoc.throwing(method, use);
	        	throw use;
	        }
    	}
    	finally {
    		myLoc.exiting();
    	}
	}
}
