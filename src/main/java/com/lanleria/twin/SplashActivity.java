/*
 * Picks the screens for the shared splash: the main screen is EnterNumberActivity since showComics
 * is fixed false, the welcome screen is comics until they were shown, then WhatsNewActivity.
 */
package com.lanleria.twin;

import android.app.Activity;

public class SplashActivity extends com.lanleria.android.common.ui.SplashActivity {

	@Override
	public Class<? extends Activity> getMainActivityClass() {
		boolean showComics = false;
		return showComics ? ComicsActivity.class : EnterNumberActivity.class; 
	}

	@Override
	public Class<? extends Activity> getWelcomeScreenActivityClass() {
		return ComicsActivity.isComicsShown(this) ? WhatsNewActivity.class : ComicsActivity.class;
	}

}
