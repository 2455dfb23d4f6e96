/*
 * Builds image URLs by appending a density suffix to the base URL: either the screenResolution
 * string resource or the fixed "-xhdpi".
 */
package com.lanleria.twin.helpers;

import android.content.Context;

import com.lanleria.sociallib.R;

public class ImageHelper {

	public static String screenResolution;

	public static String getScreenAdaptedImageUrl(Context context, String url) {
		// The resource is read on the first call only and kept in the static field, so later calls
		// ignore their context.
		if (screenResolution == null) {
			screenResolution = context.getResources().getString(
					R.string.screenResolution);
		}
		return url + "-" + screenResolution;
	}
	
	public static String getLargeImageUrl(Context context, String url) {
		return url + "-xhdpi";
	}
}
