/*
 * Reads and writes one boolean under IS_SHOWED_REFERAL_DIALOG in the app's default
 * SharedPreferences, so the value survives restarts.
 */
package com.lanleria.twin.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReferalHelpers {

	private static final String IS_SHOWED_REFERAL_DIALOG = "isShowedReferalDialog";

	public static boolean isShowedReferalDialog(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reads false until setShowedReferalDialog has stored a value.
		return settings.getBoolean(IS_SHOWED_REFERAL_DIALOG, false);
	}

	public static void setShowedReferalDialog(Context context, boolean isShowed) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit() writes synchronously on the calling thread, and its success result is not
		// checked.
		settings.edit().putBoolean(IS_SHOWED_REFERAL_DIALOG, isShowed).commit();
	}

}
