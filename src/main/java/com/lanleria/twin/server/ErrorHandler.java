/*
 * Shows a short toast with the throwable's message, or the text null when there is no throwable.
 */
package com.lanleria.twin.server;

import android.content.Context;
import android.widget.Toast;

public class ErrorHandler {

	public static void handleException(Context context, Throwable t) {
		Toast.makeText(context, "Error:" + (t != null ? t.getMessage() : "null"), Toast.LENGTH_SHORT).show();
	}
}
