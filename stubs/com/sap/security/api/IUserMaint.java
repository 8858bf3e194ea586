package com.sap.security.api;

/**
 * Stand-in for the user management API: a new, changeable user.
 */
public interface IUserMaint extends IUser, IPrincipalMaint {

    void setLastName(String lastName);
}
