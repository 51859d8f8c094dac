package com.obbetia.login;

/**
 * Listener registered with LoginManager; same events as LoginListener.
 */
public interface LoginManagerListener extends LoginListener {
}
