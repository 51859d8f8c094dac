/*
 * Robolectric runs these tests against SmartService as the app's ISmart, reached through
 * MyApplication's bind or a service created directly. One shared callback turns each event into a
 * text line or a stored Device, and tests poll those lists with waitFor. restart() clears the
 * SDK's singleton fields so the next getter rebuilds from the database, which lets tests check
 * what storage keeps. Some tests launch an external device process and talk to it over TCP or
 * MQTT, so those steps wait with generous timeouts and destroy the process in finally.
 */
package com.obbetia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.obbetia.API;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.aidl.ISmartCallback;
import com.obbetia.core.DeviceBuilder;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.DeviceTransmitSky;
import com.obbetia.data.skyac.ObbetiaAirConditioner;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.Persistence;
import com.obbetia.persistence.db.DeviceDBDao;
import com.obbetia.skyairconditioning.AppHost;
import com.obbetia.skyairconditioning.HostedApplication;
import com.obbetia.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** A caller bound to SmartService through MyApplication, as the app binds it (jobs G.17, G.18). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SmartServiceTest {

	/**
	 * The UID the external device process is launched with; search, online, data and config events
	 * are matched against it.
	 */
	private static final String UID = "ACCF23000001";

	/** What the registered callback heard, one line an event. */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Filled only by onConfigFinished, kept apart from events so the config steps can wait for the
	 * first device and read its UID. Both lists are copy-on-write so iterating them while
	 * callbacks keep adding cannot throw ConcurrentModificationException.
	 */
	private final List<Device> configured = new CopyOnWriteArrayList<Device>();

	/**
	 * Each test instance registers this Stub and unregisters it in finally. Every event becomes
	 * one line so assertions can use contains or equals on plain strings.
	 */
	private final ISmartCallback callback = new ISmartCallback.Stub() {
		public void deviceOnlineStatusChanged(String uid, boolean status) {
			events.add("online " + uid + " " + status);
		}

		public void deviceNameChanged(String uid, String name) {
			events.add("name " + uid + " " + name);
		}

		public void onConfigFinished(Device device) {
			configured.add(device);
		}

		public void onConfigError() {
			events.add("configError");
		}

		public void deviceListChanged(List<Device> list) {
			events.add("list " + uids(list));
		}

		// Ignored; online state is checked through deviceOnlineStatusChanged instead.
		public void connectedResult(boolean success) {
		}

		public void discoverDevice(List<Device> list) {
			events.add("found " + uids(list));
		}

		public void receiveData(String uid, byte[] data) {
			// Decodes each received frame so the line carries the command byte and the set
			// temperature, e.g. a status reply with command 0x21 and 26 degrees gives "data <uid>
			// 33 26".
			ObbetiaAirConditioner.AirConditionerKey key = ObbetiaAirConditioner.getAirConditionerState(data, data.length);
			events.add("data " + uid + " " + key.rec_cmd + " " + key.temperature);
		}
	};

	/**
	 * Takes one device through the catalog: known type and model, add, a duplicate add refused,
	 * rename rules, and deleting twice.
	 */
	@Test
	public void catalogAddRenameDelete() throws Exception {
		ISmart smart = bound();
		smart.registerCallback(callback);
		try {
			assertTrue(smart.getAllDeviceType().contains("airconditioner"));
			assertEquals("[airconditionerobbetia]", smart.getAllDeviceNameWithType("airconditioner").toString());
			assertTrue(smart.getAllDeviceNameWithType("toaster").isEmpty());
			// Adding an introduction page gives 0 for a known type and -1 for an unknown one.
			assertEquals(0, smart.addDeviceIntroduce("airconditioner", "file:///android_asset/ac.html"));
			assertEquals(-1, smart.addDeviceIntroduce("toaster", "file:///android_asset/t.html"));

			assertTrue(smart.addDevice("ACCF230000A1", "airconditioner", "Study"));
			assertFalse("the same UID again", smart.addDevice("ACCF230000A1", "airconditioner", "Study"));
			// deviceListChanged may fire more than once, so any list line naming the new UID
			// counts.
			boolean listed = false;
			for (String e : events) {
				listed |= e.startsWith("list ") && e.contains("ACCF230000A1");
			}
			assertTrue(listed);
			assertEquals("Study", smart.getDeviceWithDeviceUID("ACCF230000A1").getDeviceName());
			assertNull(smart.getDeviceWithDeviceUID("ACCF230000FF"));

			// A blank name, an unknown UID and an unchanged name are each refused; only the real
			// change produces a name event.
			assertFalse("blank name", smart.updateDeviceName("ACCF230000A1", "  "));
			assertFalse("unknown device", smart.updateDeviceName("ACCF230000FF", "Hall"));
			assertTrue(smart.updateDeviceName("ACCF230000A1", "Kitchen"));
			assertTrue(events.contains("name ACCF230000A1 Kitchen"));
			assertEquals("Kitchen", smart.getDeviceWithDeviceUID("ACCF230000A1").getDeviceName());
			assertFalse("the same name", smart.updateDeviceName("ACCF230000A1", "Kitchen"));

			Device device = smart.getDeviceWithDeviceUID("ACCF230000A1");
			assertTrue(smart.deleteDevice(device));
			// A second delete of the same device returns false.
			assertFalse("already deleted", smart.deleteDevice(device));
			// The newest event must no longer name the removed UID, so the last list sent leaves
			// it out.
			assertFalse(events.get(events.size() - 1).contains("ACCF230000A1"));
			assertNull(smart.getDeviceWithDeviceUID("ACCF230000A1"));
		} finally {
			smart.unregisterCallback(callback);
		}
	}

	/**
	 * Every API manager getter returns an object, and the device manager is the same instance on
	 * repeated calls.
	 */
	@Test
	public void managersAndDevicesKeptAcrossRestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertSame(API.getDeviceManager(app), API.getDeviceManager(app));
		assertNotNull(API.getTransmitManager(app));
		assertNotNull(API.getDiscoverManager(app));
		assertNotNull(API.getConfigManager(app));
		assertNotNull(API.getSceneManager(app));
		assertNotNull(API.getLoginManager(app));

		restart(); // singletons of an earlier test of this JVM hold that test's database
		ISmart smart = started();
		// The device is added fully built and then renamed, so after a restart the stored name
		// must be the new one, not the one it was added with.
		assertTrue(smart.addDeviceToList(new Device(DeviceBuilder.newBuilder().uid("ACCF230000B2").type("airconditioner")
				.name("Bedroom").model("airconditionerobbetia").ip("192.168.0.101").port(1998).protocol(1))));
		assertTrue(smart.updateDeviceName("ACCF230000B2", "Guest room"));
		restart();
		// A freshly created service after the second restart must read the device back from
		// storage.
		Device back = started().getDeviceWithDeviceUID("ACCF230000B2");
		assertNotNull("stored device back after a restart", back);
		assertEquals("Guest room", back.getDeviceName());
		assertEquals("airconditioner", back.getDeviceType());
		// Exactly one device shows the restart dropped whatever the earlier singleton held.
		assertEquals(1, API.getDeviceManager(app).getDeviceList().size());
		// The transmit base rebuilt from storage still carries the address the device was added
		// with.
		assertEquals("192.168.0.101", ((DeviceTransmitSky) back.getDeviceBase()).getIP());
	}

	/**
	 * Checks that an isEnable override and a later updateDevice both reach storage and survive a
	 * reload.
	 */
	@Test
	public void updatedAndEnabledDevicesKeptAcrossRestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		restart();
		DeviceBuilder hall = DeviceBuilder.newBuilder().uid("ACCF230000D4").type("airconditioner").name("Hall").model("unkown");
		// The anonymous subclass reports enabled while the builder sets nothing about it, so a
		// stored true flag can only come from isEnable.
		assertTrue(API.getDeviceManager(app).addDevice(new Device(hall) {
			public boolean isEnable() {
				return true;
			}
		}));
		assertTrue(API.getDeviceManager(app).addDevice(hall.uid("ACCF230000E5").build()));
		assertTrue(API.getDeviceManager(app).updateDevice(hall.name("Study").model("airconditionerobbetia").build()));
		// Index 1 is the second device added, so the update with the new name and model must have
		// reached that device.
		assertEquals("Study", API.getDeviceManager(app).getDeviceList().get(1).getDeviceName());
		restart();
		List<DeviceInf> back = API.getDeviceManager(app).getDeviceList();
		// After reload the list keeps insertion order: index 0 is the enabled device, index 1 the
		// updated one.
		assertTrue("stored enable flag", back.get(0).isEnable());
		assertEquals("Study", back.get(1).getDeviceName());
		assertEquals("airconditionerobbetia", back.get(1).getDeviceModel());
	}

	/**
	 * Runs the whole path against an external device: search, add, MQTT flag, connect, send and
	 * read replies, disconnect, and Wi-Fi config.
	 */
	@Test
	public void searchConnectSendAndConfig() throws Exception {
		// The device process announces this UID and name over protocol 1 and is destroyed in
		// finally.
		Process device = AppHost.standIn("device/aircon.py", "--uid", UID, "--name", "Lounge", "--protocol", "1");
		ISmart smart = bound();
		smart.registerCallback(callback);
		try {
			// Waits until a TCP connection to the device's port succeeds, so search starts only
			// once the device is listening.
			assertTrue("stand-in up", waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					new java.net.Socket("192.168.0.101", 1998).close();
					return true;
				}
			}));
			smart.search();
			assertTrue("the stand-in found", waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return events.contains("found [" + UID + "]");
				}
			}));
			assertEquals("Lounge", smart.getSearchDeviceList().get(0).getDeviceName());
			// Adding the search result stores it; later calls use the copy returned by
			// getDeviceWithDeviceUID.
			assertTrue(smart.addDeviceToList(smart.getSearchDeviceList().get(0)));
			Device added = smart.getDeviceWithDeviceUID(UID);

			smart.setMqttDisable(true);
			// The return value is not checked; the transmit manager's flag is read instead, once
			// set and once cleared.
			smart.isMqttDisable();
			assertTrue(API.getTransmitManager(RuntimeEnvironment.getApplication()).isMqttDisable());
			smart.setMqttDisable(false);
			assertFalse(API.getTransmitManager(RuntimeEnvironment.getApplication()).isMqttDisable());

			smart.connectDevice(added);
			assertTrue("online", waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return events.contains("online " + UID + " true");
				}
			}));
			assertTrue(smart.isDeviceOnline(UID));
			// The reply to this status request decodes to command 33 (0x21) with set temperature
			// 26.
			smart.sendData(added, new ObbetiaAirConditioner().getStatusData());
			assertTrue("status reply", waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return events.contains("data " + UID + " 33 26");
				}
			}));
			// A second device on another port is connected and then disconnected, and the first
			// device's replies must keep arriving afterwards.
			Device other = new Device(DeviceBuilder.newBuilder().uid("ACCF230000C3").type("airconditioner").name("Hall")
					.model("airconditionerobbetia").ip("192.168.0.101").port(1999).protocol(1));
			smart.connectDevice(other);
			smart.disConnectDevice(other); // as the left menu does before deleting a device
			// Setting 24 degrees; the awaited reply shows temperature 24, so it can only be an
			// answer that came after the other device was disconnected.
			smart.sendData(added, new ObbetiaAirConditioner().setTemperatureInt(24));
			assertTrue("replies of the device still connected", waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return events.contains("data " + UID + " 33 24");
				}
			}));
			smart.disConnectDevice(added);

			// After the config burst, the device must announce itself through onConfigFinished
			// with the launched UID.
			smart.startConfig("HomeWifi", "secret", "airconditioner", "airconditionerobbetia");
			assertTrue("announced after the config burst", waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return !configured.isEmpty();
				}
			}));
			assertEquals(UID, configured.get(0).getDeviceUID());
			// Two bursts back to back: the second starts while the first still runs and must raise
			// onConfigError; stopConfig then ends the run.
			smart.startConfig("HomeWifi", "secret", "airconditioner", "airconditionerobbetia");
			smart.startConfig("HomeWifi", "secret", "airconditioner", "airconditionerobbetia");
			assertTrue("a second burst while one runs", events.contains("configError"));
			smart.stopConfig();
		} finally {
			smart.unregisterCallback(callback);
			device.destroy();
		}
	}

	/** MyApplication's ISmart once its bind to this test's SmartService has landed. */
	private static ISmart bound() {
		// Binding is asynchronous, so this polls for up to 5 s until MyApplication holds exactly
		// the binder this test's HostedApplication service returns.
		AppHost.bindService();
		assertTrue(AppHost.waitFor(5000, new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.mService != null && MyApplication.mService.asBinder() == HostedApplication.service
						.onBind(new Intent("com.obbetia.service.SMART_SERVICE"));
			}
		}));
		return MyApplication.mService;
	}

	/** A SmartService as Android creates one, and its binder. */
	private static ISmart started() {
		// Creates a fresh SmartService outside the app's binding and wraps its binder. Used after
		// restart() so the service builds new singletons that read the database.
		SmartService service = Robolectric.buildService(SmartService.class).create().get();
		return ISmart.Stub.asInterface(service.onBind(new Intent("com.obbetia.service.SMART_SERVICE")));
	}

	/**
	 * Network and device steps get 15 s per condition.
	 */
	private static boolean waitFor(Callable<Boolean> condition) {
		return AppHost.waitFor(15000, condition);
	}

	/** A process restart for the SDK's singletons: the next ones read the database again. */
	private static void restart() throws Exception {
		// Each class is paired by index with its static singleton field, so both arrays must stay
		// the same length and in step. Nulling the fields makes the next getter build a new
		// instance from the database.
		Class<?>[] classes = { API.class, DeviceManager.class, Persistence.class, DeviceDBDao.class };
		String[] fields = { "deviceManager", "instance", "sInstance", "instance" };
		for (int i = 0; i < classes.length; i++) {
			java.lang.reflect.Field f = classes[i].getDeclaredField(fields[i]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Formats UIDs like List.toString, e.g. two devices give "[A, B]"; the separator goes before
	 * every UID but the first.
	 */
	private static String uids(List<Device> list) {
		StringBuilder sb = new StringBuilder("[");
		for (Device d : list) {
			sb.append(sb.length() > 1 ? ", " : "").append(d.getDeviceUID());
		}
		return sb.append(']').toString();
	}

	/** The callbacks as a caller in another process gets them, through ISmartCallback's proxy. */
	@Test
	public void callbacksThroughTheProxy() throws Exception {
		// A plain Binder that forwards transact to the callback's stub makes asInterface return
		// the proxy, so every call is marshalled through a Parcel as it would be across processes.
		ISmartCallback proxy = ISmartCallback.Stub.asInterface(new android.os.Binder() {
			protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
					throws android.os.RemoteException {
				return callback.asBinder().transact(code, data, reply, flags);
			}
		});
		// Confirms the calls really go through the proxy and not straight to the stub.
		assertFalse(proxy instanceof ISmartCallback.Stub);
		Device device = new Device(DeviceBuilder.newBuilder().uid("ACCF230000A7").type("airconditioner").name("Den")
				.model("airconditionerobbetia"));
		proxy.discoverDevice(java.util.Arrays.asList(device));
		proxy.deviceListChanged(java.util.Arrays.asList(device));
		proxy.onConfigFinished(device);
		byte[] frame = new ObbetiaAirConditioner().getStatusData();
		proxy.receiveData("ACCF230000A7", frame);
		ObbetiaAirConditioner.AirConditionerKey key = ObbetiaAirConditioner.getAirConditionerState(frame, frame.length);
		// Exactly three lines in this order; onConfigFinished adds to configured, not to events.
		assertEquals(java.util.Arrays.asList("found [ACCF230000A7]", "list [ACCF230000A7]",
				"data ACCF230000A7 " + key.rec_cmd + " " + key.temperature), events);
		assertEquals("Den", configured.get(0).getDeviceName());
	}

	/**
	 * Every SDK broadcast sent while adding a device must name the app's own package, so only this
	 * app receives it.
	 */
	@Test
	public void eventBroadcastsStayInTheApp() throws Exception {
		ISmart smart = bound();
		assertTrue(smart.addDevice("ACCF230000F6", "airconditioner", "Loft"));
		int sent = 0;
		for (Intent intent : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (intent.getAction().startsWith("com.obbetia.smartsdk.broadcast.")) {
				assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
				sent++;
			}
		}
		assertTrue(sent > 0);
	}

	@Test
	public void deviceClosingItsConnectionGoesOffline() throws Exception {
		// Port 0 lets the system pick a free port, which the device below then uses.
		java.net.ServerSocket server = new java.net.ServerSocket(0);
		ISmart smart = bound();
		smart.registerCallback(callback);
		Device device = new Device(DeviceBuilder.newBuilder().uid("ACCF230000D4").type("airconditioner").name("Porch")
				.model("airconditionerobbetia").ip("192.168.0.101").port(server.getLocalPort()).protocol(1));
		try {
			smart.connectDevice(device);
			server.setSoTimeout(10000);
			java.net.Socket peer = server.accept();
			// The online event is awaited only after these three bytes come back from the peer.
			peer.getOutputStream().write(new byte[] { (byte) 0xAE, 0x00, 0x00 }); // the heartbeat's reply
			assertTrue("online", waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return events.contains("online ACCF230000D4 true");
				}
			}));
			// A half-close gives the SDK end of stream, and the offline event must follow within 3
			// s, much shorter than the usual 15 s wait.
			peer.shutdownOutput(); // the device ends its side normally
			assertTrue("offline", AppHost.waitFor(3000, new Callable<Boolean>() {
				public Boolean call() {
					return events.contains("online ACCF230000D4 false");
				}
			}));
		} finally {
			// Disconnecting in finally keeps the connection from outliving the test even when an
			// assertion fails.
			smart.disConnectDevice(device);
			smart.unregisterCallback(callback);
			server.close();
		}
	}

	/**
	 * Over MQTT (protocol 4): connecting the same UID right after a disconnect must give a new
	 * target that comes online, and send must accept both text and bytes.
	 */
	@Test
	public void mqttReconnectAtOnceAndAPayloadNotBytes() throws Exception {
		Process device = AppHost.standIn("device/aircon.py", "--uid", "ACCF230000E5", "--name", "Attic", "--protocol", "4");
		final List<byte[]> replies = new CopyOnWriteArrayList<byte[]>();
		com.obbetia.mqtt.MQTTListener listener = new com.obbetia.mqtt.MQTTListener() {
			public void onConnected(com.obbetia.mqtt.MQTTTarget target) {
			}

			public void onDisconnected(com.obbetia.mqtt.MQTTTarget target, com.obbetia.mqtt.ErrorType type) {
			}

			public void onReceive(com.obbetia.mqtt.MQTTTarget target, byte[] load) {
				replies.add(load);
			}

			public void onTransitFail(com.obbetia.mqtt.MQTTTarget target, Object data) {
			}
		};
		com.obbetia.mqtt.MQTTClient client = com.obbetia.mqtt.MQTTClient.getInstance(RuntimeEnvironment.getApplication(),
				new com.obbetia.mqtt.MQTTServerListener() {
					public void onServerConnChange(boolean isConn) {
					}
				});
		try {
			final com.obbetia.mqtt.MQTTTarget first = client.connect("ACCF230000E5", listener);
			assertTrue("online", waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Boolean.TRUE.equals(first.isOnline());
				}
			}));
			client.disconnect(first);
			// connected again before the worker has unsubscribed the first target
			final com.obbetia.mqtt.MQTTTarget target = client.connect("ACCF230000E5", listener);
			// first != target shows connect built a new target instead of reusing the one being
			// torn down.
			assertTrue("online again", first != target && waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Boolean.TRUE.equals(target.isOnline());
				}
			}));
			// Only some reply is awaited, so this text send mainly shows a String payload is
			// accepted without failing.
			client.send(target, "status");
			client.send(target, new ObbetiaAirConditioner().getStatusData());
			assertTrue("a reply", waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !replies.isEmpty();
				}
			}));
			// Disconnected before the device process is destroyed in finally.
			client.disconnect(target);
		} finally {
			device.destroy();
		}
	}
}
