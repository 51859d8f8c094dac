package com.obbetia.core;

/**
 * Registration of listeners of one type; true means the set changed.
 */
public interface ListenerManagerInf<T> {
    public boolean addListener(T listener);

    public boolean removeListener(T listener);
}
