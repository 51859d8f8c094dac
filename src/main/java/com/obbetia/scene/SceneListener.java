package com.obbetia.scene;

/**
 * Scene events.
 */
public interface SceneListener {
}
