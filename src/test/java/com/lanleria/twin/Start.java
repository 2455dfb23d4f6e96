/*
 * Walks the app from its launcher intent under Robolectric with the backend running. Each screen
 * the app starts is built, idled and its visible text printed, until no further activity is
 * started. It asserts nothing and only prints what each screen shows.
 */
package com.lanleria.twin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host: the launcher intent under Robolectric, with the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		backend.Backend.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanleria.twin");
		while (intent != null) {
			// The activity class is resolved from the Intent's component name so any screen can be
			// built.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Idles so queued work, including server replies, has filled the views before
			// printing.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + type.getName());
			print(activity.getWindow().getDecorView());
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		backend.Backend.stop();
	}

	/**
	 * Depth-first over the view tree. A view that is not VISIBLE hides its whole subtree, so text
	 * inside gone sections is skipped.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
