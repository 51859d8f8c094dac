/*
 * Manager-side callback that carries an integer event code and a string payload.
 */
package com.obbetia.message;

public interface MessageManagerListener {
    public void onMessage(int event, String str);
}
