// Stand-in for the GetJar SDK's context: keeps the app's receiver for purchase results.
package com.getjar.sdk;

import android.os.ResultReceiver;

public class GetJarContext {
	final ResultReceiver receiver;

	GetJarContext(ResultReceiver receiver) {
		this.receiver = receiver;
	}
}
