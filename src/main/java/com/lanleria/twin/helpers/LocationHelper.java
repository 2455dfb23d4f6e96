package com.lanleria.twin.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

	/**
	 * Newest last known location over all providers; null when there is none or no permission.
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// false also lists disabled providers, so an old fix from a provider that is now off
			// can still win.
			for (String provider : manager.getProviders(false)) {
				Location location = manager.getLastKnownLocation(provider);
				// Only the fix time decides; accuracy is not compared.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
