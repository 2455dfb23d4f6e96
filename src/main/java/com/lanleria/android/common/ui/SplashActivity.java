/*
 * Picks the first screen at launch by comparing the installed version code with the last one
 * stored in the default shared preferences, then closes itself.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Launcher: opens the welcome screen once per app version (the first run included), else the main screen.
 */
public abstract class SplashActivity extends Activity {

	private static final String WELCOME_SHOWN_VERSION = "welcomeScreenShownVersion";

	public abstract Class<? extends Activity> getMainActivityClass();

	public abstract Class<? extends Activity> getWelcomeScreenActivityClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Package info that cannot be read counts as version 0.
			version = 0;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Class<? extends Activity> next;
		// Nothing stored reads as -1, so a first run shows the welcome screen for any non-negative
		// version.
		if (preferences.getInt(WELCOME_SHOWN_VERSION, -1) != version) {
			next = getWelcomeScreenActivityClass();
			// The version is stored before leaving, so the welcome screen is not shown twice for
			// the same version.
			preferences.edit().putInt(WELCOME_SHOWN_VERSION, version).commit();
		} else {
			next = getMainActivityClass();
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
