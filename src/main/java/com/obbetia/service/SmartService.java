/*
 * Runs a bound Android service that links the app's device managers to remote clients. onCreate
 * gets the discover, transmit, device and config managers from API, registers one inner listener
 * on each, and starts a search. Each listener turns DeviceInf objects into parcelable Device
 * wrappers. It then sends a package-scoped broadcast through sendAIDLCallback and calls the
 * matching method on every client in the static mCallbacks list. SmartBinder serves the ISmart
 * AIDL calls by delegating to the managers. It shares the lazily built caches mDevices and
 * mSearchedDevices with the listeners.
 */
package com.obbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obbetia.API;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.aidl.ISmartCallback;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.config.ConfigManagerListener;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmit;
import com.obbetia.core.NameUpdator;
import com.obbetia.core.UpdatorManager;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;
import com.obbetia.utils.Logger;
import com.obbetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SmartService extends Service
{
    public static final String  VERSION = "0.2.0";

    /**
     * This field is static, so it is shared by every instance of the service. Each notification
     * loop brackets its calls with beginBroadcast and finishBroadcast.
     */
    static final RemoteCallbackList<ISmartCallback> mCallbacks = new RemoteCallbackList<ISmartCallback>();

    private DiscoverManagerInterface     discoverManager;
    private TransmitManagerInterface     transmitManager;
    private DeviceManagerInterface       deviceManager;
    private ConfigManagerInterface configManager;

    private SmartBinder smartBinder;
    /**
     * mDevices caches the device manager's list as Device wrappers. It stays null until
     * deviceListChanged or getDevicesList first fills it, and after that it is cleared and
     * refilled in place rather than reassigned.
     */
    private ArrayList<Device>          mDevices         = null;
    /**
     * mSearchedDevices holds the discovery results plus any devices appended by onConfigFinished.
     */
    private ArrayList<Device> mSearchedDevices = null;
    private MyDiscoverManagerListener mDiscoverManagerListener = new MyDiscoverManagerListener();
    private MyDeviceManagerListener mDeviceManagerListener = new MyDeviceManagerListener();
    private MyConfigManagerListener mConfigManagerListener = new MyConfigManagerListener();

    @Override
    public void onCreate()
    {

        Logger.i("SmartService-->onCreate start");
        // All four managers are fetched before any listener is added, because every addListener
        // call dereferences them.
        deviceManager = API.getDeviceManager(this);

        transmitManager = API.getTransmitManager(this);
        discoverManager = API.getDiscoverManager(this);

        configManager = API.getConfigManager(this);

        discoverManager.addListener(mDiscoverManagerListener);
        // The null device argument here matches the removeListener call in onDestroy.
        // connectDevice registers the same listener again for individual DeviceTransmit devices.
        transmitManager.addListener(null, mTransmitManagerListener);
        deviceManager.addListener(mDeviceManagerListener);
        configManager.addListener(mConfigManagerListener);

        // The search starts only after all listeners are registered, so discovery results can
        // reach mDiscoverManagerListener.
        discoverManager.search();
        // smartBinder is created here, and onBind hands out this single instance to every client.
        smartBinder = new SmartBinder();
        super.onCreate();
        Logger.i("SmartService-->onCreate over");
    }

    @Override
    public void onDestroy()
    {
        // Removes exactly the four registrations made in onCreate, with the same arguments.
        discoverManager.removeListener(mDiscoverManagerListener);
        transmitManager.removeListener(null, mTransmitManagerListener);
        deviceManager.removeListener(mDeviceManagerListener);
        configManager.removeListener(mConfigManagerListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.i("SmartService-->onBind");
        return smartBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.i("SmartService-->onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    boolean isPlayer = true;



    private MyTransmitManagerListener mTransmitManagerListener =new MyTransmitManagerListener();
    /**
     * Forwards incoming device data and online-state changes both as broadcasts and as AIDL
     * callbacks.
     */
    class MyTransmitManagerListener implements TransmitManagerListener
    {
        @Override
        public void onReceiveData(DeviceTransmit device, byte[] data)
        {
            Logger.i("SmartService TransmitManagerListener onReceiveData");

            String deviceUID=device.getDeviceUID();
            Bundle b = new Bundle();
            b.putString("deviceUID", deviceUID);
            b.putByteArray("byteArray", data);
            // The broadcast goes out before the AIDL callbacks. Both carry the same device UID and
            // data.
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.transmit_receive_data", b);

            // N is the number of live callbacks captured by beginBroadcast. A RemoteException from
            // one client is swallowed so that the loop still reaches the others.
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).receiveData(deviceUID,data);
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void onDeviceOnlineChange(DeviceTransmit device, boolean online)
        {
            Logger.i("SmartService TransmitManagerListener onDeviceOnlineChange uid:" + device.getDeviceUID() + "online:" + online);

            String deviceUID=device.getDeviceUID();
            Bundle b = new Bundle();
            b.putString("deviceUID", deviceUID);
            // Receivers of the connected_status broadcast read the deviceUID and onlineStatus
            // keys.
            b.putBoolean("onlineStatus", online);
                Logger.i("deviceOnlineStatusChanged: " + online);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.connected_status", b);


            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).deviceOnlineStatusChanged(deviceUID,online);
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    class MyDiscoverManagerListener implements DiscoverManagerListener
    {

        @Override
        public void onNewDevice(DeviceInf device)
        {
            Logger.i("SmartService DiscoverManagerListener onNewDevice");
        }

        @Override
        public void onDeviceListChange(ArrayList<DeviceInf> listSearched)
        {
            Logger.i("SmartService DiscoverManagerListener onDeviceListChange");
            // The list is created on first use and then rebuilt from listSearched each time. Any
            // device appended by onConfigFinished is therefore dropped on the next discovery
            // change unless the search reports it again.
            if (mSearchedDevices == null)
            {
                mSearchedDevices = new ArrayList<Device>();
            }
            mSearchedDevices.clear();
            for (DeviceInf deviceInf : listSearched)
            {
                mSearchedDevices.add(new Device(new DeviceBuilder(deviceInf)));
            }

            Bundle b = new Bundle();
            // The same ArrayList instance is placed in the bundle and passed to the callbacks, so
            // both see the rebuilt contents.
            b.putParcelableArrayList("deviceList", mSearchedDevices);
            Logger.i("onDeviceListChange list");
            for(Device device:mSearchedDevices)
            {
                Logger.i(device.getDeviceName());
            }
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.discovered_devicelist", b);

            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).discoverDevice(mSearchedDevices);
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }

    }

    class MyConfigManagerListener implements ConfigManagerListener
    {

        @Override
        public void onConfigFinished(DeviceInf deviceInf)
        {
            // Appends the newly configured device without a duplicate check. A device configured
            // twice appears twice until onDeviceListChange rebuilds the list.
            Device newDevice = new Device(new DeviceBuilder(deviceInf));

            if (mSearchedDevices == null)
            {
                mSearchedDevices = new ArrayList<Device>();
            }
            mSearchedDevices.add(newDevice);

            Bundle b = new Bundle();
            // A successful configure_status broadcast carries status true and a device.
            // onConfigError sends status false with no device key, so receivers must check status
            // before reading device.
            b.putBoolean("status", true);
            b.putParcelable("device", newDevice);

            sendAIDLCallback("com.obbetia.smartsdk.broadcast.configure_status", b);

            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onConfigFinished(newDevice);
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void onConfigError()
        {

            // No device is available on error, so only the false status is sent and clients get
            // onConfigError with no arguments.
            Bundle b = new Bundle();
            b.putBoolean("status", false);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.configure_status", b);

            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).onConfigError();
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }

    }

    private static int Index = 0;


    class MyDeviceManagerListener implements DeviceManagerListener
    {
        @Override
        public void deviceListChanged(List<DeviceInf> list)
        {
            Logger.i("SmartService DeviceManagerListener deviceListChanged");
            // Same lazy-create-then-rebuild pattern as the discovery list. mDevices is fully
            // replaced by the device manager's list each time.
            if (mDevices == null)
            {
                mDevices = new ArrayList<Device>();
            }
            mDevices.clear();
            for (DeviceInf deviceInf : list)
            {
                mDevices.add(new Device(new DeviceBuilder(deviceInf)));
            }
            Bundle b = new Bundle();
            b.putParcelableArrayList("deviceList", mDevices);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.devicelist_changed", b);

            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    mCallbacks.getBroadcastItem(i).deviceListChanged(mDevices);
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }

        @Override
        public void deviceNameChanged(DeviceInf device)
        {
            Logger.i("SmartService DeviceManagerListener deviceNameChanged");
            Bundle b = new Bundle();
            b.putString("deviceUID", device.getDeviceUID());
            b.putString("deviceName", device.getDeviceName());
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.devicename_changed", b);

            // A rename also resends the full mDevices list. If mDevices is still null because
            // neither deviceListChanged nor getDevicesList has run, the bundle and the callback
            // carry null.
            Bundle bb = new Bundle();
            bb.putParcelableArrayList("deviceList", mDevices);
            sendAIDLCallback("com.obbetia.smartsdk.broadcast.devicelist_changed", bb);

            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++)
            {
                try
                {
                    // Both calls share one try block, so a RemoteException from deviceNameChanged
                    // skips deviceListChanged for that client only.
                    mCallbacks.getBroadcastItem(i).deviceNameChanged(device.getDeviceUID(), device.getDeviceName());
                    mCallbacks.getBroadcastItem(i).deviceListChanged(mDevices);
                }
                catch (RemoteException e)
                {
                }
            }
            mCallbacks.finishBroadcast();
        }

    }


    public class SmartBinder extends ISmart.Stub
    {
        @Override
        public void registerCallback(ISmartCallback callback) throws RemoteException
        {
            // Null callbacks are ignored. RemoteCallbackList keys entries by their binder, so
            // registering the same client twice keeps one entry.
            if (callback != null) mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ISmartCallback callback) throws RemoteException
        {
            if (callback != null) mCallbacks.unregister(callback);
        }

        @Override
        public List<String> getAllDeviceType() throws RemoteException
        {
            return deviceManager.getAllDeviceType();
        }

        @Override
        public List<String> getAllDeviceNameWithType(String type) throws RemoteException
        {
            return deviceManager.getAllDeviceNameWithType(type);
        }

        @Override
        public boolean addDevice(String deviceUID, String type, String name) throws RemoteException
        {
            // Builds a new DeviceInf from the raw fields, with the model fixed to "unkown", and
            // hands it to the device manager, whose boolean is returned.
            return deviceManager.addDevice(DeviceBuilder.newBuilder().uid(deviceUID).type(type).name(name).model("unkown").build());
        }

        @Override
        public boolean addDeviceToList(Device device) throws RemoteException
        {
            // Device wraps a DeviceInf, and the managers work only with that inner object from
            // getDeviceBase.
            return deviceManager.addDevice(device.getDeviceBase());
        }

        @Override
        public boolean deleteDevice(Device device) throws RemoteException
        {
            return deviceManager.deleteDevice(device.getDeviceBase());
        }

        @Override
        public List<Device> getDevicesList() throws RemoteException
        {
            // The cache is filled from deviceManager only on the first call. Later refreshes come
            // only from deviceListChanged.
            if (mDevices == null)
            {
                mDevices = new ArrayList<Device>();
                List<DeviceInf> devicebases = deviceManager.getDeviceList();
                for (DeviceInf devicebase : devicebases)
                {
                    mDevices.add(new Device(new DeviceBuilder(devicebase)));
                }
            }

            return mDevices;
        }

        @Override
        public Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException
        {
            // The call guarantees mDevices is non-null before the loop. The search is linear,
            // returns the first UID match, and returns null when nothing matches.
            getDevicesList();
            for (Device device : mDevices)
            {
                if (device.getDeviceUID().equals(deviceUID)) return device;
            }
            return null;
        }

        @Override
        public int addDeviceIntroduce(String type, String name) throws RemoteException
        {
            return deviceManager.addDeviceIntroduce(type, name);
        }

        @Override
        public void startConfig(String ssid, String password, String deviceType, String deviceName)
                throws RemoteException
        {
            configManager.startConfig(ssid, password, deviceType, deviceName);

        }

        @Override
        public void stopConfig() throws RemoteException
        {
            configManager.stopConfig();
        }

        @Override
        public boolean isDeviceOnline(String uid) throws RemoteException
        {
            Boolean online = transmitManager.isOnline(uid);
            // A null answer from the transmit manager is reported as offline.
            return online == null ? false : online;
        }

        @Override
        public List<Device> getSearchDeviceList()
        {
            // Lazy fill from the discover manager, mirroring getDevicesList. Once the list exists,
            // only the discovery and config listeners change it.
            if (mSearchedDevices == null)
            {
                mSearchedDevices = new ArrayList<Device>();
                List<DeviceInf> devicebases = discoverManager.getSearchDeviceList();
                for (DeviceInf devicebase : devicebases)
                {
                    mSearchedDevices.add(new Device(new DeviceBuilder(devicebase)));
                }
            }
            return mSearchedDevices;
        }

        @Override
        public void search() throws RemoteException
        {
            discoverManager.search();
        }

        @Override
        public void connectDevice(Device device) throws RemoteException
        {

            DeviceInf deviceInf = device.getDeviceBase();
            // isAssignableFrom on the runtime class acts as an instanceof check. Connecting means
            // registering the transmit listener for that one device, and other device types are
            // only logged.
            if(DeviceTransmit.class.isAssignableFrom(deviceInf.getClass()))
            {
                transmitManager.addListener((DeviceTransmit) deviceInf, mTransmitManagerListener);
            }else
            {
                Logger.i(deviceInf.getClass().getSimpleName() + " not support connectDevice");
            }
        }

        @Override
        @Deprecated
        public void connectAllDevice() throws RemoteException
        {
            Logger.i("SmartService connectAllDevice deprecated");
        }

        @Override
        public void disConnectDevice(Device device) throws RemoteException
        {
            DeviceInf deviceInf = device.getDeviceBase();
            if(DeviceTransmit.class.isAssignableFrom(deviceInf.getClass()))
            {
                // Removes the per-device listener added by connectDevice. Non-transmit devices are
                // only logged.
                transmitManager.removeListener((DeviceTransmit)deviceInf,mTransmitManagerListener);
            }else
            {
                Logger.i(deviceInf.getClass().getSimpleName()+" not support disConnectDevice");
            }

        }

        @Override
        public void sendData(Device device, byte[] data) throws RemoteException
        {
            DeviceInf deviceInf = device.getDeviceBase();
            if(DeviceTransmit.class.isAssignableFrom(deviceInf.getClass()))
            {
                // Data can only be sent to DeviceTransmit devices. For any other type the call
                // just logs and returns.
                transmitManager.sendData((DeviceTransmit) deviceInf, data);
            }else
            {
                Logger.i(deviceInf.getClass().getSimpleName()+" not support sendData");
            }

        }

        @Override
        public String getLightTag(String name) throws RemoteException
        {
            return "";
        }


        @Override
        public byte[] getLightColorControlData(Device device, byte r, byte g, byte b, byte w) throws RemoteException
        {
            return null;
        }

        @Override
        @Deprecated
        public void sendLightData(String tag) throws RemoteException
        {
            Logger.i("SmartService sendLightData deprecated");
        }
        
        @Override
        public void setMqttDisable(boolean disable) throws RemoteException
        {
        	transmitManager.setMqttDisable(disable);
        }

		@Override
		public void isMqttDisable() throws RemoteException
		{
			transmitManager.isMqttDisable();
		}

		@Override
		public boolean updateDeviceName(String deviceUID, String name) throws RemoteException
		{
			Logger.i("updateDeviceName() called with " + "deviceUID = [" + deviceUID + "], name = [" + name + "]");
			boolean result = false;
			// The name is rejected when it is null, empty, or only spaces. replaceAll strips only
			// the space character, so for example "  " is rejected and the method returns false,
			// while a tab counts as content.
			if (name == null || name.equals("") || name.replaceAll(" ", "").equals(""))
			{
				//非法名字
			}else
			{
				// The device is looked up through the cached mDevices list. An unknown UID logs an
				// error and the method returns false.
				Device deviceInf = getDeviceWithDeviceUID(deviceUID);
				if(deviceInf == null)
				{
					Logger.e("updateDeviceName deviceInf == null");
				}else
				{
					// An unchanged name returns false without calling the updater.
					if(!Utils.equals(deviceInf.getDeviceName(), name))
					{
						// This cast requires the device's DeviceInf to implement NameUpdator;
						// otherwise it throws ClassCastException. result becomes true only after
						// updateName and UpdatorManager.onNameChange have both run.
						NameUpdator nameUpdator = (NameUpdator) deviceInf.getDeviceBase();
						nameUpdator.updateName(name);
						UpdatorManager.onNameChange(deviceInf);
						result = true;
					}
				}
			}
			return result;
		}
	}

    /**
     * setPackage limits delivery to receivers in this app's own package. The bundle's entries are
     * copied into the intent extras under the given action.
     */
    private void sendAIDLCallback(String action, Bundle b)
    {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtras(b);
        sendBroadcast(intent);
    }
}
