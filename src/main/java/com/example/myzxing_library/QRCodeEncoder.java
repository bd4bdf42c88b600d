package com.example.myzxing_library;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders text as a square QR code bitmap: ZXing encodes it into a bit matrix of the requested
 * size, which is copied pixel by pixel into an ARGB bitmap.
 */
public class QRCodeEncoder {
	/**
	 * A size x size black-on-white QR code of content, or null when it cannot be encoded.
	 */
	public static Bitmap syncEncodeQRCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// The hint makes multibyte text, such as Chinese, encode as UTF-8 bytes instead of the
		// writer's default charset.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major order: module (x, y) lands at y * size + x, the layout
					// createBitmap expects.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
