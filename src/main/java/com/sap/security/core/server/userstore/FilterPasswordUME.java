/*
 * Adapts the user-management security policy from UMFactory to the user store's password filter
 * interface, reading every check, generated password and restriction from that policy on each
 * call. getRestriction takes a type code that indexes getRestrictionsInfo(). For the case and
 * digit rules its result indexes getUsageInfo(), so those arrays must keep their order.
 * Restrictions are read-only, and serialize/deserialize carry no state.
 */
package com.sap.security.core.server.userstore;

import com.sap.engine.interfaces.security.userstore.spi.FilterPassword;
import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.security.api.InvalidPasswordException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

public class FilterPasswordUME implements FilterPassword {

	/**
	 * Trace location shared by all instances; each method pairs entering with exiting and records
	 * exceptions with throwing before they leave.
	 */
	private static Location myLoc = Location.getLocation(FilterPasswordUME.class);
	/**
	 * Category for the ERROR logs written on an unknown restriction type or a setRestriction call.
	 */
	private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserStoreUME");
	

	/**
	 * Ignores the bytes and returns a fresh instance, which matches serialize() writing an empty
	 * array because the class holds no instance state.
	 */
	public FilterPassword deserialize(byte[] data) throws UserstoreException {
		final String METHOD = "deserialize(byte[])";
		myLoc.entering(METHOD);
		FilterPassword f = new FilterPasswordUME();
		myLoc.exiting();
		return f;
	}
  
        @Override
	public boolean filterPassword(char[] passw) throws UserstoreException {
		final String METHOD = "filterPassword(char[])";
		try {
			myLoc.entering(METHOD);
			// An InvalidPasswordException from the policy counts as a rejected password rather
			// than an error.
			return UMFactory.getSecurityPolicy().isPasswordValid(new String(passw));
		} catch (InvalidPasswordException ivpe) {
			return false;
		} catch (RuntimeException re) {
			myLoc.throwing(METHOD, re);
			throw re;
		} finally {
			myLoc.exiting();
		}
	}

        @Override
	public char[] generatePassword() throws UserstoreException {
		final String METHOD = "generatePassword()";
		try {
			myLoc.entering(METHOD);
			return UMFactory.getSecurityPolicy().generatePassword().toCharArray();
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
				case 3: return UMFactory.getSecurityPolicy().getPasswordMinLength();
				case 2: return UMFactory.getSecurityPolicy().getPasswordMaxLength();
				// Maps the policy's value onto usage indexes: -1 gives 1 (forbidden), 0 gives 0
				// (allowed), positive gives 3 (mandatory), any other negative gives 2 (ignored);
				// for example 2 returns 3.
				case 1: if (UMFactory.getSecurityPolicy().getPasswordAlphaNumericRequired() == -1) return 1;
				if (UMFactory.getSecurityPolicy().getPasswordAlphaNumericRequired() == 0) return 0;
				if (UMFactory.getSecurityPolicy().getPasswordAlphaNumericRequired() > 0) return 3;
				return 2;
				// Spaces usage is reported as allowed whatever the policy says.
				case 4: return 0;
				case 0: if (UMFactory.getSecurityPolicy().getPasswordMixCaseRequired() == -1) return 1;
				if (UMFactory.getSecurityPolicy().getPasswordMixCaseRequired() == 0) return 0;
				if (UMFactory.getSecurityPolicy().getPasswordMixCaseRequired() > 0) return 3;
				return 2;
				default:
					// Unknown types such as 5 are logged at ERROR with the type as the message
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
		// Any attempt to change a restriction is logged and rejected, and value is never read.
		UserstoreException use = new UserstoreException("com.sap.security.core.server.lib_userstore_0012", new Object[0]);
			LoggingHelper.logThrowable(Severity.ERROR, myCat, myLoc, METHOD, use);
		myLoc.throwing(METHOD, use);
		throw use;
	}




}
