package com.sap.engine.interfaces.security.userstore.spi;

/**
 * Stand-in for the server's user store interface: the filter that checks and generates passwords.
 */
public interface FilterPassword {

    FilterPassword deserialize(byte[] data);

    boolean filterPassword(char[] password);

    char[] generatePassword();

    int getRestriction(int type);

    String[] getRestrictionsInfo();

    String[] getUsageInfo();

    byte[] serialize();

    void setRestriction(int type, int value);
}
