package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private String launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanleria.twin");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunOpensComicsThenMainScreen() {
		assertEquals(ComicsActivity.class.getName(), launch());
		assertEquals(EnterNumberActivity.class.getName(), launch());
	}
}
