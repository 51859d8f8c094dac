package com.obbetia.core;

/**
 * Logs in by an account identifier string and looks up the matching Account.
 */
public interface AccountProvider {
    /**
     * 设置账户并尝试登陆；
     * @param account 当前选定的账户
     * @return 返回登陆是否成功
     */
    public boolean login(String account);

    /**
     * 获取账户
     * @param account 账户
     * @return 账户
     */
    public Account getAccount(String account);
}
