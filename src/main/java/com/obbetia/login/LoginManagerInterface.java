/*
 * Combines the login contract with registration of LoginManagerListener callbacks.
 */
package com.obbetia.login;

import com.obbetia.core.ListenerManagerInf;

public interface LoginManagerInterface extends LoginInterface, ListenerManagerInf<LoginManagerListener> {

}
