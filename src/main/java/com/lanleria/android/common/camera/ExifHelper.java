package com.lanleria.android.common.camera;

import java.io.IOException;

import android.media.ExifInterface;

public class ExifHelper {

	/** Degrees to turn the image upright, from its EXIF orientation; 0 when unknown. */
	public static int getRotation(String path) {
		try {
			// A missing tag reads as normal; flipped and transposed orientations also fall to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// Unreadable file: no rotation.
			return 0;
		}
	}
}
