package com.sap.security.api;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

/** Stand-in for the user management API: a user account. Handed-out ones are IPrincipalMaints. */
public interface IUserAccount extends IPrincipal {

    String getLogonUid();

    String getAssignedUserID();

    IUser getAssignedUser() throws UMException;

    boolean checkPassword(String password);

    /** Sets the password (no policy check) and its last-changed date. */
    void setPassword(String password) throws UMException;

    /** Like setPassword(String), after refusing a wrong old password. */
    void setPassword(String oldPassword, String newPassword) throws UMException;

    Date getLastPasswordChangedDate();

    boolean isPasswordChangeRequired();

    void setPasswordChangeRequired(boolean required);

    boolean isLocked();

    int getLockReason();

    void setLocked(boolean locked, int reason);

    int getFailedLogonAttempts();

    void setFailedLogonAttempts(int count);

    Date getLastFailedLogonDate();

    void setLastFailedLogonDate(Date date);

    int getSuccessfulLogonCounts();

    void setSuccessfulLogonCounts(int count);

    Date getLastSuccessfulLogonDate();

    void setLastSuccessfulLogonDate(Date date);

    Date getValidFromDate();

    void setValidFromDate(Date date);

    Date getValidToDate();

    void setValidToDate(Date date);

    /** Empty when none were set. */
    X509Certificate[] getCertificates() throws CertificateException;

    void setCertificates(X509Certificate[] certificates) throws CertificateException;
}
