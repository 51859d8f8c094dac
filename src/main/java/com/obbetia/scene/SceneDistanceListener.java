package com.obbetia.scene;

/**
 *
 * 场景监听 距离监听
 */
public interface SceneDistanceListener extends  SceneListener,DistanceListener
{
}
