/*
 * A message source that is initialised and then given a listener for incoming events.
 */
package com.obbetia.message;

public interface MessageInf {
    public void init();
    public void setMessageListener(MessageListener lis);
}
