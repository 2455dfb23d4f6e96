/*
 * Steps through eleven comic panels, one per call to next, then hands off to the next screen. Each
 * panel's drawable, caption, text size, gravity, margins and positioning rules come from a static
 * table built once when the class loads. onCreate sets up the views and font, then calls next to
 * show panel 0. Each later call advances currentImage and restyles the same ImageView and
 * TextView. Past the last panel, finishComics records a shown flag through DialogHelper, closes
 * the activity and may open WhatsNewActivity. isComicsShown reads that same flag.
 */
package com.lanleria.twin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.sociallib.R;

public class ComicsByTapActivity extends Activity {
	/**
	 * Eleven entries, filled by the static block below; next uses descriptions.length as its end
	 * bound.
	 */
	static ComicsDescription[] descriptions = new ComicsDescription[11];

	static {
		// Each panel gets its own LayoutParams instance, so the rules added for one panel never
		// pile up on another. These objects are static and outlive any single activity, so margins
		// that next writes into them stay set on the shared instance.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		descriptions[0] = new ComicsDescription(R.drawable.comics_scr1, R.string.comicsText1,
				R.dimen.comics1TextSize, Gravity.RIGHT, R.dimen.comics1MarginTop, R.dimen.comics1MarginLeft,
				R.dimen.comics1MarginBottom, R.dimen.comics1MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[1] = new ComicsDescription(R.drawable.comics_scr2, R.string.comicsText2,
				R.dimen.comics2TextSize, Gravity.LEFT, R.dimen.comics2MarginTop, R.dimen.comics2MarginLeft,
				R.dimen.comics2MarginBottom, R.dimen.comics2MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		descriptions[2] = new ComicsDescription(R.drawable.comics_scr3, R.string.comicsText3,
				R.dimen.comics3TextSize, Gravity.LEFT, R.dimen.comics3MarginTop, R.dimen.comics3MarginLeft,
				R.dimen.comics3MarginBottom, R.dimen.comics3MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		descriptions[3] = new ComicsDescription(R.drawable.comics_scr4, R.string.comicsText4,
				R.dimen.comics4TextSize, Gravity.RIGHT, R.dimen.comics4MarginTop, R.dimen.comics4MarginLeft,
				R.dimen.comics4MarginBottom, R.dimen.comics4MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		descriptions[4] = new ComicsDescription(R.drawable.comics_scr5, R.string.comicsText5,
				R.dimen.comics5TextSize, Gravity.LEFT, R.dimen.comics5MarginTop, R.dimen.comics5MarginLeft,
				R.dimen.comics5MarginBottom, R.dimen.comics5MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[5] = new ComicsDescription(R.drawable.comics_scr6, R.string.comicsText6,
				R.dimen.comics6TextSize, Gravity.LEFT, R.dimen.comics6MarginTop, R.dimen.comics6MarginLeft,
				R.dimen.comics6MarginBottom, R.dimen.comics6MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[6] = new ComicsDescription(R.drawable.comics_scr7, R.string.comicsText7,
				R.dimen.comics7TextSize, Gravity.RIGHT, R.dimen.comics7MarginTop, R.dimen.comics7MarginLeft,
				R.dimen.comics7MarginBottom, R.dimen.comics7MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[7] = new ComicsDescription(R.drawable.comics_scr8, R.string.comicsText8,
				R.dimen.comics8TextSize, Gravity.RIGHT, R.dimen.comics8MarginTop, R.dimen.comics8MarginLeft,
				R.dimen.comics8MarginBottom, R.dimen.comics8MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[8] = new ComicsDescription(R.drawable.comics_scr9, R.string.comicsText9,
				R.dimen.comics9TextSize, Gravity.RIGHT, R.dimen.comics9MarginTop, R.dimen.comics9MarginLeft,
				R.dimen.comics9MarginBottom, R.dimen.comics9MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[9] = new ComicsDescription(R.drawable.comics_scr10, R.string.comicsText10,
				R.dimen.comics10TextSize, Gravity.RIGHT, R.dimen.comics10MarginTop, R.dimen.comics10MarginLeft,
				R.dimen.comics10MarginBottom, R.dimen.comics10MarginRight, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descriptions[10] = new ComicsDescription(R.drawable.comics_scr11, R.string.comicsText11,
				R.dimen.comics11TextSize, Gravity.RIGHT, R.dimen.comics11MarginTop, R.dimen.comics11MarginLeft,
				R.dimen.comics11MarginBottom, R.dimen.comics11MarginRight, layout);
	}

	/**
	 * Holds resource ids, not final values. image is a drawable id, text a string id, and textSize
	 * and the four margins are dimen ids, where -1 for a margin means no resource. gravity is a
	 * Gravity constant, and layout carries the RelativeLayout alignment rules for the caption.
	 */
	private static class ComicsDescription {
		int image;
		int text;
		int textSize;
		int gravity;
		int topMargin;
		int leftMargin;
		int bottomMargin;
		int rightMargin;
		RelativeLayout.LayoutParams layout;

		public ComicsDescription(int image, int text, int textSize, int gravity, int topMargin, int leftMargin,
				int bottomMargin, int rightMargin, RelativeLayout.LayoutParams layout) {
			super();
			this.image = image;
			this.text = text;
			this.textSize = textSize;
			this.gravity = gravity;
			this.topMargin = topMargin;
			this.leftMargin = leftMargin;
			this.bottomMargin = bottomMargin;
			this.rightMargin = rightMargin;
			this.layout = layout;
		}
	}

	private static final int MAX_STEPS = 11;

	private ImageView imageView;
	private TextView textView;

	private static final String IS_COMICS_SHOWN_KEY = "isComicsShown";
	public static final String DONT_START_WELCOME_SCREEN = "dontStartWelcomeScreen";
	/**
	 * Starts at -1 so the first next call, made from onCreate, raises it to 0 and shows the first
	 * panel.
	 */
	int currentImage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comics);
		imageView = (ImageView) findViewById(R.id.comicsImage);
		textView = (TextView) findViewById(R.id.comicsText);
		// setup custom font typeface
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "font/china.ttf");
		textView.setTypeface(myTypeface, Typeface.BOLD);
		// Must run after the findViewById calls, because next writes straight into imageView and
		// textView.
		next(null);
	}

	/**
	 * Set next read piece
	 */
	public void next(View view) {
		// go to the next image
		currentImage++;
		// stop reading comics if we've reach the end, and start whats_new
		// dialog
		if (currentImage >= descriptions.length) {
			// Reached once the index passes the last panel. With 11 entries, the twelfth call
			// gives currentImage 11 ≥ 11. A further call would push the index higher and run
			// finishComics again.
			finishComics();
		} else {
			// otherwise start showing next comics part
			ComicsDescription description = descriptions[currentImage];
			imageView.setImageResource(description.image);
			textView.setText(description.text);
			RelativeLayout.LayoutParams layout = description.layout;

			// setMargins takes left, top, right, bottom, so the dimen ids are reordered to match.
			// Each id is converted to pixels through getInPixel, and an id of -1 becomes a -1 px
			// margin.
			layout.setMargins(getInPixel(description.leftMargin), getInPixel(description.topMargin),
					getInPixel(description.rightMargin), getInPixel(description.bottomMargin));
			// Applies the caption's margins and alignment rules for this panel. The params object
			// is the one just changed on the static entry.
			textView.setLayoutParams(layout);
			textView.setGravity(description.gravity);
			// getDimensionPixelSize already returns pixels, so the unit is given as PX. Without a
			// unit, setTextSize would read the number as sp and scale it a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
					description.textSize));
		}
	}

	/**
	 * Turns a dimen resource id into whole pixels through getDimensionPixelSize. The value -1 is
	 * passed straight through as -1 rather than looked up as a resource, so panels can leave a
	 * margin unset.
	 */
	private int getInPixel(int size) {
		int result = -1;
		if (size != -1) {
			result = getResources().getDimensionPixelSize(size);
		}
		return result;
	}

	private void finishComics() {
		// The flag is stored before the activity closes, so isComicsShown returns true from then
		// on, even if the next screen fails to start.
		DialogHelper.setShown(this, IS_COMICS_SHOWN_KEY, true);
		// finish only marks the activity to close when the current call returns, so the code below
		// it still runs.
		finish();
		// WhatsNewActivity opens when the intent has no extras, or when DONT_START_WELCOME_SCREEN
		// is false or absent, since getBoolean defaults to false. A caller passing true ends the
		// comics without opening another screen.
		if ((getIntent().getExtras() == null) || !getIntent().getExtras().getBoolean(DONT_START_WELCOME_SCREEN)) {
			Intent intent = new Intent(this, WhatsNewActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Checks if comics are shown
	 */
	public static boolean isComicsShown(Context context) {
		// Reads the same key that finishComics sets, so it stays false until the last panel has
		// been passed at least once.
		return DialogHelper.isShown(context, IS_COMICS_SHOWN_KEY);
	}
}
