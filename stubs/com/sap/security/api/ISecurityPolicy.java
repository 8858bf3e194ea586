package com.sap.security.api;

/**
 * Stand-in for the user management API: password and logon ID rules. A "required" value of -1
 * forbids, n &gt; 0 demands at least n.
 */
public interface ISecurityPolicy {

    /** True, or the exception naming the broken rule. */
    boolean isPasswordValid(String password) throws InvalidPasswordException;

    /** A random valid password. */
    String generatePassword();

    int getPasswordMinLength();

    int getPasswordMaxLength();

    int getPasswordAlphaNumericRequired();

    int getPasswordMixCaseRequired();

    /** True, or the exception naming the broken rule. */
    boolean isLogonIdValid(String logonId) throws UMException;

    /** A random valid logon ID that no account has. */
    String generateLogonId() throws UMException;

    int getLogonIdMinLength();

    int getLogonIdMaxLength();

    int getLogonIdLowerCaseRequired();
}
