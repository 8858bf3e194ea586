package com.sap.engine.interfaces.security.userstore.spi;

import com.sap.engine.interfaces.security.userstore.context.SearchFilter;
import com.sap.engine.interfaces.security.userstore.context.SearchResult;
import com.sap.engine.interfaces.security.userstore.listener.UserListener;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Properties;
import javax.security.auth.Subject;

/**
 * Stand-in for the server's user store interface: how the server calls a provider's user context.
 */
public interface UserContextSpi {

    UserInfoSpi engineCreateUser(String username);

    void engineDeleteUser(String username);

    Iterator engineListUsers();

    Iterator engineListRootUsers();

    UserInfoSpi engineGetUserInfo(String username);

    UserInfoSpi engineGetUserInfo(X509Certificate certificate);

    FilterUsername engineGetFilterUsername();

    void engineSetFilterUsername(FilterUsername filter);

    FilterPassword engineGetFilterPassword();

    void engineSetFilterPassword(FilterPassword filter);

    boolean engineIsUserPropertySupported(int propertyId, int operation);

    void engineRegisterListener(UserListener listener, int userListenerType);

    void engineUnregisterListener(UserListener listener);

    boolean engineIsSubjectRetrievalSupported();

    long engineFillSubject(UserInfoSpi userinfo, Subject subject);

    void engineEmptySubject(Subject subject);

    void enginePropertiesChanged(Properties properties);

    int engineGetLockAfterInvalidAttempts();

    SearchResult engineSearchUsers(SearchFilter searchfilter);

    boolean engineIsInEmergencyMode();

    boolean engineIsEmergencyUser(String username);

    String engineGetEmergencyUserName();

    String engineGetAnonymousUserName();

    SearchFilter engineGetSearchFilter();

    void engineRefresh(String logonname);
}
