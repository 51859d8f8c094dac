/*
 * Lets MessageManagerListener callbacks be added to and removed from a message manager.
 */
package com.obbetia.message;

public interface MessageManagerInf {
    public void registerListener(MessageManagerListener lis);
    public void unregisterListener(MessageManagerListener lis);
}
