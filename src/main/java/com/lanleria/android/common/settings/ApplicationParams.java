/*
 * Keys of the map that each app's settings subclass returns, read through getString or getInt.
 */
package com.lanleria.android.common.settings;

public enum ApplicationParams {
	GETJAR_mToken, GETJAR_price, GETJAR_productNameResourceId, GETJAR_productDescriptionResourceId, VERSION_ANALIZER_CLASS, INMOBI_APP_ID
}
