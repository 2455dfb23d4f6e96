// Stand-in for the GetJar SDK's sign-in listener.
package com.getjar.sdk.listener;

import com.getjar.sdk.User;

public interface EnsureUserAuthListener {
	void userAuthCompleted(User newUser);
}
