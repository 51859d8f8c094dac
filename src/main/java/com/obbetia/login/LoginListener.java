/*
 * Callbacks that report the login connection, failures, scan-image requests and each account's
 * login result.
 */
package com.obbetia.login;

import com.obbetia.core.Account;

public interface LoginListener {
    public void onConnect();
    public void onFail(String msg);
    public boolean onRequireLoginScan(String scanImage);
    public void onAccount(boolean isLoginSuccessful, Account account);
}
