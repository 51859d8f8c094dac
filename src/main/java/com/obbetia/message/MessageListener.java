/*
 * Receives each message as an integer event code plus a string.
 */
package com.obbetia.message;

public interface MessageListener {
    public void onMessage(int event, String str);
}
