/*
 * Adapts the user-management security policy from UMFactory to the user store's username filter
 * interface, so validation, generated logon IDs and restrictions all come from that policy.
 * getRestriction takes an index into getRestrictionsInfo(). For the case and digit rules its
 * result is an index into getUsageInfo(). Restrictions cannot be changed, and the serialized form
 * is empty.
 */
package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.spi.FilterUsername;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

public class FilterUsernameUME implements FilterUsername {
	
	/**
	 * Trace location shared by all instances, used for entry, exit and exception records.
	 */
	private static Location myLoc = Location.getLocation(FilterUsernameUME.class);
	/**
	 * Category for ERROR logs on failed generation, unknown restriction types and set attempts.
	 */
	private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");
	

	/**
	 * Returns a new instance without reading data, since serialize() stores nothing.
	 */
	public FilterUsername deserialize(byte[] data) throws UserstoreException {
		final String METHOD = "deserialize(byte[])";
		myLoc.entering(METHOD);
		FilterUsername f = new FilterUsernameUME();
		myLoc.exiting();
		return f;
	}
  
        @Override
	public boolean filterUsername(String name) throws UserstoreException {
		final String METHOD = "filterUsername(String)";
		try {
			myLoc.entering(METHOD);
			// A UMException means the logon ID is rejected, so false is returned. A null name
			// makes the String constructor throw NullPointerException, which is traced and
			// rethrown.
			return UMFactory.getSecurityPolicy().isLogonIdValid(new String(name));
		} catch (UMException umex) {
			return false;
		} catch (RuntimeException re) {
			myLoc.throwing(METHOD, re);
			throw re;
		} finally {
			myLoc.exiting();
		}
	}

        @Override
	public String generateUsername() throws UserstoreException {
		final String METHOD = "generateUsername()";
		try {
			myLoc.entering(METHOD);
			return UMFactory.getSecurityPolicy().generateLogonId();
		} catch (UMException umx) {
			// The policy's UMException is replaced by a UserstoreException with no arguments and
			// logged at ERROR; the original exception is not attached.
			UserstoreException ex = new UserstoreException("com.sap.security.core.server.lib_userstore_0024", new Object[0]);
			LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, ex);
			myLoc.throwing(METHOD, ex);
			throw ex;
		} catch (RuntimeException re) {
			myLoc.throwing(METHOD, re);
			throw re;
		} finally {
			myLoc.exiting();
		}
	}

        @Override
	public int getRestriction(int type) throws UserstoreException {
		final String METHOD = "getRestriction(int)";
		try {
			myLoc.entering(METHOD);
			// type indexes getRestrictionsInfo(); usage results index getUsageInfo()
			switch(type) {
				case 3: return UMFactory.getSecurityPolicy().getLogonIdMinLength();
				case 2: return UMFactory.getSecurityPolicy().getLogonIdMaxLength();
				case 4: return 0;
				// Lowercase rule: -1 maps to forbidden (1), 0 to allowed (0), positive to
				// mandatory (3), and other negatives to ignored (2). For example -3 returns 2.
				case 0: if (UMFactory.getSecurityPolicy().getLogonIdLowerCaseRequired() == -1) return 1;
				if (UMFactory.getSecurityPolicy().getLogonIdLowerCaseRequired() == 0) return 0;
				if (UMFactory.getSecurityPolicy().getLogonIdLowerCaseRequired() > 0) return 3;
				return 2;
				// Digits usage is always reported as ignored, and spaces usage (case 4) as
				// allowed.
				case 1: return 2;
				default:
					// Any type outside 0 to 4 is logged at ERROR with the type as the message
					// argument, then thrown.
					UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0069", new Object[]{Integer.toString(type)});
						LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
					myLoc.throwing(METHOD, use);
					throw use;
			}
		} catch (RuntimeException re) {
			myLoc.throwing(METHOD, re);
			throw re;
		} finally {
			myLoc.exiting();
		}
	}

        @Override
	public String[] getRestrictionsInfo() throws UserstoreException {
		final String METHOD = "getRestrictionsInfo()";
		myLoc.entering(METHOD);
		myLoc.exiting();
		// Uses the same five labels, in the same order, as the password filter, so type codes
		// match between the two filters.
		return new String[]{"Case sensitivity", "Digits usage", "Maximun password length", "Minimum password length", "Spaces usage"};
	}

        @Override
	public String[] getUsageInfo() throws UserstoreException {
		final String METHOD = "getUsageInfo()";
		myLoc.entering(METHOD);
		myLoc.exiting();
		return new String[]{"allowed", "forbidden", "ignored", "mandatory"};
	}

        @Override
	public byte[] serialize() throws UserstoreException {
		final String METHOD = "serialize()";
		myLoc.entering(METHOD);
		myLoc.exiting();
		return new byte[0];
	}

        @Override
	public void setRestriction(int type, int value) throws UserstoreException {
		final String METHOD = "setRestriction(int, int)";
		myLoc.entering(METHOD);
		// Every call fails here; type and value are ignored.
		UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0013", new Object[0]);
			LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
		myLoc.throwing(METHOD, use);
		throw use;
	}


}
