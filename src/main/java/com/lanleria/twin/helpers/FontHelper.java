/*
 * Builds an emoji Typeface from the bundled asset font/AndroidEmoji.ttf, creating a new Typeface
 * on every call.
 */
package com.lanleria.twin.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

	public static Typeface createEmojiTypeface(Context context) {
		String EMOJI_FONT_PATH = "font/AndroidEmoji.ttf";
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				EMOJI_FONT_PATH);
		return typeFace;
	}
}
