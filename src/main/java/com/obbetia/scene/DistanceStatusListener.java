/*
 * Adds a connection notice, onConnected, to the distance callbacks.
 */
package com.obbetia.scene;

public interface DistanceStatusListener extends DistanceListener {

    public void onConnected();
}
