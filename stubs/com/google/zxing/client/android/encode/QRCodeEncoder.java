/*
 * Stand-in for the ZXing Barcode Scanner's QRCodeEncoder (com.google.zxing.client.android.encode,
 * in the fork this app used), not the real library: encodes the intent's "ENCODE_DATA" text in its
 * "ENCODE_FORMAT" (a com.google.zxing.BarcodeFormat name) with zxing core, as a black-on-white
 * Bitmap of the size asked for.
 */
package com.google.zxing.client.android.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public final class QRCodeEncoder {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final String contents;
	private final BarcodeFormat format;

	/**
	 * The size comes with each encodeAsBitmap call, so dimension is not kept; useVCard only matters
	 * for contact data, which this app never encodes.
	 */
	public QRCodeEncoder(Context activity, Intent intent, int dimension, boolean useVCard) throws WriterException {
		String formatName = intent.getStringExtra("ENCODE_FORMAT");
		format = formatName == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(formatName);
		contents = intent.getStringExtra("ENCODE_DATA");
		if (contents == null || contents.isEmpty()) {
			throw new WriterException("No ENCODE_DATA to encode");
		}
	}

	public Bitmap encodeAsBitmap(int width, int height) throws WriterException {
		BitMatrix result = new MultiFormatWriter().encode(contents, format, width, height);
		int matrixWidth = result.getWidth();
		int matrixHeight = result.getHeight();
		int[] pixels = new int[matrixWidth * matrixHeight];
		for (int y = 0; y < matrixHeight; y++) {
			int offset = y * matrixWidth;
			for (int x = 0; x < matrixWidth; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
		return bitmap;
	}
}
