package com.sap.security.api;

/** Stand-in for the user management API: changes reach the store on save() then commit(). */
public interface IPrincipalMaint extends IPrincipal {

    /** Stages the current state. */
    void save() throws UMException;

    /** Writes the staged state; a new principal is added even when not saved. */
    void commit() throws UMException;
}
