// Stand-in for the Facebook SDK's Session: no sign-in of its own; a session (always open) exists only after a test's Session.setActiveSession(new Session(me, friends)).
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private final GraphUser user;
	final List<GraphUser> friends;

	/** Test hook: a signed-in account with its friends; null friends make the friends request fail. */
	public Session(GraphUser user, List<GraphUser> friends) {
		this.user = user;
		this.friends = friends;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Test hook: signs in (or out with null). */
	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return true;
	}

	public SessionState getState() {
		return SessionState.OPENED;
	}

	public GraphUser getUser() {
		return user;
	}
}
