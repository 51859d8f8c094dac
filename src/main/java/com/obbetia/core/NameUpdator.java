package com.obbetia.core;

/**
 * Renames a device and reports whether the stored name changed.
 */
public interface NameUpdator {
    /**
     * 更新设备名称
     * @param name 新名称
     * @return 如果名称改变，则返回true
     */
    public boolean updateName(String name);
}
