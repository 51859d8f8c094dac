package com.obbetia.core;

/**
 * Callback that receives an Account once its details have been fetched.
 */
public interface AccountListener {
    /**
     * 在获取到Account类账户信息之后，回调传递此账户信息
     * @param account 账户
     */
    public void OnAccount(Account account);
}
