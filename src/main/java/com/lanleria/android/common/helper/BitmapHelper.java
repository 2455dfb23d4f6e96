/*
 * Saves a bitmap as a JPEG file at quality 90, reports success as a boolean, and logs I/O failures
 * instead of throwing.
 */
package com.lanleria.android.common.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class BitmapHelper {

	private static final int JPEG_QUALITY = 90;

	/** Returns whether the bitmap was written in full. */
	public static boolean saveBitmap(Context context, Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				// An IOException from close also lands in the catch, so the result is false.
				out.close();
			}
		} catch (IOException e) {
			Log.e("BitmapHelper", "cannot save " + file, e);
			return false;
		}
	}
}
