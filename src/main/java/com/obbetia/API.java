/*
 * Hands out one shared instance of each manager (device, transmit, discover, config, scene, login)
 * through static getters. Each getter checks its cached field and asks that manager's own
 * getInstance for an object only on the first call, then keeps it for all later calls. The Context
 * passed on later calls is therefore not used; only the first caller's Context ever reaches
 * getInstance.
 */
package com.obbetia;

import android.content.Context;

import com.obbetia.config.ConfigManager;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.discover.DiscoverManager;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.login.LoginManager;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.scene.SceneManager;
import com.obbetia.scene.SceneManagerInterface;
import com.obbetia.transmit.TransmitManager;
import com.obbetia.transmit.TransmitManagerInterface;

public class API {
    /**
     * These fields start as null and each is filled once by its getter; nothing in this class
     * resets them, so each instance lives as long as the class stays loaded.
     */
    private static DeviceManagerInterface deviceManager = null;     // WiFi连接层 对象
    private static TransmitManagerInterface transmitManager = null; // 传输层 对象
    private static DiscoverManagerInterface discoverManager = null; // 发现层 对象
    private static ConfigManagerInterface configManager = null;     // 识别层 对象
    private static SceneManagerInterface sSceneManager = null;         // 场景层 对象
    private static LoginManagerInterface sLoginManager = null;         // 登录层 对象

    /**
     * Being static synchronized, two threads calling at once cannot both see null and create two
     * instances; the same holds for every getter below.
     */
    public synchronized static DeviceManagerInterface getDeviceManager(Context context){
        if (deviceManager == null){
            deviceManager = DeviceManager.getInstance(context);
        }
        return deviceManager;
    }

    public synchronized static TransmitManagerInterface getTransmitManager(Context context){
        if(null == transmitManager){
            transmitManager = TransmitManager.getInstance(context);
        }
        return transmitManager;
    }

    public synchronized static DiscoverManagerInterface getDiscoverManager(Context context){
        if(null == discoverManager){
            discoverManager = DiscoverManager.getInstance(context);
        }
        return discoverManager;
    }

    public synchronized static ConfigManagerInterface getConfigManager(Context context){
        if(null == configManager){
            configManager = ConfigManager.getInstance(context);
        }
        return configManager;
    }


    public synchronized static SceneManagerInterface getSceneManager(Context context){
        if(null == sSceneManager){
            sSceneManager = SceneManager.getInstance(context);
        }
        return sSceneManager;
    }

    public synchronized static LoginManagerInterface getLoginManager(Context context){
        if(null == sLoginManager){
            sLoginManager = LoginManager.getInstance(context);
        }
        return sLoginManager;
    }
}
