package com.obbetia.core;

/**
 * Asks for one account type and is then told the chosen account and whether it is a proxy.
 */
public interface AccountRequire{
    /**
     * 获取账户对应的账户类型
     * @return 返回账户类型
     */
    public String getRequireAccountType();
    /**
     * 通知账户选择结果，若代理账户则argment1为true，否则为false
     * @param account 账户
     * @param isPorxyAccount 是否代理账户
     */
    public void onAccount(Account account, boolean isPorxyAccount);

}
