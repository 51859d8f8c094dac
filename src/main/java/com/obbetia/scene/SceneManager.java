/*
 * Lazy process-wide singleton with no behaviour of its own. getInstance is synchronized so that
 * concurrent first calls create a single instance; the Context is accepted but not kept.
 */
package com.obbetia.scene;

import android.content.Context;

/**
 * Scene layer; this build has no scenes.
 */
public class SceneManager implements SceneManagerInterface {

    private static SceneManager instance;

    private SceneManager(Context context) {
    }

    public static synchronized SceneManager getInstance(Context context) {
        if (instance == null) {
            instance = new SceneManager(context);
        }
        return instance;
    }
}
