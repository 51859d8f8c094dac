package com.obbetia.set;

/**
 * A reply of the OTA server: softwareData for the app, firmwareData for the device's Wi-Fi module.
 */
public class OTAData {
	public Release softwareData;
	public Release firmwareData;

	/**
	 * code 0: a newer release is offered, any other code: none.
	 */
	public static class Release {
		int code;
		int vc;				// version code of the release
		String version;		// version name (software)
		String url;
		String content;		// release notes
		String checksum;	// firmware
		int filesize;		// firmware

		public int getCode() {
			return code;
		}

		public int getVc() {
			return vc;
		}

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}

		public String getContent() {
			return content;
		}

		public String getChecksum() {
			return checksum;
		}

		public int getFilesize() {
			return filesize;
		}
	}
}
