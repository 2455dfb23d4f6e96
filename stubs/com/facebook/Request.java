// Stand-in for the Facebook SDK's graph request: the friends are the ones a test gave its Session; no network.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserListCallback callback;

	private Request(Session session, GraphUserListCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, callback);
	}

	/** Answers later on the main thread; with no session or no friend list it fails as the SDK does, with null users. */
	public void executeAsync() {
		final List<GraphUser> users = session == null || session.friends == null ? null : new ArrayList<GraphUser>(session.friends);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(users, new Response());
			}
		});
	}
}
