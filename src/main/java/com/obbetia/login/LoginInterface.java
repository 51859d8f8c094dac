/*
 * Contract for a login service: start and stop it, get a scan URL, log in by id, log out, and look
 * up logged-in accounts.
 */
package com.obbetia.login;

import com.obbetia.core.Account;

import java.util.Collection;

public interface LoginInterface {
    public boolean start();
    public boolean stop();
    public String getScanURL();
    public boolean login(String onlyId);
    public boolean logout(Account account);
    public Collection<Account> getLoginAccounts();
    public Account getAccount(String onlyId);
}
