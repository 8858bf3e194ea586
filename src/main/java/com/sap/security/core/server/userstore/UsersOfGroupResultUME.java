package com.sap.security.core.server.userstore;

import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.IUserAccountFactory;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.PrincipalNotAccessibleException;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helper class for creating the iterator over the users, which belong to a
 * certain group.
 *  
 */
public class UsersOfGroupResultUME implements Iterator {

    // logging
	private static Location myLoc = Location.getLocation(UsersOfGroupResultUME.class);
    private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");
	
    // iterator over the unique IDs of users
    Iterator baseIterator = null;
    // attribute list for the UME
    AttributeList attributeListUser = new AttributeList();
    AttributeList attributeListAccount = new AttributeList();
    // UME factories. Field initializers run before the constructor body, so each instance
    // fetches both factories when it is created.
    IUserFactory userFactory = UMFactory.getUserFactory();
    IUserAccountFactory accountFactory = UMFactory.getUserAccountFactory();

    // next element of the iterator
    Object currentObject = null;

    IUser user = null;
    Iterator accounts = null;
    IUserAccount account = null;

    /**
     * Constructor.
     * 
     * @param baseIterator
     *            an Iterator containing the string identifiers of the the users
     *            belonging to a group.
     */
    UsersOfGroupResultUME(Iterator baseIterator) {
        this.baseIterator = baseIterator;
        // Users are read with only uniquename, and accounts with only j_user.
        attributeListUser.addAttribute("com.sap.security.core.usermanagement","uniquename");
        attributeListAccount.addAttribute("com.sap.security.core.usermanagement","j_user");
    }

    /**
     * see java.util.Iterator::hasNext()
     * 
     * @return true, if there are more elements in the result.
     */
    public boolean hasNext() {
    	final String method = "hasNext()";

    	// valid element will be of type String
        if (currentObject != null) {
            return true;
        }
        
        String uniqueIdUser = null;
        
        // Users whose read fails, or who have no account, are skipped. The loop goes on to the
        // next id.
        while (baseIterator.hasNext()) {
		        uniqueIdUser = (String) baseIterator.next();

				try { 
			        user = userFactory.getUser(uniqueIdUser,attributeListUser);
	                accounts = user.getUserAccountUniqueIDs();

	                // Only the first account of a user is used.
	                if (accounts.hasNext()) {
		                account = accountFactory.getUserAccount((String) accounts.next(), attributeListAccount);                	
                    	currentObject = account.getLogonUid();
	                	return true;
	                }
				}
				catch (UMException ume) {
		        	// Failures are logged at INFO and skip that user instead of ending the
		        	// iteration.
		        	UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0027",  new Object[]{uniqueIdUser}, ume);
		        	LoggingHelper.logThrowable(Severity.INFO, myCat, myLoc, method, use);
		        	continue;
				}
				catch (PrincipalNotAccessibleException pnaex) {
		        	UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0027",  new Object[]{uniqueIdUser}, pnaex);
		        	LoggingHelper.logThrowable(Severity.INFO, myCat, myLoc, method, use);
		        	continue;
				}
                        
        }
        return false;
    }

    /**
     * see java.util.Iterator::next()
     * 
     * @return the next element of the result
     */
    public Object next() {
        // next user id will be of type String
        // nobody should call "next()" without calling "hasNext()" first.
        // nevertheless, we call "hasNext()" to be able to return a value.
        Object nextObject = null;

        // The look-ahead value is handed out and cleared, so the next hasNext fetches a fresh one.
        if (currentObject != null) {
            nextObject = currentObject;
            currentObject = null;
            return nextObject;
        }
        // Calling next without a prior hasNext still advances to the next user with an account.
        if (hasNext()) {
            nextObject = currentObject;
            currentObject = null;
            return nextObject;
        } 
        // When no user with an account remains, next throws NoSuchElementException, as the
        // Iterator contract requires.
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new UnsupportedOperationException();

    }
}
