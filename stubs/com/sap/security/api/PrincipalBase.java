package com.sap.security.api;

import java.util.Date;

/**
 * Stand-in for the user management API: the base of the in-memory principals. The store keeps
 * one object per principal and hands out copies; save() stages a copy, commit() stores it.
 */
abstract class PrincipalBase implements IPrincipalMaint, Cloneable {

    final Store store;
    final String id;
    /** Unique name, or logon ID of an account; fixed at creation. */
    final String name;
    final Date created;
    Date modified;
    private boolean isNew = true;
    private PrincipalBase staged;

    /** A new principal of the given kind ("USER", "ACCOUNT", ...), not yet stored. */
    PrincipalBase(Store store, String kind, String name) {
        this.store = store;
        this.id = store.nextId(kind);
        this.name = name;
        this.created = new Date();
        this.modified = created;
    }

    /** A detached copy (fields are replaced, never changed in place, so a shallow one). */
    PrincipalBase copy() {
        try {
            PrincipalBase copy = (PrincipalBase) clone();
            copy.isNew = false;
            copy.staged = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getUniqueID() {
        return id;
    }

    public Date created() {
        return created;
    }

    public Date lastModified() {
        return modified;
    }

    public void save() {
        staged = copy();
    }

    public void commit() throws UMException {
        PrincipalBase written = staged != null ? staged : isNew ? copy() : null;
        if (written != null) {
            store.commit(written, isNew);
            modified = written.modified;
            isNew = false;
            staged = null;
        }
    }
}
