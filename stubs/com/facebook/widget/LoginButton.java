// Stand-in for the Facebook SDK's login button: signs no one in; reports the user of a session a test opened.
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Delivers the open session's user later on the main thread, as a fetch would. */
	public void setUserInfoChangedCallback(final UserInfoChangedCallback callback) {
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onUserInfoFetched(session.getUser());
				}
			});
		}
	}
}
