/*
 * Adapts the engine's user store service interface to the UME user management API. Every operation
 * fetches the factories it needs from UMFactory on each call, does its work there, and turns
 * UMException into UserstoreException with a message key. Creating a user builds an IUser, then an
 * IUserAccount linked to it by the user's unique ID. Lookups return a UserInfoUME bound to this
 * context and the account's unique ID. enginePropertiesChanged reuses engineCreateUser to set up
 * default users from PropertiesParserUME and adds them to roles. Apart from two filter fields, the
 * only shared state is the static trace location and log category.
 */
package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.context.SearchAttribute;
import com.sap.engine.interfaces.security.userstore.context.SearchFilter;
import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.interfaces.security.userstore.listener.UserListener;
import com.sap.engine.interfaces.security.userstore.spi.FilterPassword;
import com.sap.engine.interfaces.security.userstore.spi.FilterUsername;
import com.sap.engine.interfaces.security.userstore.spi.UserContextSpi;
import com.sap.engine.interfaces.security.userstore.spi.UserInfoSpi;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.IPrincipalMaint;
import com.sap.security.api.IPrincipalSearchFilter;
import com.sap.security.api.IRole;
import com.sap.security.api.IRoleFactory;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.IUserAccountFactory;
import com.sap.security.api.IUserAccountSearchFilter;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.IUserMaint;
import com.sap.security.api.NoSuchUserAccountException;
import com.sap.security.api.NoSuchUserException;
import com.sap.security.api.PrincipalNotAccessibleException;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.security.api.ticket.TicketException;
import com.sap.security.core.persistence.datasource.imp.SuperUser;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.Subject;

/**
 * UserContextSpi implementation for UME users.
 */
public class UserContextUME implements UserContextSpi {
  /**
   * @see UserContextSpi#engineCreateUser(String)
   */
  public UserInfoSpi engineCreateUser(String username) throws UserstoreException {
    // Creation goes ahead only when both checks fail: an existing account with this logon ID, or
    // an existing user with this unique name, ends in a UserstoreException.
    final String METHOD ="engineCreateUser(String)";
    try{
      myLoc.entering(METHOD);
      IUserAccountFactory uaf = UMFactory.getUserAccountFactory();
      IUserFactory uf = UMFactory.getUserFactory();
      IUserAccount ua = null;
      IUserMaint u = null;
      try {
        //check if user already exists.
        myLoc.debugT(METHOD, "Searching for IUserAccount " + username);
        // An unknown logon ID may show up either as a thrown NoSuchUserAccountException or as a
        // null return; both let the method continue, and only a non-null account stops it.
        ua = uaf.getUserAccountByLogonId(username);
        if (ua != null) {
          //user exists so throw exception.
          UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0001", new Object[]{username});
          LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
          myLoc.throwing(METHOD, use);
          myLoc.exiting();
          throw use;
        }
      }catch(NoSuchUserAccountException nsae) {
        //if the user was not found don't do anything.
      }

      // The control flow here is inverted: reaching the line after the lookup means a user was
      // found, so the normal path is the NoSuchUserException handler, which does the actual
      // creation.
      try {
        //check if user already exists.
        myLoc.debugT(METHOD, "Searching for IUser " + username);
        uf.getUserByUniqueName(username);
        //if the user was found throw exception.
        UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0002", new Object[]{username});
        LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
        myLoc.throwing(METHOD, use);
        myLoc.exiting();
        throw use;
      }catch(NoSuchUserException nsue) {
        // create the user/account pair
        myLoc.debugT(METHOD, "Create IUser " + username);
        // The user is created and committed first; the account is then created with
        // u.getUniqueID(), which is what links the two records.
        u = uf.newUser(username);

        // the logon name is used as last name of the user.
        u.setLastName(username);

        u.commit();

        myLoc.debugT(METHOD, "Create IUserAccount " + username);
        ua = uaf.newUserAccount(username, u.getUniqueID());

        ((IPrincipalMaint)ua).save();

        ((IPrincipalMaint)ua).commit();

        myLoc.debugT(METHOD, "Creating UserInfo object instance");
        // The returned object is built from this context and the account's unique ID rather than
        // the logon name.
        UserInfoUME ui = new UserInfoUME(this, ua.getUniqueID());
        return ui;
      }
    }catch(UMException ume) {
      // Any UMException from the lookups, creation, save or commit steps is wrapped with key 0003
      // and the logon name as its only argument.
      myCat.errorT(myLoc, "Failed to create new user " + username);
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0003", new Object[]{username}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      myLoc.exiting();
      throw use;
    }catch(RuntimeException rte) {
      // Unchecked exceptions are recorded in the trace and passed on unchanged, without wrapping.
      myLoc.throwing(METHOD, rte);
      throw rte;
    }finally{
      myCat.infoT(myLoc, METHOD, "Created new user {0}", new Object[]{username});
      myLoc.exiting();
    }
  }//engineCreateUser


  /**
   * @see UserContextSpi#engineDeleteUser(String)
   */
  public void engineDeleteUser(String username) throws UserstoreException {
    // Resolves the logon ID to an IUser, then deletes through the user factory by that user's
    // unique ID.
    final String METHOD = "engineDeleteUser(String)";

    try{
      myLoc.entering(METHOD);
      IUserFactory uf = UMFactory.getUserFactory();
      myLoc.debugT(METHOD, "Locate IUser with logonid=" + username);
      // If this lookup throws a UMException, nothing is deleted and the caller gets key 0004 with
      // the logon name.
      IUser u = uf.getUserByLogonID(username);
      String uniqueIdUser = u.getUniqueID();

      //delete the IUser object.
      myLoc.debugT(METHOD, "Delete IUser with with uniqueId=" + uniqueIdUser);
      uf.deleteUser(uniqueIdUser);
    }catch(UMException ume) {
      myCat.errorT(myLoc, "Failed to delete user " + username);
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0004", new Object[]{username}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      myLoc.exiting();
      throw use;
    }catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }finally{
      myCat.infoT(myLoc, METHOD, "Deleted user {0}", new Object[]{username});
      myLoc.exiting();
    }
  }//engineDeleteUser

  /**
   * @see UserContextSpi#engineListUsers()
   */
  public Iterator engineListUsers() throws UserstoreException {
    // Lists every account in two passes: a wildcard search yields unique IDs, and each ID is then
    // loaded on its own to read its logon ID. The result therefore holds logon names, in search
    // order.
    final String METHOD = "engineListUsers()";
    try{
      myLoc.entering(METHOD);
      IUserAccountFactory uaf = UMFactory.getUserAccountFactory();
      Vector result = new Vector();
      IUserAccount ua = null;
      myLoc.debugT(METHOD, "Constructing IUserAccountSearchFilter");
      IUserAccountSearchFilter sf = uaf.getUserAccountSearchFilter();
      // The "*" pattern is the only criterion set on this filter, so nothing else narrows the
      // search.
      sf.setLogonUid("*", 1, false);
      myLoc.debugT(METHOD, "Execute search");
      ISearchResult sr = uaf.search(sf);
      myLoc.debugT(METHOD, "Found " + sr.size() + " results");
      myLoc.debugT(METHOD, "Iterate...");
      int i = 0;

      // The search result serves directly as the iterator. Each element is cast to String and used
      // as an account unique ID for a second lookup, and i counts the entries for the trace line
      // after the loop.
      for(Iterator iter = sr ; iter.hasNext() ; i++) {
        //get AttributeList.
        AttributeList attrlist = new AttributeList();
        attrlist.addAttribute("com.sap.security.core.usermanagement", "j_user");
        ua = uaf.getUserAccount((String) iter.next(), attrlist);

        myLoc.debugT(METHOD, "Add user <" + ua.getLogonUid() + "> to result set.");

        //store logon user name in result iterator object
        result.add(ua.getLogonUid());
      }

      myLoc.debugT(METHOD, "Added " + i + " to result set");
      // The names are copied into the Vector first, so the iterator returned walks a finished list
      // of Strings, not the live search result.
      return result.iterator();
    }catch(UMException ume) {
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0006", new Object[]{}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }catch(PrincipalNotAccessibleException pnaex) {
      // PrincipalNotAccessibleException is given the same key, 0006, as a UMException, so callers
      // see one error for any failed listing.
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0006", new Object[]{}, pnaex);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }finally{
      myLoc.exiting();
    }
  }//engineListUsers

  /**
   * @see UserContextSpi#engineListRootUsers()
   */
  public Iterator engineListRootUsers() throws UserstoreException {
    // Root users are not modelled, so every call yields an empty iterator.
    final String METHOD = "engineListRootUsers()";
    try {
      //not supported, so just return an empty iterator.
      return (new Vector()).iterator();
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//engineListRootUsers

  /**
   * @see UserContextSpi#engineGetUserInfo(String)
   */
  public UserInfoSpi engineGetUserInfo(String username) throws UserstoreException {
    // Looks up the account by logon ID and returns a new UserInfoUME bound to its unique ID.
    // Nothing is cached, so each call builds a fresh info object.
    final String METHOD = "engineGetUserInfo(String)";
    try{
      myLoc.entering(METHOD);
      IUserAccountFactory uaf = UMFactory.getUserAccountFactory();
      IUserAccount ua = null;
      UserInfoSpi ui = null;
      myLoc.debugT(METHOD, "Searching IUserAccount " + username);
      ua = uaf.getUserAccountByLogonId(username);

      myLoc.debugT(METHOD, "Creating UserInfo object instance");
      ui = new UserInfoUME(this, ua.getUniqueID());
      return ui;
    }catch(UMException ume) {
      // An unknown logon ID and any other UM failure both end in key 0005, with the name as its
      // argument.
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] {username}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte ;
    }finally{
      myLoc.exiting();
    }
  }//engineGetUserInfo

  /**
   * @see UserContextSpi#engineGetUserInfo(X509Certificate)
   */
  public UserInfoSpi engineGetUserInfo(X509Certificate certificate) throws UserstoreException {
    // Same flow as the logon-ID lookup, but the account is resolved from the X.509 certificate.
    // All three checked failures map to key 0005 with an empty string where a user name would go,
    // since no name is known here.
    final String METHOD = "engineGetUserInfo(X509Certificate)";
    try{
      myLoc.entering(METHOD);
      IUserAccountFactory uaf = UMFactory.getUserAccountFactory();
      IUserAccount ua = null;
      myLoc.debugT(METHOD, "Searching IUserAccount ");
      ua = uaf.getUserAccount(certificate);

      myLoc.debugT(METHOD, "Creating UserInfo object instance");
      UserInfoSpi ui = new UserInfoUME(this, ua.getUniqueID());
      return ui;
    }catch(UMException ume) {
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] {""}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }catch(CertificateException ce) {
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] {""}, ce);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, ce);
      myLoc.throwing(METHOD, ce);
      throw use;
    }catch(TicketException te) {
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0005", new Object[] {""}, te);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, te);
      myLoc.throwing(METHOD, te);
      throw use;
    }catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }finally{
      myLoc.exiting();
    }
  }//engineGetUserInfo

  /**
   * @see UserContextSpi#engineGetFilterUsername()
   */
  public FilterUsername engineGetFilterUsername() throws UserstoreException {
    final String METHOD = "engineGetFilterUsername()";
    try {
      myLoc.entering(METHOD);
      // Falls back to a new FilterUsernameUME while the field is null. Because the setter stores
      // nothing, each call returns a fresh default unless code in this package sets the field
      // directly.
      return this.filterUsername == null ? new FilterUsernameUME() : this.filterUsername;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//engineGetFilterUsername

  /**
   * @see UserContextSpi#engineSetFilterUsername(FilterUsername filter)
   */
  public void engineSetFilterUsername(FilterUsername filter) throws UserstoreException {
    // The filter argument is ignored and filterUsername is left as it was.
    final String METHOD = "engineSetFilterUsername(FilterUsername)";
    myLoc.entering(METHOD);
    //not supported.
    myLoc.exiting();
  }


  /**
   * @see UserContextSpi#engineGetFilterPassword()
   */
  public FilterPassword engineGetFilterPassword() throws UserstoreException {
    final String METHOD = "engineGetFilterPassword()";
    try {
      myLoc.entering(METHOD);
      // Same fallback as the user name filter: a new FilterPasswordUME is returned on each call
      // while the field is null.
      return this.filterPassword == null ? new FilterPasswordUME() : this.filterPassword;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//engineGetFilterPassword

  /**
   * @see UserContextSpi#engineSetFilterPassword(FilterPassword filter)
   */
  public void engineSetFilterPassword(FilterPassword filter) throws UserstoreException {
    // The filter argument is ignored and filterPassword keeps its value.
    final String METHOD = "engineSetFilterPassword(FilterPassword)";
    myLoc.entering(METHOD);
    //not supported.
    myLoc.exiting();
  }//engineSetFilterPassword

  /**
   * @see UserContextSpi#engineIsUserPropertySupported(int, int)
   */
  public boolean engineIsUserPropertySupported(int propertyId, int operation) throws UserstoreException {
    // Recognised property IDs are 1 to 8 and 10 to 12. IDs 1, 2 and 10 allow only operation 1; the
    // rest allow operations 1 and 2. Any other ID or operation gives false. For example, (3, 2)
    // returns true and (1, 2) returns false.
    final String METHOD = "engineIsUserPropertySupported(int, int)";
    try {
      myLoc.entering(METHOD);
      // property ids and operation codes as defined by the user store SPI
      switch(propertyId) {
        case 1:
          if(operation == 1) {
            return true;
          }
          else {
            return false;
          }
        case 2:
          if(operation == 1) {
            return true;
          }
          else {
            return false;
          }
        case 3:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        case 4:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        case 5:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        case 6:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        case 7:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        case 8:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        // ID 9 has no case of its own and falls through to default, so it is never supported for
        // any operation.
        case 10:
          if(operation == 1) {
            return true;
          }
          else {
            return false;
          }
        case 11:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        case 12:
          if(operation == 1 || operation == 2) {
            return true;
          }
          else {
            return false;
          }
        default:
          return false;
      }
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//engineIsUserPropertySupported

  /**
   * @see UserContextSpi#engineRegisterListener(UserListener, int)
   */
  public void engineRegisterListener(UserListener listener, int userListenerType) throws UserstoreException {
    // Listeners are never accepted: the call always ends in a UserstoreException with key 0011,
    // whatever listener or type is passed.
    final String METHOD = "engineRegisterListener(UserListener, int)";
    try {
      myLoc.entering(METHOD);
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0011", new Object[] {});
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//engineRegisterListener

  /**
   * @see UserContextSpi#engineUnregisterListener(UserListener)
   */
  public void engineUnregisterListener(UserListener listener) throws UserstoreException {
    // Uses the same key 0011 as registration; since no listener is ever kept, there is nothing to
    // remove.
    final String METHOD = "engineUnregisterListener(UserListener)";
    try {
      myLoc.entering(METHOD);
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0011", new Object[] {});
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  } // engineUnregisterListener

  /**
   * @see UserContextSpi#engineIsSubjectRetrievalSupported()
   */
  public boolean engineIsSubjectRetrievalSupported() throws UserstoreException {
    // Returns true unconditionally, so callers may always go on to engineFillSubject.
    final String METHOD = "engineIsSubjectRetrievalSupported()";

    myLoc.entering(METHOD);
    myLoc.exiting();
    return true;
  } // engineIsSubjectRetrievalSupported

  /**
   * @see UserContextSpi#engineFillSubject(UserInfoSpi, Subject)
   */
  public long engineFillSubject(UserInfoSpi userinfo, Subject subject) throws UserstoreException {
    // Adds the principal of the given user info to the subject and returns Long.MAX_VALUE, the
    // same value for every user.
    final String METHOD = "engineFillSubject(UserInfoSpi, Subject)";
    try {
      myLoc.entering(METHOD);
      // The subject must be non-null and not read-only. Adding to the principal set of a read-only
      // Subject throws IllegalStateException, which is traced and rethrown.
      subject.getPrincipals().add(userinfo.engineGetPrincipal());
      myLoc.exiting();
      return Long.MAX_VALUE;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally {
      myLoc.exiting();
    }
  }//engineFillSubject

  /**
   * @see UserContextSpi#engineEmptySubject(Subject)
   */
  public void engineEmptySubject(Subject subject) throws UserstoreException {
    // Removes only principals that are instances of the engine's Principal class; principals of
    // any other type stay in the subject.
    final String METHOD = "engineEmptySubject(Subject)";
    try {
      myLoc.entering(METHOD);
      // getPrincipals(Class) hands out a copy, so the removal walks the subject's own set.
      Iterator it = subject.getPrincipals().iterator();
      while(it.hasNext()) {
        if(it.next() instanceof com.sap.engine.lib.security.Principal) {
          it.remove();
        }
      }
    }
    catch(RuntimeException rte) {
      // Unlike the other methods, the exception is only traced here and not rethrown, so a
      // read-only subject makes the call return normally with its principals unchanged.
      myLoc.throwing(METHOD, rte);
    }
    finally{
      myLoc.exiting();
    }
  }//engineEmptySubject

  /**
   * @see UserContextSpi#enginePropertiesChanged(Properties)
   */
  public void enginePropertiesChanged(Properties properties) throws UserstoreException {
    // Ignores the properties argument and reads the default user list from PropertiesParserUME
    // instead. Element 0 of the returned vector is a String[][] with one row per user: column 0 is
    // the logon ID, 1 the password, 3 a lock flag and 4 a comma-separated role list. Column 2 is
    // not read here.
    final String METHOD = "enginePropertiesChanged(Properties)";
    try {
      myLoc.entering(METHOD);
      //if the UME is not yet initialized throw security exception.
      if(!UMFactory.isInitialized()) {
        UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0080", new Object[]{});
        LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
        myLoc.throwing(METHOD, use);
        throw use;
      }

      IUserAccountFactory uaf = UMFactory.getUserAccountFactory();
      IUserFactory uf = UMFactory.getUserFactory();
      IRoleFactory rf = UMFactory.getRoleFactory();
      Vector usersAndGroups = PropertiesParserUME.getUsersAndGroups();

      String[][] users = (String[][])usersAndGroups.elementAt(0);
      myLoc.debugT(METHOD, "Creating missing default users");
      for(int i = 0; i < users.length; i++) {

        try {
          // Existence is tested by logon ID through the user factory. Only a
          // NoSuchUserAccountException leads to creation; any other UMException aborts the whole
          // loop.
          uf.getUserByLogonID(users[i][0]);
          //if user is found do not change it!
          myLoc.debugT(METHOD, "User "+users[i][0]+"already exists");
        }
        catch (NoSuchUserAccountException nsae) {
          // Creation goes through engineCreateUser, so the same duplicate checks and user/account
          // pairing apply. A failure there leaves the loop, and later default users are not
          // processed.
          UserInfoSpi userInfo = engineCreateUser(users[i][0]);
          myLoc.debugT(METHOD, "User "+users[i][0]+" created");
          userInfo.engineSetPassword(users[i][1].toCharArray());
          myLoc.debugT(METHOD, "Password for user "+users[i][0]+" set");
          // Property 11 receives Long.MAX_VALUE, which the trace line below reports as marking the
          // password productive.
          userInfo.engineWriteUserProperty(11, new Long(Long.MAX_VALUE));
          myLoc.debugT(METHOD, "Password for user "+users[i][0]+" marked productive");
          // Only the text "true", in any letter case, locks the user by writing 2 to property 12.
          // Boolean.valueOf gives false for any other text, including null.
          if (Boolean.valueOf(users[i][3]).booleanValue() == true) {
            userInfo.engineWriteUserProperty(12, new Integer(2));
            myLoc.debugT(METHOD, "User "+users[i][0]+" locked");
          }
        }

        //add user to specified roles.
        StringTokenizer roles = new StringTokenizer(users[i][4], ",");
        // Role names are trimmed and empty tokens are skipped, so "a, ,b" yields roles "a" and
        // "b". An empty column gives no tokens and leaves roles unchanged.
        String roleName = null;
        while(roles.hasMoreTokens()) {
          roleName = roles.nextToken().trim();
          IRole role = rf.getRoleByUniqueName(roleName);
          // The user is looked up again for every role, so an existing user and a user just
          // created are handled the same way.
          IUser user = uf.getUserByLogonID(users[i][0]);

          // Adding the user only when isUserMember returns false means a repeated run on the same
          // list does not try to add a membership that already exists.
          if(!role.isUserMember(user.getUniqueID(), false)) {
            rf.addUserToRole(user.getUniqueID(), role.getUniqueID());
            myLoc.debugT(METHOD, "User "+users[i][0]+" added to UME role" + roleName);
          }
          else {
            myLoc.debugT(METHOD, "User "+users[i][0]+" is already in UME role" + roleName);
          }
        }
      }
      myLoc.debugT(METHOD, "Finished creation of missing default users");
    }
    catch(UMException ume) {
      // UM failures from the lookups or role changes all report key 0008 with no arguments,
      // whichever user was being processed.
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0008", new Object[]{}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//enginePropertiesChanged

  /**
   * @see UserContextSpi#engineGetLockAfterInvalidAttempts()
   */
  public int engineGetLockAfterInvalidAttempts() {
    final String METHOD = "engineGetLockAfterInvalidAttempts()";
    try {
      myLoc.entering(METHOD);
      // getNumber is given 3 as its default, which is the result when this UME property is not
      // set.
      return UMFactory.getProperties().getNumber("ume.logon.security_policy.lock_after_invalid_attempts", 3);
    }
    catch (RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally {
      myLoc.exiting();
    }
  }//engineGetLockAfterInvalidAttempts

  /**
   * @see UserContextSpi#engineSearchUsers(SearchFilter)
   */
  public SearchResult engineSearchUsers(SearchFilter searchfilter) throws SecurityException{
    // Translates the SPI filter into a UME account filter. Only the attributes "user.name" and
    // "user.locked" are mapped; any other attribute name is skipped without an error.
    final String METHOD = "engineSearchUsers(SearchFilter)";
    try {
      myLoc.entering(METHOD);

      //create a user account factory
      IUserAccountFactory uaf = UMFactory.getUserAccountFactory();
      myLoc.debugT(METHOD, "Constructing IUserAccountSearchFilter");

      //get search filter from the UME
      IUserAccountSearchFilter sf = uaf.getUserAccountSearchFilter();

      //fill the filter according to the given search filter.
      Iterator search_attributes = searchfilter.getSearchAttributes();
      SearchAttribute search_attribute = null;

      while (search_attributes.hasNext()) {
        search_attribute = (SearchAttribute) search_attributes.next();

        if(search_attribute.getAttributeName().equals("user.name")) {
          // The SPI operator code is passed straight through, so its numbering has to match what
          // setLogonUid expects.
          sf.setLogonUid((String) search_attribute.getAttributeValue(), search_attribute.getOperator(), false);
        }
        else if(search_attribute.getAttributeName().equals("user.locked")) {
          // The value must be a String, or the cast throws ClassCastException. "true" in any
          // letter case becomes Boolean.TRUE, and any other text becomes Boolean.FALSE.
          sf.setLocked(Boolean.valueOf((String)search_attribute.getAttributeValue()));
        }
      }//while

      //set the maximum result set size
      if(searchfilter.getMaxSearchResultSize() > 0) {
        ((IPrincipalSearchFilter)sf).setMaxSearchResultSize(searchfilter.getMaxSearchResultSize());
      }

      //perform the search
      myLoc.debugT(METHOD, "Execute search");
      // A maximum of zero or less is not applied above, so in that case the search runs with the
      // UME filter's own default limit.
      ISearchResult sr = uaf.search(sf);
      myLoc.debugT(METHOD, "Creating iterator with results");

      //create an iterator over the result set of the search.
      return new UserSearchResultUME(sr);
    }
    catch(UMException ume) {
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0006", new Object[]{}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
      throw use;
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally {
      myLoc.exiting();
    }
  }


  /**
   * @see UserContextSpi#engineIsInEmergencyMode()
   */
  public boolean engineIsInEmergencyMode() {
    final String METHOD = "engineIsInEmergencyMode()";
    try {
      myLoc.entering(METHOD);
      // The answer comes from a static SuperUser flag, so it reflects global state rather than
      // anything held by this context.
      return SuperUser.SUPERUSER_IS_ACTIVE;
    }
    catch (RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally {
      myLoc.exiting();
    }
  }//engineIsInEmergencyMode

  /**
   * @see UserContextSpi#engineIsEmergencyUser(String)
   */
  public boolean engineIsEmergencyUser(String username) {
    final String METHOD = "engineIsEmergencyUser(String)";
    try {
      myLoc.entering(METHOD);
      // Matching ignores case, so "sap*" also counts. A null name throws NullPointerException,
      // which is traced and rethrown.
      return username.equalsIgnoreCase("SAP*");
    }
    catch (RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally {
      myLoc.exiting();
    }
  }//engineIsEmergencyUser

  /**
   * @see UserContextSpi#engineGetEmergencyUserName()
   */
  public String engineGetEmergencyUserName() {
    final String METHOD = "engineGetEmergencyUserName()";
    try {
      myLoc.entering(METHOD);
      // Returns the same literal that engineIsEmergencyUser compares against, so the two methods
      // stay consistent.
      return "SAP*";
    }
    catch (RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally {
      myLoc.exiting();
    }
  }//engineGetEmergencyUserName

  public String engineGetAnonymousUserName() {
    final String METHOD = "engineGetAnonymousUserName()";
    try {
    	myLoc.entering(METHOD);
    	// The guest property holds a comma-separated list, and only its first entry is returned;
    	// for "guest,anon" the result is "guest".
    	String guestUserString = UMFactory.getProperties().get("ume.login.guest_user.uniqueids");

      if ((guestUserString == null)
         || (guestUserString.equals(""))) {
        // Since this method declares no checked exceptions, UserstoreException must be unchecked
        // for this throw to compile. The same holds in engineSearchUsers.
        UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0034", new Object[]{});
        LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
        myLoc.throwing(METHOD, use);
        throw use;
      }
    
      StringTokenizer userList = new StringTokenizer(guestUserString, ",");
    	// A value made only of commas, such as ",", passes the empty check above, but nextToken
    	// then throws NoSuchElementException, which is traced and rethrown.
    	String anonymousUserName = userList.nextToken();
    	return anonymousUserName;
    }
    catch (RuntimeException rte) {
    	myLoc.throwing(METHOD, rte);
    	throw rte;
    }
    finally {
    	myLoc.exiting();
    }
  } 
  
  /**
   * @see UserContextSpi#engineGetSearchFilter()
   */
  public SearchFilter engineGetSearchFilter() {
    final String METHOD ="engineGetSearchFilter()";
    try {
      myLoc.entering(METHOD);
      // Each call gets its own filter instance, so no filter is shared between searches.
      return new SearchFilterUME();
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    finally{
      myLoc.exiting();
    }
  }//engineGetSearchFilter

  /**
   * @see UserContextSpi#engineRefresh(String)
   */
  public void engineRefresh(String logonname) {
    // Invalidates only the user factory's cache entry for this logon ID; no account cache is
    // touched here.
    final String METHOD = "engineRefresh()";
    try {
      myLoc.entering(METHOD);
      IUserFactory userFactory = UMFactory.getUserFactory();
      userFactory.invalidateCacheEntryByLogonId(logonname);
    }
    catch(RuntimeException rte) {
      myLoc.throwing(METHOD, rte);
      throw rte;
    }
    catch(UMException ume) {
      // the failure is only logged
      UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0025", new Object[] {logonname}, ume);
      LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
      myLoc.throwing(METHOD, use);
    }
    finally{
      myLoc.exiting();
    }
  }//engineRefresh

  /**
   * Package-private and null unless set elsewhere in the package. The SPI setter does not assign
   * it, and the getter substitutes a new default while it is null.
   */
  FilterPassword filterPassword = null;

  FilterUsername filterUsername = null;
  /**
   * Static trace location shared by all instances for entering, exiting, throwing and debug
   * output.
   */
  private static Location myLoc = Location.getLocation(UserContextUME.class);
  /**
   * Static log category under the system security area; errors and the create and delete info
   * messages are written here.
   */
  private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");
  private static final String UME_ADMIN_ROLE_NAME = "Administrator";

}//class
