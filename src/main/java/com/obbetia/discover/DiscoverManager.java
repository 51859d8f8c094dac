/*
 * Gathers devices found by several discovery modules into one shared list and tells listeners and
 * UpdatorManager about new devices, renames and transmit-info changes. The constructor loads each
 * module by class name through reflection, calls its static getInstance(Context) and attaches one
 * internal listener; modules absent at runtime are skipped. search() asks every module to
 * discover, and each result comes back through that listener into updateDevice, which merges
 * devices by UID. The same list object is exposed to callers and to UpdatorManager, so all of them
 * see later changes.
 */
package com.obbetia.discover;

import android.content.Context;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.DiscoveryListProvider;
import com.obbetia.core.NameUpdator;
import com.obbetia.core.TARGET_NAME;
import com.obbetia.core.UpdatorManager;
import com.obbetia.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DiscoverManager implements DiscoverManagerInterface {
    /**
     * In ms; search() keeps the list only when the previous call was at most PERIOD_TIME - 3000 =
     * 15000 ms ago.
     */
    private static final int PERIOD_TIME = 18000;

    /**
     * Created once by getInstance; the Context from the first call is the one kept.
     */
    private static DiscoverManager instance;

    private       Context           context;
    /**
     * Devices keyed by UID, plus the single-gateway rule in updateDevice; only search() clears it.
     */
    private final ArrayList<DeviceInf>   listSearched  = new ArrayList<DeviceInf>();
    // 保存发现模块的列表
    List<DiscoverInf>                  mDiscoverInfs    = new ArrayList<DiscoverInf>(8);
    private       long                 lastSearchTime   = 0;
    private       DiscoveryListProvider mDiscoveryListProvider = new DiscoveryListProvider() {
        @Override
        public List<DeviceInf> getDiscoveryList() {
            return listSearched;
        }
    };
    private       HashSet<DiscoverManagerListener> listeners       = new HashSet<DiscoverManagerListener>();
    private       MyDiscoverListener               myListenser     = new MyDiscoverListener();

    private DiscoverManager(Context context) {
        this.context = context;
        String[] discoverClassNames = {
                "com.obbetia.thirdpart.jsw.JSWBridge",
                "com.obbetia.discover.sky.SkyDiscover",
                "com.obbetia.thirdpart.orvibo.OrviboDiscover",

        };

        for (String className : discoverClassNames) {
            Class<?> mClass;
            try {
                // A class missing at runtime is logged and skipped, so any subset of these modules
                // can be built in.
                mClass = Class.forName(className);
                Logger.i("discovery" + mClass.getSimpleName() + " complie include");

            } catch (ClassNotFoundException e) {
                Logger.i("discovery" + className + " not complie include");
                continue;
            }

            DiscoverInf discoverInf;
            try {
                // Each module must offer a public static getInstance(Context) returning a
                // DiscoverInf; any failure, including a bad cast, skips that module.
                Method getInstanceMethod = mClass.getMethod("getInstance", Context.class);
                discoverInf = (DiscoverInf) getInstanceMethod.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("discovery" + mClass.getSimpleName() + " getInstance fail:" + e.getMessage());
                continue;
            }

            discoverInf.addListener(myListenser);
            mDiscoverInfs.add(discoverInf);

            Logger.i("discovery" + mClass.getSimpleName() + " init OK");
        }

        UpdatorManager.setDiscoveryListProvider(mDiscoveryListProvider);
    }

    /**
     * Lazily creates the single instance; later calls return it whatever context they pass.
     */
    public static DiscoverManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiscoverManager(context);
        }
        return instance;
    }

    @Override
    public List<DeviceInf> getSearchDeviceList() {
        // Returns the live list, not a copy.
        return listSearched;
    }

    /**
     * Linear scan by UID that returns the stored instance or null; callers update that stored
     * object rather than replacing it.
     */
    private DeviceInf deviceInSearchedList(DeviceInf device) {
        for (DeviceInf tDevice : listSearched) {
            if (tDevice.getDeviceUID().equals(device.getDeviceUID())) {
                return tDevice;
            }
        }
        return null;
    }

    @Override
    public void search() {
        long tmpTime = System.currentTimeMillis();
        // Example: calls at 0 and 10000 ms keep the list because 10000 is not over 15000, and a
        // call at 30000 ms clears it. The time is recorded on every call, so the gap is measured
        // from the last call, and the first call always clears because lastSearchTime starts at 0.
        if (tmpTime - lastSearchTime > PERIOD_TIME - 3000) {
            listSearched.clear();
        }
        lastSearchTime = tmpTime;
        _search();
    }

    private void _search() {
        for (DiscoverInf discoverInf : mDiscoverInfs) {
            discoverInf.discoverRequire();
        }
    }

    @Override
    public boolean addListener(DiscoverManagerListener listener) {
        // The HashSet refuses a duplicate, which returns false and skips the replay; a newly added
        // listener gets the current list at once when it is not empty.
        boolean ret = listeners.add(listener);
        if (ret && listener != null && listSearched.size() > 0)
            listener.onDeviceListChange(listSearched);
        return ret;
    }

    @Override
    public boolean removeListener(DiscoverManagerListener listener) {
        return listeners.remove(listener);
    }

    private void updateDevice(DeviceInf newSearchDevice) {
        if (newSearchDevice == null) {
            Logger.e("updateDevice device == null");
            return;
        }
        Logger.i("updateDevice() called with newSearchDevice = [" + newSearchDevice.getDeviceName() + " " + newSearchDevice.getDeviceUID() + "]");
        boolean isNeed = false;
        DeviceInf deviceinSearchedList = deviceInSearchedList(newSearchDevice);
		/*排除重复项 */
        if (TARGET_NAME.GATEWAY_ORVIBO.equals(newSearchDevice.getDeviceModel())) {
            for (DeviceInf tDevice : listSearched) {
                if (TARGET_NAME.GATEWAY_ORVIBO.equals(tDevice.getDeviceModel())) {
                    Logger.i(tDevice.getDeviceName() + " 已经存在跳过");
                    return;
                }
            }
        }

        if (deviceinSearchedList == null) {
            listSearched.add(newSearchDevice);
            Logger.i("发现设备-->" + newSearchDevice.getDeviceUID() + " " + newSearchDevice.getDeviceName());
            for (DiscoverManagerListener listener : listeners) {
                listener.onNewDevice(newSearchDevice); // 触发新设备事件
            }
            isNeed = true;
            UpdatorManager.onNewDevice(newSearchDevice);
        } else { //设备名称更新
            if (!newSearchDevice.getDeviceName().equals(deviceinSearchedList.getDeviceName())) {
                String oldName = deviceinSearchedList.getDeviceName();
                Logger.i("更新设备名称 " + newSearchDevice.getDeviceUID() + " " + oldName + " -->" + newSearchDevice.getDeviceName());
                // The stored name changes only if the stored object implements NameUpdator, but
                // UpdatorManager and the list listeners are told of the change either way.
                if (NameUpdator.class.isAssignableFrom(deviceinSearchedList.getClass())) {
                    NameUpdator nameUpdator = (NameUpdator) deviceinSearchedList;
                    nameUpdator.updateName(newSearchDevice.getDeviceName());
                }
                UpdatorManager.onNameChange(deviceinSearchedList);
                isNeed = true;
            }
		/* 更新传输信息 */
            if (DeviceTransmit.class.isAssignableFrom(newSearchDevice.getClass()) &&
                    DeviceTransmit.class.isAssignableFrom(deviceinSearchedList.getClass())

                    ) {
                DeviceTransmit deviceTransmit = (DeviceTransmit) deviceinSearchedList;
                DeviceTransmit newDeviceTransmit = (DeviceTransmit) newSearchDevice;
                // updateTransmitInfo reports whether anything changed, and only then is
                // UpdatorManager told, with the new object. A transmit-only change leaves isNeed
                // false, so list listeners are not called.
                if (deviceTransmit.updateTransmitInfo(newDeviceTransmit)) {
                    Logger.i("更新传输信息 " + newSearchDevice.getDeviceUID() + " " + newSearchDevice.getDeviceName());
                    UpdatorManager.onTransmitInfoChange(newDeviceTransmit);
                }
            }
        }

        // Listeners get the whole list after a new device or a name change.
        if (isNeed) {
            for (DiscoverManagerListener listener : listeners) {
                listener.onDeviceListChange(listSearched);
            }
            Logger.i("设备列表设备数：" + (listSearched.size()) + " 具体设备-->");
            for (DeviceInf dev : listSearched) {
                Logger.i(dev.getDeviceUID());
            }
        }
    }

    /**
     * One instance is attached to every module, so all discoveries funnel into updateDevice.
     */
    private class MyDiscoverListener implements DiscoverListener {

        @Override
        public void onDiscovered(DeviceInf device) {
            updateDevice(device);
        }

    }
}
