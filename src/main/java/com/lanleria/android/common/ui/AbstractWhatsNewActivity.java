/*
 * Builds its layout in code: scrolling HTML text above a full-width OK button. Subclasses supply
 * the string resource ids and the screen to open next.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanleria.android.common.helper.DpHelper;

/**
 * Shows the app's welcome HTML (if any) and the HTML text, and a button leading to the main screen.
 */
public abstract class AbstractWhatsNewActivity extends Activity {

	protected abstract int getHTMLText();

	/**
	 * 0 means no welcome text; subclasses override this to prepend one.
	 */
	protected int getApplicationWelcomeScreenHTMLText() {
		return 0;
	}

	protected abstract Class<? extends Activity> getMainClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int text = getHTMLText();
		// With no text the screen closes without showing anything or opening the main screen.
		if (text == 0) {
			finish();
			return;
		}
		int welcome = getApplicationWelcomeScreenHTMLText();
		int padding = DpHelper.convertToPx(this, 10);
		TextView textView = new TextView(this);
		textView.setPadding(padding, padding, padding, padding);
		// With a welcome text the result is the welcome, a line break, then the text, all parsed
		// as HTML.
		textView.setText(Html.fromHtml((welcome != 0 ? getString(welcome) + "<br/>" : "") + getString(text)));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		Button button = new Button(this);
		button.setText(android.R.string.ok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null main class makes OK simply close the screen.
				if (getMainClass() != null) {
					startActivity(new Intent(AbstractWhatsNewActivity.this, getMainClass()));
				}
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the scroll view fill whatever space the button leaves.
		layout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
