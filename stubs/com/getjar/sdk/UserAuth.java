// Stand-in for the GetJar SDK's account sign-in: signs no one in, so the listener is never called.
package com.getjar.sdk;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {

	public UserAuth(GetJarContext context) {
	}

	public void ensureUserAsync(String title, EnsureUserAuthListener listener) {
	}
}
