package com.sap.security.core.persistence.datasource.imp;

/**
 * Stand-in for the user management's emergency user switch: only the flag that the user store
 * reads. UMFactory.initialize sets it from its settings.
 */
public class SuperUser {

    /** True while the emergency user is active. */
    public static boolean SUPERUSER_IS_ACTIVE = false;
}
