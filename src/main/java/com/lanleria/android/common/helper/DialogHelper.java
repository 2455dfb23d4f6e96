/*
 * Builds and shows alert dialogs, some of which the user can silence for good. Each silenced
 * dialog is a boolean under its own key in the default shared preferences. isShown reads that
 * flag, and the show-again dialog checks it before building anything. When a button is clicked
 * with the box ticked, the dialog sets the flag through setShown.
 */
package com.lanleria.android.common.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.lanleria.twin.R;

public class DialogHelper {

	/** Value "which" the extra button of showDialogWithShowAgainOption hands to the listener. */
	private static final int EXTRA_BUTTON = 2;

	public static boolean isShown(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void setShown(Context context, String key, boolean shown) {
		// commit writes synchronously, so the flag is stored before the wrapped listener runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, shown).commit();
	}

	public static AlertDialog.Builder createBuilder(Activity activity, int title, int message, OnClickListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener);
	}

	public static void showDialog(Activity activity, int title, int message) {
		showDialog(activity, title, message, null);
	}

	public static void showDialog(Activity activity, int title, int message, OnClickListener listener) {
		createBuilder(activity, title, message, listener).show();
	}

	public static void showDialogWithShowAgainOption(Activity activity, String key, int title, int message, OnClickListener listener) {
		// Icon 0 shows no icon, and a null extra button leaves only OK.
		showDialogWithShowAgainOption(activity, key, activity.getString(title), activity.getString(message), 0, listener, null);
	}

	/**
	 * Shows the dialog unless "don't show again" was ticked for the key before. OK reaches the
	 * listener as BUTTON_POSITIVE, the extra button (when not null) as 2; icon 0 or -1 is none.
	 */
	public static void showDialogWithShowAgainOption(final Activity activity, final String key, String title, String message,
			int icon, final OnClickListener listener, String extraButton) {
		// A silenced dialog returns at once, and its listener is never called.
		if (isShown(activity, key)) {
			return;
		}
		final CheckBox dontShowAgain = new CheckBox(activity);
		dontShowAgain.setText(R.string.dontShowAgain);
		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only button clicks record the choice; closing the dialog with back calls no
				// button listener, so the ticked box is not saved then.
				if (dontShowAgain.isChecked()) {
					setShown(activity, key, true);
				}
				if (listener != null) {
					// BUTTON_NEUTRAL is -3 in the framework, so callers receive 2 for the extra
					// button and -1 for OK.
					listener.onClick(dialog, which == DialogInterface.BUTTON_NEUTRAL ? EXTRA_BUTTON : which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setView(dontShowAgain).setPositiveButton(android.R.string.ok, onClick);
		// The check is icon > 0, so both 0 and -1 skip the icon.
		if (icon > 0) {
			builder.setIcon(icon);
		}
		if (extraButton != null) {
			builder.setNeutralButton(extraButton, onClick);
		}
		builder.show();
	}
}
