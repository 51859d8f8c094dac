package com.obbetia.scene;

/**
 * Distance sensor events.
 */
public interface DistanceListener {
}
