package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.spi.UserContextSpi;
import com.sap.engine.interfaces.security.userstore.spi.UserInfoSpi;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IPrincipalMaint;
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

import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation of the UserInfoSpi interface on top of UME user accounts.
 */
public class UserInfoUME implements UserInfoSpi {

    // Unique identifier of the user account
    private String uniqueId = null;

    // User context this user info belongs to
    private UserContextSpi userContext = null;

    // Trace and logging
    private static Location myLoc = Location.getLocation(UserInfoUME.class);
    /**
     * Wrapped store failures are logged to this category through LoggingHelper; debug traces go
     * only to myLoc.
     */
    private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");

    /**
     * Constructor for instantiating the UserInfoUME object.
     * <br>
     *
     * @param userContext
     *        User context this user info belongs to
     *
     * @param uniqueId
     *        Unique identifier of the user account.
     */
    UserInfoUME(UserContextSpi userContext, String uniqueId) {
        // The arguments are stored as given, without checks. A null userContext only fails later,
        // when a property method asks it about support. Every method looks the account up again by
        // uniqueId, so this object holds no account state.
        String m = "UserInfoUME(UserContextSpi,String)";

        try {
            this.userContext = userContext;
            this.uniqueId = uniqueId;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Returns the user account as Principal.
     *
     * @return The user account as Principal.
     * @exception UserstoreException
     *            which indicates,  that the user account with unique identifier "uniqueID" can't be mapped to a principal object. May wrap other exceptions.
     */
    public Principal engineGetPrincipal() throws UserstoreException {
        String m = "engineGetPrincipal()";

        myLoc.entering(m);
        try {
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            AttributeList attrList = new AttributeList();
            // Only the j_user attribute of this namespace is requested. engineGetName uses the
            // same list, so both return the same logon name for an account.
            attrList.addAttribute("com.sap.security.core.usermanagement", "j_user");
            IUserAccount userAcc = userAccFactory.getUserAccount(uniqueId, attrList);
            myLoc.debugT(m, "Getting user name from IUserAccount object: " + userAcc.getUniqueID());

            String name = userAcc.getLogonUid();
            myLoc.debugT(m, "Creating principal object for user " + name);

            // The principal is named by the logon ID, not by uniqueId. uniqueId only appears in
            // the error messages.
            return new com.sap.engine.lib.security.Principal(name);
        } catch (UMException umex) {
            // Both UM failures are wrapped under the same message key, with uniqueId as the
            // argument. Runtime exceptions pass through unwrapped.
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (PrincipalNotAccessibleException paex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] { uniqueId }, paex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Return the logon name of the user account.
     *
     * @return The logon name of the user account.
     * @exception UserstoreException
     *            which indicates,  that the name of the user account with unique identifier "uniqueID" can't be determined. May wrap other exceptions.
     */
    public String engineGetName() throws UserstoreException {
        // Same lookup as engineGetPrincipal, but it returns the logon ID as a plain String.
        String m = "engineGetName()";

        myLoc.entering(m);
        try {
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            AttributeList attrList = new AttributeList();
            attrList.addAttribute("com.sap.security.core.usermanagement", "j_user");
            IUserAccount userAcc = userAccFactory.getUserAccount(uniqueId, attrList);
            myLoc.debugT(m, "Getting user name from IUserAccount object: " + userAcc.getUniqueID());
            return userAcc.getLogonUid();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (PrincipalNotAccessibleException paex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] { uniqueId }, paex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Reads X509 client certificate(s) from the user account.
     *
     * @return X509 client certificate(s)
     * @exception UserstoreException
     *            which indicates,  that there was an error reading the client certificates from the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public X509Certificate[] engineGetCertificates() throws UserstoreException {
        String m = "engineGetCertificates()";

        myLoc.entering(m);
        try {
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            // Unlike the name lookups, the account is read here without an attribute list.
            IUserAccount userAcc = userAccFactory.getUserAccount(uniqueId);
            myLoc.debugT(m, "Reading certificates of IUserAccount object: \n" + userAcc);
            return userAcc.getCertificates();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0021", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (CertificateException cex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0021", new Object[] { uniqueId }, cex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Checks the given password against that one stored in the user account.
     *
     * @param password
     *         Password to check.
     * @return True in case the specified password matches the one found in
     *         the user account, False otherwise.
     * @exception UserstoreException
     *            which indicates,  that there was an error checking the password for the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public boolean engineCheckPassword(char[] password) throws UserstoreException {
        String m = "engineCheckPassword(char[])";

        boolean ok = false;

        myLoc.entering(m);
        try {
            // A null password returns false without loading the account. An empty array is still
            // checked against the store.
            if (password != null) {
                IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
                IUserAccount userAcc = userAccFactory.getUserAccount(uniqueId);
                myLoc.debugT(m, "Checking password of IUserAccount object: " + userAcc.getUniqueID());
                // The characters are copied into a String for the check. The caller's array is not
                // cleared here.
                ok = userAcc.checkPassword(new String(password));
            }
            return ok;
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0014", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Get parent groups of the user account.
     *
     * @return Iterator with unique names of parent groups of the user account,
     *         empty iterator if no parent groups are assigned.
     * @exception UserstoreException
     *            which indicates,  that there was an error getting the parent groups from the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public Iterator engineGetParentGroups() throws UserstoreException {
        String m = "engineGetParentGroups()";

        myLoc.entering(m);
        try {
            // get the user assigned to the user account
            IUserFactory userFactory = UMFactory.getUserFactory();
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            IUserAccount userAcc = userAccFactory.getUserAccount(uniqueId);
            Vector pgroupsVector = new Vector();

            myLoc.debugT(m, "Searching for IUser: " + userAcc.getLogonUid());

            AttributeList attrList = new AttributeList();
            attrList.addAttribute("com.sap.security.core.usermanagement", "uniquename");

            // The groups belong to the user assigned to the account, a separate principal reached
            // through getAssignedUserID. Only the uniquename attribute is requested for it.
            IUser user = userFactory.getUser(userAcc.getAssignedUserID(), attrList);
            myLoc.debugT(m, "Getting parent groups");

            //read the parent IDs
            Iterator parentGroupsIt = user.getParentGroups(false);
            IGroupFactory groupFactory = UMFactory.getGroupFactory();
            // Each parent ID is resolved with its own group lookup, so the result holds unique
            // names, not IDs. A lookup that throws ends the whole call with a UserstoreException,
            // and no partial list is returned.
            while (parentGroupsIt.hasNext()) {
                String groupID = (String) parentGroupsIt.next();
                IGroup group = groupFactory.getGroup(groupID);
                pgroupsVector.add(group.getUniqueName());
            }

            // The caller iterates over a Vector built in this call, not over the user object. An
            // empty iterator means no parent groups.
            return pgroupsVector.iterator();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0062", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (PrincipalNotAccessibleException paex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0062", new Object[] { uniqueId }, paex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Reads a UserProperty from the user account.
     *
     * @param userProperty
     *         UserProperty to read.
     * @return Property value
     * @exception UserstoreException
     *            which indicates,  that the UserProperty (number " + userProperty + ") can't be read from the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public Object engineReadUserProperty(int userProperty) throws UserstoreException {
        String m = "engineReadUserProperty(int)";

        myLoc.entering(m);
        try {
            myLoc.debugT(m, "Checking whether reading is supported on property >" + userProperty + "<");
            // The second argument is the access mode. This class passes 1 for reads, 2 for writes
            // and 3 for checks. The check runs before the account is loaded, so an unsupported
            // property fails without a store lookup.
            if (userContext.engineIsUserPropertySupported(userProperty, 1) == false) {
                UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0016", new Object[] { Integer.toString(userProperty) });
                LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
                myLoc.throwing(m, usex);
                myLoc.exiting();
                throw usex;
            }

            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            IUserAccount userAcc = userAccFactory.getUserAccount(uniqueId);
            Object retVal = null;
            // Codes 1 to 8, 10, 11 and 12 are mapped. Code 9, and any other code that passes the
            // support check, falls to default and returns null.
            switch (userProperty) {
                case 1:
                    myLoc.debugT(m, "Reading creation date of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.created();
                    break;
                case 2:
                    myLoc.debugT(m, "Reading last modification date of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.lastModified();
                    break;
                case 3:
                    myLoc.debugT(m, "Reading failed logon count of IUserAccount " + userAcc.getLogonUid());
                    retVal = new Integer(userAcc.getFailedLogonAttempts());
                    break;
                case 4:
                    myLoc.debugT(m, "Reading last failed logon date of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.getLastFailedLogonDate();
                    break;
                case 5:
                    myLoc.debugT(m, "Reading successful logon count of IUserAccount " + userAcc.getLogonUid());
                    retVal = new Integer(userAcc.getSuccessfulLogonCounts());
                    break;
                case 6:
                    myLoc.debugT(m, "Reading last successful logon date of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.getLastSuccessfulLogonDate();
                    break;
                case 7:
                    myLoc.debugT(m, "Reading validity period (from) of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.getValidFromDate();
                    break;
                case 8:
                    myLoc.debugT(m, "Reading validity period (to) of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.getValidToDate();
                    break;
                case 10:
                    myLoc.debugT(m, "Reading last password changed date of IUserAccount " + userAcc.getLogonUid());
                    retVal = userAcc.getLastPasswordChangedDate();
                    break;
                case 11:
                    myLoc.debugT(m, "Reading force to change password flag of IUserAccount " + userAcc.getLogonUid());
                    // The flag is reported as a Long, not a Boolean: 0 when a password change is
                    // required, Long.MAX_VALUE when it is not. Writers of code 11 must use the
                    // same encoding.
                    if (userAcc.isPasswordChangeRequired()) {
                        retVal = new Long(0);
                    } else {
                        retVal = new Long(Long.MAX_VALUE);
                    }
                    break;
                case 12:
                    myLoc.debugT(m, "Reading lock status of IUserAccount " + userAcc.getLogonUid());
                    // Lock codes as read: 0 is unlocked, 1 and 2 are those lock reasons, and 99 is
                    // any other reason. Only 0, 1 and 2 can be written back, so writing a 99 back
                    // leaves the lock as it is.
                    if (userAcc.isLocked()) {
                        // account is locked
                        if (userAcc.getLockReason() == 1) {
                            retVal = new Integer(1);
                        } else if (userAcc.getLockReason() == 2) {
                            retVal = new Integer(2);
                        } else {
                            retVal = new Integer(99);
                        }
                    } else {
                        // account is not locked
                        retVal = new Integer(0);
                    }
                    break;
                default:
                    break;
            }
            return retVal;
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0022", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Writes the X509 client certificate(s) to the user account.
     *
     * @param newCerts
     *         New X509 client certificate(s).
     * @exception UserstoreException
     *            which indicates,  that there was an error writing the new client certificates to the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public void engineSetCertificates(X509Certificate[] newCerts) throws UserstoreException {
        String m = "engineSetCertificates(X509Certificate[])";

        myLoc.entering(m);
        try {
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            // Writes need the mutable account; the read methods use getUserAccount.
            IUserAccount userAcc = userAccFactory.getMutableUserAccount(uniqueId);
            myLoc.debugT(m, "Setting certificates of IUserAccount " + userAcc.getLogonUid());
            // The certificates only reach the store after the save and commit below. An exception
            // before then leaves the stored certificates unchanged.
            userAcc.setCertificates(newCerts);
            ((IPrincipalMaint) userAcc).save();
            ((IPrincipalMaint) userAcc).commit();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0020", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (CertificateException cex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0020", new Object[] { uniqueId }, cex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Sets the password of the user account. It proceeds without verifying the old password, so it is not necessary to know in advance the value of the old password.
     *
     * @param newPassword
     *         New user password.
     * @exception UserstoreException
     *            which indicates,  that there was an error writing the new password to the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public void engineSetPassword(char[] newPassword) throws UserstoreException {
        // Resets the password without knowing the old one. Each call loads a fresh mutable account
        // and persists it with save and then commit.
        String m = "engineSetPassword(char[])";

        myLoc.entering(m);
        try {
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            IUserAccount userAcc = userAccFactory.getMutableUserAccount(uniqueId);
            myLoc.debugT(m, "Setting new password of IUserAccount: " + uniqueId);
            // A null newPassword makes the String constructor throw a NullPointerException, which
            // leaves unwrapped.
            userAcc.setPassword(new String(newPassword));
            // A password set without the old one is always flagged for change. The two-argument
            // variant below clears the flag instead.
            userAcc.setPasswordChangeRequired(true);
            ((IPrincipalMaint) userAcc).save();
            ((IPrincipalMaint) userAcc).commit();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0015", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Changes the password of the user account.
     *
     * @param oldPassword
     *         Old password.
     * @param newPassword
     *         New password.
     * @exception UserstoreException
     *            which indicates,  that there was an error changing the password for the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public void engineSetPassword(char[] oldPassword, char[] newPassword) throws UserstoreException {
        String m = "engineSetPassword(char[], char[])";

        myLoc.entering(m);
        try {
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            IUserAccount userAcc = userAccFactory.getMutableUserAccount(uniqueId);
            myLoc.debugT(m, "Setting new password of IUserAccount: " + uniqueId);
            userAcc.setPassword(new String(oldPassword), new String(newPassword));
            // Unlike the reset above, a change that supplies the old password clears the
            // change-required flag. Both arrays must be non-null, or the String constructor throws
            // before the account is touched.
            userAcc.setPasswordChangeRequired(false);
            ((IPrincipalMaint) userAcc).save();
            ((IPrincipalMaint) userAcc).commit();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0015", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Writes an property value to the user account.
     *
     * @param userProperty
     *         UserProperty to write.
     * @param propValue
     *         Property value.
     * @exception UserstoreException
     *            which indicates,  that the UserProperty < userProperty > can't be written to the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public void engineWriteUserProperty(int userProperty, Object propValue) throws UserstoreException {
        String m = "engineWriteUserProperty(int, Object)";

        myLoc.entering(m);
        try {
            myLoc.debugT(m, "Checking whether writing is supported on property >" + userProperty + "<");
            if (userContext.engineIsUserPropertySupported(userProperty, 2) == false) {
                UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0017", new Object[] { Integer.toString(userProperty) });
                LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
                myLoc.throwing(m, usex);
                myLoc.exiting();
                throw usex;
            }
            myLoc.debugT(m, "Getting mutable IUserAccount object for user: " + uniqueId);
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            IUserAccount userAcc = userAccFactory.getMutableUserAccount(uniqueId);

            // A code that passes the support check but has no case here is ignored, and the
            // account is still saved. Codes 3, 5 and 12 need a non-null Integer and code 11 a
            // non-null Long. For the Date codes, a null value passes the cast and is handed to the
            // setter as null.
            switch (userProperty) {
                case 3: {
                    myLoc.debugT(m, "Setting failed logon count of IUserAccount " + userAcc.getLogonUid());
                    userAcc.setFailedLogonAttempts(((Integer) propValue).intValue());
                    break;
                }
                case 4: {
                    myLoc.debugT(m, "Setting last failed logon date of IUserAccount " + userAcc.getLogonUid());
                    userAcc.setLastFailedLogonDate((Date) propValue);
                    break;
                }
                case 5: {
                    myLoc.debugT(m, "Setting successful logon count of IUserAccount " + userAcc.getLogonUid());
                    userAcc.setSuccessfulLogonCounts(((Integer) propValue).intValue());
                    break;
                }
                case 6: {
                    myLoc.debugT(m, "Setting last successful logon date of IUserAccount " + userAcc.getLogonUid());
                    userAcc.setLastSuccessfulLogonDate((Date) propValue);
                    break;
                }
                case 7: {
                    myLoc.debugT(m, "Setting validity period (from) of IUserAccount " + userAcc.getLogonUid());
                    userAcc.setValidFromDate((Date) propValue);
                    break;
                }
                case 8: {
                    myLoc.debugT(m, "Setting validity period (to) of IUserAccount " + userAcc.getLogonUid());
                    userAcc.setValidToDate((Date) propValue);
                    break;
                }
                case 11: {
                    myLoc.debugT(m, "Setting force to change password flag of IUserAccount " + userAcc.getLogonUid());
                    // Only exactly Long.MAX_VALUE clears the change-required flag. Any other Long,
                    // including 0 or a small count, sets it. This mirrors the read side, where a
                    // required change reads as 0 and no change as Long.MAX_VALUE, so a value read
                    // and written back keeps the flag. A null or a non-Long value fails here and
                    // leaves as an unwrapped RuntimeException.
                    if (((Long) propValue).longValue() == Long.MAX_VALUE) {
                        userAcc.setPasswordChangeRequired(false);
                    } else {
                        userAcc.setPasswordChangeRequired(true);
                    }
                    break;
                }
                case 12: {
                    myLoc.debugT(m, "Setting lock status of IUserAccount " + userAcc.getLogonUid());
                    int lock = ((Integer) propValue).intValue();
                    // 0 unlocks, and 1 and 2 lock with that reason. Any other value, such as the
                    // 99 read for another reason, changes nothing here, yet the account is still
                    // saved and committed below.
                    if (lock == 0) {
                        userAcc.setLocked(false, 0);
                    } else {
                        if (lock == 1) {
                            userAcc.setLocked(true, 1);
                        } else if (lock == 2) {
                            userAcc.setLocked(true, 2);
                        }
                    }
                    break;
                }
            }
            ((IPrincipalMaint) userAcc).save();
            ((IPrincipalMaint) userAcc).commit();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0029", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Writes an property value to the user account.
     *
     * @param values
     *         Map with UserProperties as keys, and values to write as value.
     * @exception UserstoreException
     *            which indicates,  that one of the UserProperties can't be written to the  user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public void engineWriteUserProperty(Map values) throws UserstoreException {
        // Writes several properties with one save. Each key is checked for write support when the
        // loop reaches it.
        String m = "engineWriteUserProperty(int, Object)";

        myLoc.entering(m);
        try {
            Iterator it_user_attr = values.keySet().iterator();
            int userProperty = 0;
            Object propValue = null;
            Object key = null;
            myLoc.debugT(m, "Getting mutable IUserAccount object for user: " + uniqueId);
            IUserAccountFactory userAccFactory = UMFactory.getUserAccountFactory();
            IUserAccount user_acc = userAccFactory.getMutableUserAccount(uniqueId);


            // All properties are applied to one mutable account and stored by a single save and
            // commit after the loop. An empty map still saves and commits an unchanged account.
            // When several keys are unsupported, the map's iteration order decides which one is
            // reported.
            while (it_user_attr.hasNext()) {
                key = it_user_attr.next();
                userProperty = ((Integer) key).intValue();
                propValue = values.get(key);
                myLoc.debugT(m, "Checking whether writing is supported on property >" + userProperty + "<");
                // An unsupported key throws from inside the loop, before the save, so none of the
                // changes already applied to user_acc in this call reach the store. Keys must be
                // Integer; any other key type fails the cast with a ClassCastException.
                if (userContext.engineIsUserPropertySupported(userProperty, 2) == false) {
                    UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0017", new Object[] { Integer.toString(userProperty) });
                    LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
                    myLoc.throwing(m, usex);
                    myLoc.exiting();
                    throw usex;
                }
                switch (userProperty) {
                    case 3: {
                        myLoc.debugT(m, "Setting failed logon count of IUserAccount " + user_acc.getLogonUid());
                        user_acc.setFailedLogonAttempts(((Integer) propValue).intValue());
                        break;
                    }
                    case 4: {
                        myLoc.debugT(m, "Setting last failed logon date of IUserAccount " + user_acc.getLogonUid());
                        user_acc.setLastFailedLogonDate((Date) propValue);
                        break;
                    }
                    case 5: {
                        myLoc.debugT(m, "Setting successful logon count of IUserAccount " + user_acc.getLogonUid());
                        user_acc.setSuccessfulLogonCounts(((Integer) propValue).intValue());
                        break;
                    }
                    case 6: {
                        myLoc.debugT(m, "Setting last successful logon date of IUserAccount " + user_acc.getLogonUid());
                        user_acc.setLastSuccessfulLogonDate((Date) propValue);
                        break;
                    }
                    case 7: {
                        myLoc.debugT(m, "Setting validity period (from) of IUserAccount " + user_acc.getLogonUid());
                        user_acc.setValidFromDate((Date) propValue);
                        break;
                    }
                    case 8: {
                        myLoc.debugT(m, "Setting validity period (to) of IUserAccount " + user_acc.getLogonUid());
                        user_acc.setValidToDate((Date) propValue);
                        break;
                    }
                    case 11: {
                        myLoc.debugT(m, "Setting force to change password flag of IUserAccount " + user_acc.getLogonUid());
                        // Same encoding as the single-property write: only Long.MAX_VALUE clears
                        // the flag.
                        if (((Long) propValue).longValue() == Long.MAX_VALUE) {
                            user_acc.setPasswordChangeRequired(false);
                        } else {
                            user_acc.setPasswordChangeRequired(true);
                        }
                        break;
                    }
                    case 12: {
                        myLoc.debugT(m, "Setting lock status of IUserAccount " + user_acc.getLogonUid());
                        int lock = ((Integer) propValue).intValue();
                        // Same lock codes as the single-property write; values other than 0, 1 and
                        // 2 leave the lock unchanged.
                        if (lock == 0) {
                            user_acc.setLocked(false, 0);
                        } else {
                            if (lock == 1) {
                                user_acc.setLocked(true, 1);
                            } else if (lock == 2) {
                                user_acc.setLocked(true, 2);
                            }
                        }
                        break;
                    }
                }
            }
            // after changing all property values now save account
            ((IPrincipalMaint) user_acc).save();
            ((IPrincipalMaint) user_acc).commit();
        } catch (UMException umex) {
            UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0029", new Object[] { uniqueId }, umex);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
            myLoc.throwing(m, usex);
            throw usex;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Checks the given UserProperty against that one stored in the user account.
     *
     * @param userProperty
     *         UserProperty to check.
     * @return Always False, checking of property values is not implemented.
     * @exception UserstoreException
     *            which indicates,  that the UserProperty < userProperty> can't be checked against the user account with unique identifier "uniqueID". May wrap other exceptions.
     */
    public boolean engineCheckUserProperty(int userProperty, Object propValue) throws UserstoreException {
        String m = "engineCheckUserProperty(int, Object)";

        myLoc.entering(m);
        try {
            myLoc.debugT(m, "Checking whether checking is supported on property >" + userProperty + "<");
            // Only the support check has an effect. propValue is never compared, so a supported
            // property always yields false.
            if (userContext.engineIsUserPropertySupported(userProperty, 3) == false) {
                UserstoreException usex = new UserstoreException("com.sap.security.core.server.lib_userstore_0018", new Object[] { Integer.toString(userProperty) });
                LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, m, usex);
                myLoc.throwing(m, usex);
                myLoc.exiting();
                throw usex;
            }
            // the value itself is not compared
            return false;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }

    }

    /**
     * Returns a string representation of the UserInfoSpi object.
     *
     * @return A string representation of the UserInfoSpi object.
     */
    public String toString() {
        // Builds the text with two store lookups, the name and the parent groups, so it can throw
        // like those methods. With groups A and B the result is "User ID:      u1\nParent Groups:
        // A\n               B\n". With no groups, the text ends after "Parent Groups: " and a
        // newline.
        String m = "toString()";

        try {
            String retVal = "User ID:      " + engineGetName();
            retVal += "\nParent Groups: ";
            String pgroup = null;
            Iterator pgroups = engineGetParentGroups();
            while (pgroups.hasNext()) {
                pgroup = (String) pgroups.next();
                retVal += pgroup;
                // The indented separator goes only between groups, so the last group is followed
                // only by the final newline.
                if (pgroups.hasNext()) {
                    retVal += "\n               ";
                }
            }
            retVal += "\n";
            return retVal;
        } catch (RuntimeException rt) {
            myLoc.throwing(m, rt);
            throw rt;
        } finally {
            myLoc.exiting();
        }
    }
}
