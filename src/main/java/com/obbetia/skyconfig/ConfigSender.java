package com.obbetia.skyconfig;

/**
 * Sends config data over and over until stopped.
 */
public interface ConfigSender {
    public boolean configStart(byte[] datas);

    public boolean configStop();

    public boolean isRunningConfig();

    public boolean toggle(byte[] datas);
}
