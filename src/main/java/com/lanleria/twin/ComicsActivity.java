/*
 * Shows an 11-page comic introduction in a ViewPager with a circle indicator. A static initializer
 * fills a table of page descriptions, each holding an image, text, text size, gravity, margin
 * dimension ids and a RelativeLayout position. onCreate inflates one page per entry and hands the
 * pages and the table to the pager adapter. The next handler moves forward one page at a time. On
 * the last page it records through DialogHelper that the comic was shown, may open
 * WhatsNewActivity, and finishes. Pressing Back records the flag the same way, and isComicsShown
 * lets other code read that flag.
 */
package com.lanleria.twin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.sociallib.R;
import com.lanleria.twin.ui.ComicsPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ComicsActivity extends Activity {

    /**
     * Intent extra; when it is true, finishing the comic does not open WhatsNewActivity.
     */
    public static final String DONT_START_WELCOME_SCREEN = "dontStartWelcomeScreen";

    private static final String TAG = ComicsActivity.class.getSimpleName();
    int currentImage = -1;
    private ViewPager pager;
    private ComicsPagerAdapter adapter;
    private CirclePageIndicator indicator;

    /**
     * Every slot from 0 to 10 is filled in the static block. createPages iterates the array and
     * next compares against its length, so adding a page means enlarging the array and filling the
     * new slot.
     */
    static ComicsDescription[] descriptions = new ComicsDescription[11];

    private static final int MAX_STEPS = 11;

    /**
     * The key must be the same in finishComics and isComicsShown, or the flag that is written
     * would never be read.
     */
    private static final String IS_COMICS_SHOWN_KEY = "isComicsShown";

    static {
        // Each page gets its own LayoutParams carrying only alignment rules. This single instance
        // is stored in the description and reused every time the pages are built.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The constructor takes margins in the order top, left, bottom, right, which differs from
        // the left, top, right, bottom order that setMargins uses later.
        descriptions[0] = new ComicsDescription(R.drawable.comics_scr1, R.string.comicsText1, R.dimen.comics1TextSize, Gravity.RIGHT,
                R.dimen.comics1MarginTop, R.dimen.comics1MarginLeft, R.dimen.comics1MarginBottom, R.dimen.comics1MarginRight, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptions[1] = new ComicsDescription(R.drawable.comics_scr2, R.string.comicsText2, R.dimen.comics2TextSize, Gravity.LEFT,
                R.dimen.comics2MarginTop, R.dimen.comics2MarginLeft, R.dimen.comics2MarginBottom, R.dimen.comics2MarginRight, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        descriptions[2] = new ComicsDescription(R.drawable.comics_scr3, R.string.comicsText3, R.dimen.comics3TextSize, Gravity.LEFT,
                R.dimen.comics3MarginTop, R.dimen.comics3MarginLeft, R.dimen.comics3MarginBottom, R.dimen.comics3MarginRight, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        descriptions[3] = new ComicsDescription(R.drawable.comics_scr4, R.string.comicsText4, R.dimen.comics4TextSize, Gravity.RIGHT,
                R.dimen.comics4MarginTop, R.dimen.comics4MarginLeft, R.dimen.comics4MarginBottom, R.dimen.comics4MarginRight, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        descriptions[4] = new ComicsDescription(R.drawable.comics_scr5, R.string.comicsText5, R.dimen.comics5TextSize, Gravity.LEFT,
                R.dimen.comics5MarginTop, R.dimen.comics5MarginLeft, R.dimen.comics5MarginBottom, R.dimen.comics5MarginRight, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptions[5] = new ComicsDescription(R.drawable.comics_scr6, R.string.comicsText6, R.dimen.comics6TextSize, Gravity.LEFT,
                R.dimen.comics6MarginTop, R.dimen.comics6MarginLeft, R.dimen.comics6MarginBottom, R.dimen.comics6MarginRight, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptions[6] = new ComicsDescription(R.drawable.comics_scr7, R.string.comicsText7, R.dimen.comics7TextSize, Gravity.RIGHT,
                R.dimen.comics7MarginTop, R.dimen.comics7MarginLeft, R.dimen.comics7MarginBottom, R.dimen.comics7MarginRight, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pages 8 to 10 all use bottom, horizontally centered text with right gravity, but each
        // still gets a fresh LayoutParams instance.
        descriptions[7] = new ComicsDescription(R.drawable.comics_scr8, R.string.comicsText8, R.dimen.comics8TextSize, Gravity.RIGHT,
                R.dimen.comics8MarginTop, R.dimen.comics8MarginLeft, R.dimen.comics8MarginBottom, R.dimen.comics8MarginRight, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptions[8] = new ComicsDescription(R.drawable.comics_scr9, R.string.comicsText9, R.dimen.comics9TextSize, Gravity.RIGHT,
                R.dimen.comics9MarginTop, R.dimen.comics9MarginLeft, R.dimen.comics9MarginBottom, R.dimen.comics9MarginRight, lp);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptions[9] = new ComicsDescription(R.drawable.comics_scr10, R.string.comicsText10, R.dimen.comics10TextSize, Gravity.RIGHT,
                R.dimen.comics10MarginTop, R.dimen.comics10MarginLeft, R.dimen.comics10MarginBottom, R.dimen.comics10MarginRight, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptions[10] = new ComicsDescription(R.drawable.comics_scr11, R.string.comicsText11, R.dimen.comics11TextSize, Gravity.RIGHT,
                R.dimen.comics11MarginTop, R.dimen.comics11MarginLeft, R.dimen.comics11MarginBottom,R.dimen.comics11MarginRight, lp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comics_by_vp);
        pager = (ViewPager) findViewById(R.id.pager);
        // Pages are built before the adapter because the adapter receives the finished list.
        List<View> pages = createPages();
        adapter = new ComicsPagerAdapter(pages, descriptions);
        pager.setAdapter(adapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // ViewPagerIndicator throws if the pager has no adapter yet, so this call must come after
        // setAdapter.
        indicator.setViewPager(pager);
    }

    private List<View> createPages() {
        List<View> pages = new ArrayList<View>();
        // The font is loaded once from assets and shared by every page's text.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),"font/china.ttf");
        LayoutInflater layoutInflater = getLayoutInflater();
        for (ComicsDescription description : descriptions) {
            // The page is inflated with a null parent, so the comics layout's own root layout
            // params are not applied.
            View page = layoutInflater.inflate(R.layout.comics, null);
            ImageView image = (ImageView) page.findViewById(R.id.comicsImage);
            TextView text = (TextView) page.findViewById(R.id.comicsText);
            text.setTypeface(myTypeface,Typeface.BOLD);
            text.setText(description.text);
            // This is the static description's LayoutParams object. Each call to createPages
            // rewrites its margins in place and attaches the same instance to the new TextView.
            RelativeLayout.LayoutParams layoutParams = description.layout;
            // Each margin id is turned into pixels by getInPixel, and an id of -1 passes through
            // as -1.
            layoutParams.setMargins(getInPixel(description.leftMargin),getInPixel(description.topMargin),getInPixel(description.rightMargin),getInPixel(description.bottomMargin));
            text.setLayoutParams(layoutParams);
            text.setGravity(description.gravity);
            // The dimension resource is resolved to pixels here, so the size is applied in
            // COMPLEX_UNIT_PX rather than being scaled a second time as sp.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(description.textSize));
            pages.add(page);
        }
        return pages;
    }

    /**
     * Treats -1 as "no dimension resource" and returns it unchanged. Any other value is looked up
     * as a dimension id and returned in whole pixels.
     */
    private int getInPixel(int size) {
        int result = -1;
        if (size != -1) {
            result = getResources().getDimensionPixelSize(size);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first, and the seen flag and any follow-up
        // screen are handled after it.
        super.onBackPressed();
        finishComics();
    }

    private void finishComics() {
        DialogHelper.setShown(ComicsActivity.this, IS_COMICS_SHOWN_KEY, true);
        // getBoolean returns false when the key is absent. So WhatsNewActivity opens when there
        // are no extras, or when the flag is missing or false, and is skipped only when it is
        // true.
        if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean(DONT_START_WELCOME_SCREEN)) {
            Intent intent = new Intent(ComicsActivity.this, WhatsNewActivity.class);
            startActivity(intent);
        }
    }

    public static boolean isComicsShown(Context context) {
        return DialogHelper.isShown(context, IS_COMICS_SHOWN_KEY);
    }

    public void next(View view) {
        // With 11 descriptions the last index is 10, so a tap there ends the comic instead of
        // advancing.
        if (pager.getCurrentItem() == descriptions.length-1) {
            finishComics();
            finish();
        } else {
            // The second argument makes the page change scroll smoothly instead of jumping.
            pager.setCurrentItem(pager.getCurrentItem() +1, true);
        }
    }

    public static class ComicsDescription {

        /**
         * These are resource ids, not values: drawable, string and dimension ids, plus a Gravity
         * constant for gravity.
         */
        int image;
        int text;
        int textSize;
        int gravity;
        int topMargin;
        int bottomMargin;
        int leftMargin;
        int rightMargin;
        /**
         * This layout is shared across builds of the pages, so its margins are rewritten each time
         * the pages are created.
         */
        RelativeLayout.LayoutParams layout;

        public ComicsDescription(int image,
                                 int text,
                                 int textSize,
                                 int gravity,
                                 int topMargin,
                                 int leftMargin,
                                 int bottomMargin,
                                 int rightMargin,
                                 RelativeLayout.LayoutParams layout) {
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

        public int getImage() {
            return image;
        }
    }
}
