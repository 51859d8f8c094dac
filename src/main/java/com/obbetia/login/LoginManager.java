/*
 * Process-wide singleton created by the first getInstance call; the Context passed in is not kept.
 * Listeners sit in a HashSet, so adding the same one twice returns false and keeps a single entry.
 * start and stop report false, getScanURL and getAccount return null, and getLoginAccounts builds
 * a new empty list on each call.
 */
package com.obbetia.login;

import android.content.Context;

import com.obbetia.core.Account;
import com.obbetia.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The sign-in service is not part of this build: listeners are kept, and every account call
 * answers as signed out.
 */
public class LoginManager implements LoginManagerInterface {

    private static LoginManager instance;
    private HashSet<LoginManagerListener> listeners = new HashSet<LoginManagerListener>();

    private LoginManager(Context context) {
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    @Override
    public boolean addListener(LoginManagerListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(LoginManagerListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public String getScanURL() {
        return null;
    }

    /**
     * No sign-in service: listeners are told the login failed.
     */
    @Override
    public boolean login(String onlyId) {
        Logger.i("LoginManager login " + onlyId + ": no sign-in service");
        // Listeners must not add or remove listeners from inside onAccount. This loop walks the
        // live set, and changing it mid-walk throws ConcurrentModificationException.
        for (LoginManagerListener listener : listeners) {
            listener.onAccount(false, null);
        }
        return false;
    }

    @Override
    public boolean logout(Account account) {
        return false;
    }

    @Override
    public Collection<Account> getLoginAccounts() {
        return new ArrayList<Account>();
    }

    @Override
    public Account getAccount(String onlyId) {
        return null;
    }
}
