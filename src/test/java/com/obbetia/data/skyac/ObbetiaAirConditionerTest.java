package com.obbetia.data.skyac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.data.skyac.ObbetiaAirConditioner.AirConditionerKey;
import com.obbetia.data.skyac.ObbetiaAirConditioner.FanList;
import com.obbetia.data.skyac.ObbetiaAirConditioner.ModeList;
import com.obbetia.data.skyac.ObbetiaAirConditioner.SwingList;

import org.junit.Test;

/** The air conditioner's frames: 7A 7A LEN CMD payload CHK, CHK the low byte of LEN..payload. */
public class ObbetiaAirConditionerTest {

	private final ObbetiaAirConditioner ac = new ObbetiaAirConditioner();

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	private static AirConditionerKey parse(byte[] frame) {
		return ObbetiaAirConditioner.getAirConditionerState(frame, frame.length);
	}

	/** A status frame as the device sends it: power, mode, fan, swing, set T, indoor T, flags. */
	private static byte[] status(int... payload) {
		byte[] f = new byte[payload.length + 5];
		f[0] = 0x7A;
		f[1] = 0x7A;
		f[2] = (byte) f.length;
		f[3] = 0x21;
		int sum = f[2] + 0x21;
		for (int i = 0; i < payload.length; i++) {
			f[4 + i] = (byte) payload[i];
			sum += payload[i] & 0xFF;
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	@Test
	public void keysTemperatureAndRequests() {
		assertArrayEquals(bytes(0x7A, 0x7A, 0x07, 0x20, 0x00, 0x0A, 0x31), ac.setKey(10));
		assertArrayEquals(bytes(0x7A, 0x7A, 0x07, 0x20, 0x00, 0x75, 0x9C), ac.setKey(117));
		// the no-gear key needs both bytes
		assertArrayEquals(bytes(0x7A, 0x7A, 0x07, 0x20, 0x04, 0xA6, 0xD1), ac.setKey(1190));
		assertArrayEquals(bytes(0x7A, 0x7A, 0x06, 0x22, 0x1B, 0x43), ac.setTemperatureInt(27));
		assertArrayEquals(bytes(0x7A, 0x7A, 0x06, 0x22, 0x58, 0x80), ac.setTemperatureInt(88));
		assertArrayEquals(bytes(0x7A, 0x7A, 0x05, 0x23, 0x28), ac.getStatusData());
		assertArrayEquals(bytes(0x7A, 0x7A, 0x06, 0xA8, 0x01, 0xAF), ac.get_WIFI_INFO(1));
	}

	@Test
	public void statusFrames() {
		AirConditionerKey k = parse(status(1, 2, 5, 3, 79, 0xFB, 0x01 | 0x02 | 0x08 | 0x20));
		assertEquals(0x21, k.rec_cmd);
		assertTrue(k.power);
		assertEquals(ModeList.HEAT, k.mode);
		assertEquals(FanList.Gear5, k.fan);
		assertEquals(SwingList.ALLSWING, k.swing);
		assertEquals(79, k.temperature);
		// indoor temperatures below zero come as a signed byte
		assertEquals(-5, k.inner_temperature);
		assertTrue(k.temperatureMode);
		assertTrue(k.sleep);
		assertFalse(k.health);
		assertTrue(k.heat);
		assertFalse(k.light);
		assertEquals(1, k.auxiliary_heating);

		k = parse(status(0, 4, 6, 0, 16, 27, 0x04 | 0x10));
		assertFalse(k.power);
		assertEquals(ModeList.AIRSUPPLY, k.mode);
		assertEquals(FanList.NoGear, k.fan);
		assertEquals(SwingList.ALLSWINGCLOSE, k.swing);
		assertFalse(k.temperatureMode);
		assertFalse(k.sleep);
		assertTrue(k.health);
		assertTrue(k.light);
		assertEquals(0, k.auxiliary_heating);
	}

	@Test
	public void wifiInfoReplies() {
		// 1: the air conditioner's system version and the Wi-Fi firmware id, two bytes each
		AirConditionerKey k = parse(bytes(0x7A, 0x7A, 0x0A, 0xA8, 0x01, 0x01, 0x03, 0x00, 0x07, 0xBE));
		assertEquals(0xA8, k.rec_cmd & 0xFF);
		assertEquals(1, k.wifi_cmd);
		assertEquals(259, k.aircondition_system_version);
		assertEquals(7, k.wifi_firmware_id);
		// 6: the name, in UTF-8, as the app sends it
		byte[] name = ac.set_WIFI_INFO(6, "客厅 AC");
		assertEquals(name.length, name[2]);
		k = parse(name);
		assertEquals(6, k.wifi_cmd);
		assertEquals("客厅 AC", k.ac_name);
		// 2: upgrade progress
		k = parse(bytes(0x7A, 0x7A, 0x07, 0xA8, 0x02, 0x10, 0xC1));
		assertEquals(2, k.wifi_cmd);
		assertEquals(0x10, k.wifi_cmd_firmware);
		assertNull(k.ac_name);
	}

	@Test
	public void foreignShortOrBrokenFramesKeepTheLastStatus() {
		parse(status(1, 1, 2, 1, 24, 26, 0));
		byte[][] foreign = {
				bytes(0xAE, 0x00, 0x00), // the TCP heartbeat
				bytes(0x7A, 0x7A, 0x05, 0x23), // cut short
				bytes(0x7A, 0x7A, 0x0C, 0x21, 0x00, 0x00), // shorter than its length
				bytes(0x7B, 0x7A, 0x05, 0x23, 0x28), // another head
				bytes(0x7A, 0x7A, 0x05, 0x23, 0x29), // checksum wrong
				bytes(0x7A, 0x7A, 0x03, 0x23, 0x26), // length below a frame
		};
		for (byte[] f : foreign) {
			AirConditionerKey k = parse(f);
			assertEquals(0, k.rec_cmd);
			assertTrue(k.power);
			assertEquals(ModeList.COOL, k.mode);
			assertEquals(FanList.Gear2, k.fan);
			assertEquals(SwingList.UPDOWN, k.swing);
			assertEquals(24, k.temperature);
			assertEquals(26, k.inner_temperature);
		}
		assertEquals(0, ObbetiaAirConditioner.getAirConditionerState(null, 0).rec_cmd);
		// a status frame followed by other bytes in the same read is still read
		byte[] two = new byte[17];
		System.arraycopy(status(0, 3, 1, 2, 20, 22, 0), 0, two, 0, 12);
		System.arraycopy(ac.getStatusData(), 0, two, 12, 5);
		AirConditionerKey k = ObbetiaAirConditioner.getAirConditionerState(two, two.length);
		assertEquals(0x21, k.rec_cmd);
		assertEquals(ModeList.DEHUMIDITY, k.mode);
	}
}
