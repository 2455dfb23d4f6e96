// Stand-in for the GetJar SDK's entry point: no server, no token check.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	public static GetJarContext createContext(String token, Context context, ResultReceiver receiver) {
		return new GetJarContext(receiver);
	}
}
