package com.sap.engine.interfaces.security.userstore.spi;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the server's user store interface: how the server calls a provider's information on one user.
 */
public interface UserInfoSpi {

    Principal engineGetPrincipal();

    String engineGetName();

    X509Certificate[] engineGetCertificates();

    boolean engineCheckPassword(char[] password);

    Iterator engineGetParentGroups();

    Object engineReadUserProperty(int userProperty);

    void engineSetCertificates(X509Certificate[] newCerts);

    void engineSetPassword(char[] newPassword);

    void engineSetPassword(char[] oldPassword, char[] newPassword);

    void engineWriteUserProperty(int userProperty, Object propValue);

    void engineWriteUserProperty(Map values);

    boolean engineCheckUserProperty(int userProperty, Object propValue);
}
