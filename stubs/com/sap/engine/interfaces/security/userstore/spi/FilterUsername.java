package com.sap.engine.interfaces.security.userstore.spi;

/**
 * Stand-in for the server's user store interface: the filter that checks and generates logon IDs.
 */
public interface FilterUsername {

    FilterUsername deserialize(byte[] data);

    boolean filterUsername(String name);

    String generateUsername();

    int getRestriction(int type);

    String[] getRestrictionsInfo();

    String[] getUsageInfo();

    byte[] serialize();

    void setRestriction(int type, int value);
}
