package com.sap.engine.interfaces.security.userstore.spi;

import java.util.Iterator;

/**
 * Stand-in for the server's user store interface: how the server calls a provider's information on one group.
 */
public interface GroupInfoSpi {

    String engineGetName();

    Iterator engineGetParentGroups();

    Iterator engineGetChildGroups();

    Iterator engineGetUsersInGroup();
}
