package com.obbetia.core;

/**
 * Accepts new transmit info; true means it was applied.
 */
public interface TransmitInfoUpdator {
    /**
     * 更新辅助连接信息
     * @param info 新的辅助连接信息
     * @return 更新成功则为true
     */
    public boolean updateTransmitInfo(TransmitInfoInf info);
}
