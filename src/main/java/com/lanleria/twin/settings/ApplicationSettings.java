/*
 * Supplies the app's parameter map to the shared settings base class. The map is filled once, when
 * the class loads, and one static instance is shared by every ApplicationSettings object.
 */
package com.lanleria.twin.settings;

import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.sociallib.R;
import com.lanleria.twin.VersionAnalyzer;

import java.util.HashMap;
import java.util.Map;

public class ApplicationSettings extends com.lanleria.android.common.settings.ApplicationSettings {
	static Map<ApplicationParams, Object> map;
	static {
		map = new HashMap<ApplicationParams, Object>();
		map.put(ApplicationParams.GETJAR_mToken, "YOUR_GETJAR_TOKEN");
		map.put(ApplicationParams.GETJAR_price, 105);
		map.put(ApplicationParams.GETJAR_productNameResourceId, R.string.getJarProductName);
		map.put(ApplicationParams.GETJAR_productDescriptionResourceId, R.string.getJarProductDescription);
		// The class is stored by name, as a String, rather than as a Class object.
		map.put(ApplicationParams.VERSION_ANALIZER_CLASS, VersionAnalyzer.class.getName());
		map.put(ApplicationParams.INMOBI_APP_ID, "YOUR_INMOBI_APP_ID"); 
	}

	@Override
	public Map<ApplicationParams, Object> getSettings() {
		// Returns the live static map, not a copy, so any change a caller makes is seen by every
		// later caller.
		return map;
	}
}
