/*
 * Supplies the string resources for the what's-new text and the welcome text. It also names
 * EnterNumberActivity as the main class for the base screen.
 */
package com.lanleria.twin;

import android.app.Activity;

import com.lanleria.android.common.ui.AbstractWhatsNewActivity;
import com.lanleria.sociallib.R;

public class WhatsNewActivity extends AbstractWhatsNewActivity{

	@Override
	protected int getHTMLText() {
		return R.string.whatsNewText;
	}

	@Override
	protected int getApplicationWelcomeScreenHTMLText() {
		return R.string.welcomeHtml;
	}

	@Override
	protected Class<? extends Activity> getMainClass() {
		return EnterNumberActivity.class;
	}
}
