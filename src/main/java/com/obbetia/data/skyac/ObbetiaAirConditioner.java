package com.obbetia.data.skyac;

import java.io.UnsupportedEncodingException;

/**
 * The air conditioner's frames. Each frame is 0x7A 0x7A, the length of the whole frame, the
 * command, its payload and a checksum: the low byte of the sum of the bytes from the length to
 * the end of the payload.
 */
public class ObbetiaAirConditioner {

	static final byte HEAD = 0x7A;
	static final byte CMD_KEY = 0x20;
	static final byte CMD_STATUS = 0x21;
	static final byte CMD_TEMPERATURE = 0x22;
	static final byte CMD_GET_STATUS = 0x23;
	static final byte CMD_WIFI_INFO = (byte) 0xA8;

	// Status payload: power, mode, fan, swing, set temperature, indoor temperature, flags
	static final int FLAG_FAHRENHEIT = 0x01;
	static final int FLAG_SLEEP = 0x02;
	static final int FLAG_HEALTH = 0x04;
	static final int FLAG_HEAT = 0x08;
	static final int FLAG_LIGHT = 0x10;
	static final int FLAG_AUXILIARY_HEATING = 0x20;

	/** The last status reported, kept for the frames that carry none. */
	private static AirConditionerKey lastState;

	// In the order of their codes in the status frame
	public enum ModeList {
		AUTO, COOL, HEAT, DEHUMIDITY, AIRSUPPLY
	}

	public enum FanList {
		AUTO, Gear1, Gear2, Gear3, Gear4, Gear5, NoGear
	}

	public enum SwingList {
		ALLSWINGCLOSE, UPDOWN, LEFTRIGHT, ALLSWING
	}

	public static class AirConditionerKey {
		public byte rec_cmd;
		public byte wifi_cmd;
		// Status
		public Boolean power;
		public ModeList mode;
		public FanList fan;
		public SwingList swing;
		public int temperature;
		public int inner_temperature;
		public boolean temperatureMode;
		public boolean sleep;
		public boolean health;
		public boolean heat;
		public boolean light;
		public int auxiliary_heating;
		// WIFI_INFO replies
		public int aircondition_system_version;
		public int wifi_firmware_id;
		public byte wifi_cmd_firmware;
		public String ac_name;

		AirConditionerKey(AirConditionerKey last) {
			if (last != null) {
				power = last.power;
				mode = last.mode;
				fan = last.fan;
				swing = last.swing;
				temperature = last.temperature;
				inner_temperature = last.inner_temperature;
				temperatureMode = last.temperatureMode;
				sleep = last.sleep;
				health = last.health;
				heat = last.heat;
				light = last.light;
				auxiliary_heating = last.auxiliary_heating;
			}
		}
	}

	private static byte[] frame(byte cmd, byte[] payload) {
		int n = payload.length + 5;
		byte[] data = new byte[n];
		data[0] = HEAD;
		data[1] = HEAD;
		data[2] = (byte) n;
		data[3] = cmd;
		System.arraycopy(payload, 0, data, 4, payload.length);
		data[n - 1] = checksum(data, n);
		return data;
	}

	private static byte checksum(byte[] data, int n) {
		int sum = 0;
		for (int i = 2; i < n - 1; i++) {
			sum += data[i] & 0xFF;
		}
		return (byte) sum;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/** A key of the remote: 10 power toggle, 100-119 the functions, 1190 no fan gear. */
	public byte[] setKey(int key) {
		return frame(CMD_KEY, new byte[] { (byte) (key >> 8), (byte) key });
	}

	/** The set temperature, in the unit the device reports. */
	public byte[] setTemperatureInt(int temperature) {
		return frame(CMD_TEMPERATURE, new byte[] { (byte) temperature });
	}

	public byte[] getStatusData() {
		return frame(CMD_GET_STATUS, new byte[0]);
	}

	public byte[] get_WIFI_INFO(int cmd) {
		return frame(CMD_WIFI_INFO, new byte[] { (byte) cmd });
	}

	/** WIFI_INFO 6: the device's name. */
	public byte[] set_WIFI_INFO(int cmd, String name) {
		byte[] nameBytes = utf8(name);
		byte[] payload = new byte[nameBytes.length + 1];
		payload[0] = (byte) cmd;
		System.arraycopy(nameBytes, 0, payload, 1, nameBytes.length);
		return frame(CMD_WIFI_INFO, payload);
	}

	/** WIFI_INFO 2: firmware upgrade from url; url and checksum length-prefixed, size in 4 bytes. */
	public byte[] set_WIFI_INFO(int cmd, String url, String checksum, int filesize) {
		byte[] urlBytes = utf8(url);
		byte[] sumBytes = utf8(checksum);
		byte[] payload = new byte[urlBytes.length + sumBytes.length + 7];
		payload[0] = (byte) cmd;
		payload[1] = (byte) urlBytes.length;
		System.arraycopy(urlBytes, 0, payload, 2, urlBytes.length);
		int i = urlBytes.length + 2;
		payload[i++] = (byte) sumBytes.length;
		System.arraycopy(sumBytes, 0, payload, i, sumBytes.length);
		i += sumBytes.length;
		payload[i++] = (byte) (filesize >> 24);
		payload[i++] = (byte) (filesize >> 16);
		payload[i++] = (byte) (filesize >> 8);
		payload[i] = (byte) filesize;
		return frame(CMD_WIFI_INFO, payload);
	}

	/**
	 * Reads the first frame in data. A frame that is short, foreign or fails its checksum gives
	 * rec_cmd 0; the status fields always hold the last status reported.
	 */
	public static AirConditionerKey getAirConditionerState(byte[] data, int len) {
		AirConditionerKey key = new AirConditionerKey(lastState);
		if (data == null || len > data.length || len < 5 || data[0] != HEAD || data[1] != HEAD) {
			return key;
		}
		int n = data[2] & 0xFF;
		if (n < 5 || n > len || checksum(data, n) != data[n - 1]) {
			return key;
		}
		key.rec_cmd = data[3];
		if (key.rec_cmd == CMD_STATUS && n >= 12) {
			key.power = data[4] != 0;
			key.mode = ModeList.values()[(data[5] & 0xFF) % ModeList.values().length];
			key.fan = FanList.values()[(data[6] & 0xFF) % FanList.values().length];
			key.swing = SwingList.values()[(data[7] & 0xFF) % SwingList.values().length];
			key.temperature = data[8] & 0xFF;
			key.inner_temperature = data[9];
			int flags = data[10] & 0xFF;
			key.temperatureMode = (flags & FLAG_FAHRENHEIT) != 0;
			key.sleep = (flags & FLAG_SLEEP) != 0;
			key.health = (flags & FLAG_HEALTH) != 0;
			key.heat = (flags & FLAG_HEAT) != 0;
			key.light = (flags & FLAG_LIGHT) != 0;
			key.auxiliary_heating = (flags & FLAG_AUXILIARY_HEATING) != 0 ? 1 : 0;
			lastState = key;
		} else if (key.rec_cmd == CMD_WIFI_INFO && n >= 6) {
			key.wifi_cmd = data[4];
			if (key.wifi_cmd == 1 && n >= 10) {
				key.aircondition_system_version = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
				key.wifi_firmware_id = ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
			} else if (key.wifi_cmd == 2 && n >= 7) {
				key.wifi_cmd_firmware = data[5];
			} else if (key.wifi_cmd == 6) {
				try {
					key.ac_name = new String(data, 5, n - 6, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return key;
	}
}
