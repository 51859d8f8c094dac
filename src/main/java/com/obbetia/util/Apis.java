package com.obbetia.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbetia.set.QRCodeData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device QR code and small map helpers. A code holds a JSON object with the keys deviceName,
 * deviceType and deviceUID.
 */
public class Apis {

	/**
	 * Reads the text of a scanned code. Returns null when the text is not such a code.
	 */
	public static QRCodeData AnalysisQRC(String text) {
		try {
			JSONObject jo = new JSONObject(text);
			QRCodeData qrc = new QRCodeData();
			qrc.setDeviceName(jo.getString("deviceName"));
			qrc.setDeviceType(jo.getString("deviceType"));
			qrc.setDeviceUID(jo.getString("deviceUID"));
			return qrc;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A black on white QR code of the device, width x height pixels.
	 */
	public static Drawable createQRCImage(QRCodeData qrc, int width, int height) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("deviceName", qrc.getDeviceName());
			jo.put("deviceType", qrc.getDeviceType());
			jo.put("deviceUID", qrc.getDeviceUID());
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(jo.toString(),
					BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return new BitmapDrawable(bitmap);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The key of a one-entry map.
	 */
	public static String getMapKey(Map<String, Drawable> map) {
		return map.keySet().iterator().next();
	}

	/**
	 * The value of a one-entry map.
	 */
	public static Drawable getMapValue(Map<String, Drawable> map) {
		return map.values().iterator().next();
	}
}
