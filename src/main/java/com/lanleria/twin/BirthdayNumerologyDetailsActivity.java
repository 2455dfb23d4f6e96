/*
 * Shows HTML text for one birthday numerology number passed in the numParam extra.
 */
package com.lanleria.twin;

import android.app.Activity;

import com.lanleria.android.common.ui.AbstractWhatsNewActivity;

public class BirthdayNumerologyDetailsActivity extends AbstractWhatsNewActivity {
    public static final String NUM_PARAM = "numParam";

    @Override
    protected int getHTMLText() {
        // For number 7 this looks up birthdayNumerologyDescr7Html; getIdentifier returns 0 when no
        // such string exists.
        String name = "birthdayNumerologyDescr" + getIntent().getExtras().getInt(NUM_PARAM) + "Html";
        int resId = getResources().getIdentifier(name, "string", getPackageName());

        return resId;
    }

    @Override protected Class<? extends Activity> getMainClass() {
        return null;
    }
}
