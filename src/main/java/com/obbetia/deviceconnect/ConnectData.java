package com.obbetia.deviceconnect;

/**
 * @Description store data for connecct
 */
public class ConnectData {

}
