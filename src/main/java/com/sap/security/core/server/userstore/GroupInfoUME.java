package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.spi.GroupContextSpi;
import com.sap.engine.interfaces.security.userstore.spi.GroupInfoSpi;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.AttributeList;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.PrincipalIterator;
import com.sap.security.api.PrincipalNotAccessibleException;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.Iterator;
import java.util.Vector;

/**
 * UM Userstore GroupInfo implementation.<br>
 * This class implements the <code>GroupInfoSpi</code> which provides
 * information about a <code>Group</code> of the UME.
 */
public class GroupInfoUME implements GroupInfoSpi {
    private GroupContextSpi groupContext = null;
    private String uniqueId = null;

    private static Location myLoc = Location.getLocation(GroupInfoUME.class);
    private static Category myCat =
        Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");

    /**
     * @param    groupContext The context for this GroupInfo
     * @param    uniqueId The unique ID of the group
     */
    GroupInfoUME(GroupContextSpi groupContext, String uniqueId) {
        // The constructor only stores its arguments and does no store access, so an unknown
        // uniqueId first shows up in the engine methods.
        String method = "GroupInfoUME(GroupContextUME,String)";
        try {
            this.groupContext = groupContext;
            this.uniqueId = uniqueId;
        } catch (RuntimeException rte) {
            myLoc.throwing(method, rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Get the name of the group.
     * @return groupId The name of the group.
     * @throws UserstoreException
     */
    public String engineGetName() throws UserstoreException {
        String method = "engineGetName()";
        try {
            myLoc.entering(method);
            IGroupFactory umGroupFactory = UMFactory.getGroupFactory();
            AttributeList attributeList = new AttributeList();
            // Only the uniquename attribute is requested, as getUniqueName is the one value read.
            attributeList.addAttribute("com.sap.security.core.usermanagement", "uniquename");
            IGroup g = umGroupFactory.getGroup(uniqueId, attributeList);
            return g.getUniqueName();
        } catch (UMException umEx) {
            UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0053", new Object[] {uniqueId}, umEx);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, userstoreEx);
            myLoc.throwing(method, userstoreEx);
            throw userstoreEx;
        } catch (PrincipalNotAccessibleException pnaEx) {
            UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0053", new Object[] {uniqueId}, pnaEx);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, userstoreEx);
            myLoc.throwing(method, userstoreEx);
            throw userstoreEx;
        } catch (RuntimeException rte) {
            myLoc.throwing(method, rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Gets the parent groups of this group.
     * @return Iterator Iterator of Strings with parent group names
     * @throws UserstoreException
     */
    public Iterator engineGetParentGroups() throws UserstoreException {
        String method = "engineGetParentGroups()";
        try {
            myLoc.entering(method);
            Vector groupVector = new Vector();
            IGroupFactory umGroupFactory = UMFactory.getGroupFactory();
            // A UMException from this lookup fails the whole call with message 0061 before any
            // parent is read.
            umGroupFactory.getGroup(uniqueId);

            myLoc.debugT(method, "Getting parent groups of IGroup: " + uniqueId);
            String[] parentGroupIds = umGroupFactory.getParentGroups(uniqueId, false);

            for (int i = 0; i < parentGroupIds.length; i++) {
                // A parent that cannot be read is logged at INFO and skipped, so the
                // result may hold fewer names than parentGroupIds and one bad entry does not fail
                // the call. An empty array gives an empty iterator.
                try {
                    String id = parentGroupIds[i];
                    IGroup parGroup = umGroupFactory.getGroup(id);
                    groupVector.add(parGroup.getUniqueName());
                } catch (UMException umEx) {
                    UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0028", new Object[] {parentGroupIds[i]}, umEx);
                    LoggingHelper.logThrowable(Severity.INFO, myCat, myLoc, method, userstoreEx);
                }
            }
            // The iterator yields unique names, not the unique IDs held in uniqueId.
            return groupVector.iterator();
        } catch (UMException umEx) {
            UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0061", new Object[] {uniqueId}, umEx);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, userstoreEx);
            myLoc.throwing(method, userstoreEx);
            throw userstoreEx;
        } catch (RuntimeException rte) {
            myLoc.throwing(method, rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Gets the child groups of this group.
     * @return Iterator Iterator of Strings with child group names
     * @throws UserstoreException
     */
    public Iterator engineGetChildGroups() throws UserstoreException {
        String method = "engineGetChildGroups()";
        try {
            myLoc.entering(method);
            Vector groupVector = new Vector();
            IGroupFactory umGroupFactory = UMFactory.getGroupFactory();
            // A UMException from this lookup fails the whole call with message 0060 before any
            // child is read.
            umGroupFactory.getGroup(uniqueId);

            myLoc.debugT(method, "Getting child groups of IGroup: " + uniqueId);
            String[] childGroupIds = umGroupFactory.getChildGroups(uniqueId, false);
            for (int i = 0; i < childGroupIds.length; i++) {
                // A child that cannot be read is logged at INFO and skipped, so the result
                // may hold fewer names than childGroupIds and one bad entry does not fail the
                // call.
                try {
                    String id = childGroupIds[i];
                    IGroup childGroup = umGroupFactory.getGroup(id);
                    groupVector.add(childGroup.getUniqueName());
                } catch (UMException umEx) {
                    UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0028", new Object[] {childGroupIds[i]}, umEx);
                    LoggingHelper.logThrowable(Severity.INFO, myCat, myLoc, method, userstoreEx);
                }
            }
            return groupVector.iterator();
        } catch (UMException umEx) {
            UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0060", new Object[] {uniqueId}, umEx);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, userstoreEx);
            myLoc.throwing(method, userstoreEx);
            throw userstoreEx;
        } catch (RuntimeException rte) {
            myLoc.throwing(method, rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Gets the users which belong to this group.
     * @return UsersOfGroupResult Containing the users which belong to this group
     * @throws UserstoreException
     */
    public Iterator engineGetUsersInGroup() throws UserstoreException {
        String method = "engineGetUsersInGroup()";
        try {
            myLoc.entering(method);
            IGroupFactory umGroupFactory = UMFactory.getGroupFactory();
            IGroup umGroup = umGroupFactory.getGroup(uniqueId);

            myLoc.debugT(method, "Getting user members of IGroup: " + uniqueId);
            // The returned object wraps eIter, so errors while reading the members come up in the
            // caller, outside this try.
            Iterator eIter = new PrincipalIterator(umGroup.getUserMembers(false), PrincipalIterator.ITERATOR_TYPE_UNIQUEIDS_NOT_CHECKED);

            return new UsersOfGroupResultUME(eIter);
        } catch (UMException umEx) {
            UserstoreException userstoreEx = new UserstoreException("com.sap.security.core.server.lib_userstore_0063", new Object[] {uniqueId}, umEx);
            LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, userstoreEx);
            myLoc.throwing(method, userstoreEx);
            throw userstoreEx;
        } catch (RuntimeException rte) {
            myLoc.throwing(method, rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }

    /**
     * Builds a string representation of the group info.
     * @return info The string representation of the group info
     */
    public String toString(){
        String method = "toString()";
        try {
            myLoc.entering(method);
            // Each engine call below goes to the store. toString declares no checked exceptions,
            // so a UserstoreException from them leaves through the RuntimeException handler.
            String info = "Group ID:      " + engineGetName();
            // Get and print engineGetUsersInGroup()
            info += "\n" + "Users:         ";
            Iterator users = engineGetUsersInGroup();
            while (users.hasNext()) {
                String name = (String) users.next();
                info += name;
                // The separator goes only between entries. Continuation lines are indented 15
                // spaces to line up with the values after the labels, e.g. "Users:" plus 9 spaces
                // is 15 characters.
                if (users.hasNext()) {
                    info += "\n               ";
                }
            }
            // Get and print engineGetChildGroups()
            info += "\n" + "Child Groups:  ";
            Iterator childGroups = engineGetChildGroups();
            while (childGroups.hasNext()) {
                String name = (String) childGroups.next();
                info += name;
                if (childGroups.hasNext()) {
                    info += "\n               ";
                }
            }
            // Get and print engineGetParentGroups()
            info += "\n" + "Parent Groups: ";
            Iterator parentGroups = engineGetParentGroups();
            while (parentGroups.hasNext()) {
                String name = (String) parentGroups.next();
                info += name;
                if (parentGroups.hasNext()) {
                    info += "\n               ";
                }
            }
            info += "\n";
            return info;
        } catch (RuntimeException rte) {
            myLoc.throwing(method, rte);
            throw rte;
        } finally {
            myLoc.exiting();
        }
    }
}
