/*
 * Converts density-independent pixels to whole pixels using the context's display metrics.
 */
package com.lanleria.android.common.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DpHelper {

	public static int convertToPx(Context context, int dp) {
		// At density 1.5, 10 dp gives 15.0 and 7 dp gives 10.5, which rounds to 11.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
