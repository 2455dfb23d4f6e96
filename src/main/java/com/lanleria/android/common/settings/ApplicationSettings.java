/*
 * Loads one app-specific settings subclass by reflection and exposes its key/value map through
 * typed getters.
 */
package com.lanleria.android.common.settings;

import java.util.Map;

import android.content.Context;

/**
 * Per-app values; each app has its subclass <app package>.settings.ApplicationSettings.
 */
public abstract class ApplicationSettings {

	private static ApplicationSettings instance;

	public abstract Map<ApplicationParams, Object> getSettings();

	public static synchronized ApplicationSettings getInstance(Context context) {
		if (instance == null) {
			try {
				// For package com.example.app this loads
				// com.example.app.settings.ApplicationSettings through its no-argument
				// constructor; later calls reuse that instance whatever context they pass.
				instance = (ApplicationSettings) Class.forName(context.getPackageName() + ".settings.ApplicationSettings").getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("no settings class for " + context.getPackageName(), e);
			}
		}
		return instance;
	}

	public String getString(ApplicationParams param) {
		return (String) getSettings().get(param);
	}

	public int getInt(ApplicationParams param) {
		// Unboxing throws NullPointerException for an absent key, and the cast throws
		// ClassCastException for a non-Integer value.
		return (Integer) getSettings().get(param);
	}
}
