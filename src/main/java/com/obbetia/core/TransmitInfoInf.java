package com.obbetia.core;

/**
 * Connection details held by a transmit device; update reports whether anything changed.
 */
public interface TransmitInfoInf {

    /**
     * 更新传输信息，一般用于用户选择更新网络连接；
     * @param info 将要更新的信息
     * @return 更新信息者需要返回true；
     */
    public boolean updateTransmitInfo(TransmitInfoInf info);

    /**
     * 比较两个数据是否相同
     * @param info 数据
     * @return 是否相同
     */
    public boolean compare(Object info);
}
