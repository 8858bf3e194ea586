package com.sap.security.api;

import com.sap.security.api.ticket.TicketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** Stand-in for the user management API: finds, creates and searches user accounts (copies). */
public interface IUserAccountFactory {

    IUserAccount getUserAccountByLogonId(String logonId) throws UMException;

    /** An account of an existing user, added to the store on commit. */
    IUserAccount newUserAccount(String logonId, String userUniqueId) throws UMException;

    IUserAccount getUserAccount(String uniqueId) throws UMException;

    IUserAccount getUserAccount(String uniqueId, AttributeList attributes) throws UMException;

    /** A copy whose changes reach the store on save and commit. */
    IUserAccount getMutableUserAccount(String uniqueId) throws UMException;

    /** The account holding an equal certificate. */
    IUserAccount getUserAccount(X509Certificate certificate)
            throws UMException, CertificateException, TicketException;

    IUserAccountSearchFilter getUserAccountSearchFilter();

    ISearchResult search(IUserAccountSearchFilter filter) throws UMException;
}
