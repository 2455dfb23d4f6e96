package com.lanleria.twin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared test steps: the backend replacement, server calls run in place, a signed-in user. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the backend once per JVM and runs the app's AsyncTasks on the calling thread. */
	public static void setUp() throws Exception {
		backend.Backend.start();
		// AsyncTasks run inline on the caller, so idle() is enough for server calls to finish.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device account whose e-mail the app sends. */
	public static void addAccount(String email) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// With no intent, a plain one for the given screen is used.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
		T activity = controller.setup().get();
		idle();
		return activity;
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Signs in only this account, sends the digit through EnterNumberActivity as the user does; the session is then stored. */
	public static NumberSendedActivity sendNumber(String email, int digit) {
		// Removes other accounts so the app sends this e-mail.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
		addAccount(email);
		EnterNumberActivity enter = start(EnterNumberActivity.class, null);
		((android.widget.TextView) enter.findViewById(R.id.numberTextView)).setText("" + digit);
		enter.send(null);
		idle();
		Intent next = nextStarted();
		// Skips any other screens started on the way until the result screen.
		while (next != null && !NumberSendedActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = nextStarted();
		}
		return Robolectric.buildActivity(NumberSendedActivity.class, next).setup().get();
	}
}
