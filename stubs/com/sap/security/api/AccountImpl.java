package com.sap.security.api;

import java.security.cert.X509Certificate;
import java.util.Date;

/** Stand-in for the user management API: an in-memory user account (password kept as given). */
final class AccountImpl extends PrincipalBase implements IUserAccount {

    final String userId;
    X509Certificate[] certificates = new X509Certificate[0];
    private String password;
    private Date passwordChanged;
    private boolean passwordChangeRequired;
    private boolean locked;
    private int lockReason;
    private int failedLogons;
    private Date lastFailedLogon;
    private int successfulLogons;
    private Date lastSuccessfulLogon;
    private Date validFrom;
    private Date validTo;

    AccountImpl(Store store, String logonId, String userId) {
        super(store, "ACCOUNT", logonId);
        this.userId = userId;
    }

    public String getLogonUid() {
        return name;
    }

    public String getAssignedUserID() {
        return userId;
    }

    public IUser getAssignedUser() throws UMException {
        return (IUser) store.get(store.users, userId);
    }

    public boolean checkPassword(String candidate) {
        return password != null && password.equals(candidate);
    }

    /**
     * Stores the new text without checking it against the security policy, for this overload and
     * for the one with the old password alike, whereas the user management API's setPassword
     * rejects a password that breaks the policy with InvalidPasswordException.
     */
    public void setPassword(String newPassword) {
        password = newPassword;
        passwordChanged = new Date();
    }

    public void setPassword(String oldPassword, String newPassword) throws UMException {
        if (!checkPassword(oldPassword)) {
            throw new InvalidPasswordException("The old password is wrong");
        }
        setPassword(newPassword);
    }

    public Date getLastPasswordChangedDate() {
        return passwordChanged;
    }

    public boolean isPasswordChangeRequired() {
        return passwordChangeRequired;
    }

    public void setPasswordChangeRequired(boolean required) {
        passwordChangeRequired = required;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getLockReason() {
        return lockReason;
    }

    public void setLocked(boolean locked, int reason) {
        this.locked = locked;
        this.lockReason = reason;
    }

    public int getFailedLogonAttempts() {
        return failedLogons;
    }

    public void setFailedLogonAttempts(int count) {
        failedLogons = count;
    }

    public Date getLastFailedLogonDate() {
        return lastFailedLogon;
    }

    public void setLastFailedLogonDate(Date date) {
        lastFailedLogon = date;
    }

    public int getSuccessfulLogonCounts() {
        return successfulLogons;
    }

    public void setSuccessfulLogonCounts(int count) {
        successfulLogons = count;
    }

    public Date getLastSuccessfulLogonDate() {
        return lastSuccessfulLogon;
    }

    public void setLastSuccessfulLogonDate(Date date) {
        lastSuccessfulLogon = date;
    }

    public Date getValidFromDate() {
        return validFrom;
    }

    public void setValidFromDate(Date date) {
        validFrom = date;
    }

    public Date getValidToDate() {
        return validTo;
    }

    public void setValidToDate(Date date) {
        validTo = date;
    }

    public X509Certificate[] getCertificates() {
        return certificates.clone();
    }

    public void setCertificates(X509Certificate[] newCertificates) {
        certificates = newCertificates == null ? new X509Certificate[0] : newCertificates.clone();
    }
}
