package com.sap.security.core.server.userstore;

import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.core.server.secstorefs.SecStoreFS;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/** 
 * 
 * PropertiesParserUME - provides support for the usermanagement within the server
 */
public class PropertiesParserUME {

	/**
	 * The logging location is keyed on the class GroupInfoUME.
	 */
	private static Location myLoc = Location.getLocation(GroupInfoUME.class);
	private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");

	/**
	 * Converts properties into a vector holding users and groups.
	 * The content of a properties file or the secure store is converted into  a
	 * vector holding two Arrays
	 *  @param props - the properties describing users and groups
	 *  @return Vectors holding a String[][] array for the user information and a
	 *                   String[][] array for the group information 
	 */	 
	static Vector parseUsersAndGroups(Properties props) {
		String[] userEntry = null;
		String[] groupEntry = null;
		List tempUsers = new ArrayList();
		List tempGroups = new ArrayList();
		
		// The naming convention of properties is "<unique Id>.<property>=<value>"
		Enumeration enumeration = props.propertyNames();
		String propPrefix = null;
		Set prefixSet = new HashSet();
		String isUser = null;
		
		// Each unique id is handled once, however many properties it has. Output order follows the
		// enumeration order of the Properties table, not the order of lines in a file.
		while (enumeration.hasMoreElements()) {
			propPrefix = (String)enumeration.nextElement();
			
			// only proceed with properties directed at unique ids
			if (propPrefix.indexOf(".") == -1) continue;
			
			// The id is the text before the first dot. For example "u1.name" gives "u1", and
			// "a.b.name" gives "a".
			propPrefix = propPrefix.substring(0,propPrefix.indexOf("."));

			// only proceed with new uniques ID
			if (prefixSet.contains(propPrefix)) continue;
			
			// collect all unique IDs and get the value of flag identifying 
			// user and group properties 
			prefixSet.add(propPrefix);
			// Properties.get reads only the table's own entries, not the defaults that
			// propertyNames also lists. An id whose isUser flag exists only in the defaults is
			// therefore skipped.
			isUser = (String)props.get(propPrefix+".isUser");
			
			// properties not properly defined to identify user or group
			// just ignore the entry
			if (isUser == null) continue;
						
			// User data extracted from properties.
			// Order of attributes in UserEntry:
			// name, password, parent groups, locked flag, no-create flag
			if (isUser.equals("true")) {
				// Missing attributes stay null in the entry array.
				userEntry = new String[5];
				userEntry[0] = (String)props.get(propPrefix+".name");
				userEntry[1] = (String)props.get(propPrefix+".password");
				userEntry[2] = (String)props.get(propPrefix+".parentGroups");
				userEntry[3] = (String)props.get(propPrefix+".isLocked");
				userEntry[4] = (String)props.get(propPrefix+".noCreate");
				
				tempUsers.add(userEntry);
			}
			
			// Group data extracted from properties.
			// Order of attributes in GroupEntry:
			// name, parent groups, no-create flag
			else if (isUser.equals("false")) {
				groupEntry = new String[3];
				groupEntry[0] = (String)props.get(propPrefix+".name");
				groupEntry[1] = (String)props.get(propPrefix+".parentGroups");
				groupEntry[2] = (String)props.get(propPrefix+".noCreate");
				
				tempGroups.add(groupEntry);
			}
		}
		
		// Index 0 always holds the users and index 1 the groups. Both are present even when empty.
		Vector result = new Vector(2);
		// An empty list gives a zero-length array, never null.
		String [][] users = new String[tempUsers.size()][];
		
		for (int i = 0; i < tempUsers.size(); i++) {
			users[i] = (String [])tempUsers.get(i);
		}
		result.addElement(users);

		String [][] groups = new String[tempGroups.size()][];
		
		for (int i = 0; i < tempGroups.size(); i++) {
			groups[i] = (String [])tempGroups.get(i);
		}
		result.addElement(groups);
	
		return result;		
	}

	
	/**
	 * Converts the content of the secure store into users and groups,
	 * returned as a vector holding two Arrays
	 * @return Vectors holding a String[][] array for the user information and a
	 *         String[][] array for the group information 
	 */	 
	static Vector getUsersAndGroups() {
		String method = "getUsersAndGroups()";

		String[] userEntry = null;
		String[] groupEntry = null;
		List tempUsers = new ArrayList();
		List tempGroups = new ArrayList();
		
		// The naming convention of properties is "user/<unique Id>/<property>=<value>"
		String propPrefix = null;
		Set prefixSet = new HashSet();
		String isUser = null;
		Properties props = null;
		
		// read user and group informations from SecStoreFS 
		SecStoreFS secStoreFS = new SecStoreFS();
		try {
			secStoreFS.openExistingStore();
			props = secStoreFS.getStringPairs();
			// Delete all entries which do not belong to users or groups
			Enumeration secStorePropKeys = props.keys();
			while (secStorePropKeys.hasMoreElements()) {
				String key = (String)secStorePropKeys.nextElement();
				// Only keys beginning with "user" are kept, so other secure store content is not
				// parsed as users or groups.
				if (!key.startsWith("user")) {
					props.remove(key);
				}
			}
		}
		catch(Exception e) {
			// Any failure to open or read the store is logged at ERROR and does not
			// propagate to the caller.
			LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, method, e);
		} 		
		
		// continue without entries if the store could not be read
		if (props == null) {
			props = new Properties();
		}
		
		Enumeration enumeration = props.propertyNames();
		
		while (enumeration.hasMoreElements()) {
			propPrefix = (String)enumeration.nextElement();
	
			// Keys have the form "user/<id>/<property>". For "user/u1/name", first is 4, second is
			// 7 and the id is "u1".
			int first = propPrefix.indexOf("/");
			int second = propPrefix.indexOf("/",first+1);
			
			// only proceed with properties directed at unique ids
			// or if property names are misspelled then the first and second
			// slash indexes are equal
			if ((first == -1) || (second == -1) || (first == second)) {
				continue;
			}
			// extract the unique ID
			propPrefix = propPrefix.substring(first+1,second);
			// only proceed with new uniques ID
			if (prefixSet.contains(propPrefix)) continue;
			
			// collect all unique IDs and get the value of flag identifying 
			// user and group properties 
			prefixSet.add(propPrefix);
			// The lookup key is always rebuilt with the literal "user" prefix.
			isUser = (String)props.get("user"+"/"+propPrefix+"/isUser");
			// properties not properly defined to identify user or group
			// just ignore the entry
			if (isUser == null) continue;
						
			// User data extracted from properties.
			// Order of attributes in UserEntry:
			// name, password, groups, locked, roles
			if (isUser.equals("true")) {
				// This layout differs from parseUsersAndGroups: index 4 holds roles, not the
				// no-create flag.
				userEntry = new String[6];
				userEntry[0] = (String)props.get("user"+"/"+propPrefix+"/name");
				userEntry[1] = (String)props.get("user"+"/"+propPrefix+"/password");
				userEntry[2] = (String)props.get("user"+"/"+propPrefix+"/parentGroups");
				userEntry[3] = (String)props.get("user"+"/"+propPrefix+"/isLocked");
				userEntry[4] = (String)props.get("user"+"/"+propPrefix+"/roles");
								
				tempUsers.add(userEntry);
			}			
			// Group data extracted from properties.
			// Order of the attributes in GroupEntry:
			// name, roles
			else if (isUser.equals("false")) {
				// Groups here carry the name at index 0 and roles at index 1, not parent groups.
				groupEntry = new String[3];
				groupEntry[0] = (String)props.get("user"+"/"+propPrefix+"/name");
				groupEntry[1] = (String)props.get("user"+"/"+propPrefix+"/roles");
				
				tempGroups.add(groupEntry);
			}
		}
		
		Vector result = new Vector(2);
		String [][] users = new String[tempUsers.size()][];
		
		for (int i = 0; i < tempUsers.size(); i++) {
			users[i] = (String [])tempUsers.get(i);
		}
		result.addElement(users);

		String [][] groups = new String[tempGroups.size()][];
		
		for (int i = 0; i < tempGroups.size(); i++) {
			groups[i] = (String [])tempGroups.get(i);
		}
		result.addElement(groups);
	
		return result;		
	}
}
