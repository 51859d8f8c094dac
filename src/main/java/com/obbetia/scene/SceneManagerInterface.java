package com.obbetia.scene;

/**
 * Scene layer of API.
 */
public interface SceneManagerInterface {
}
