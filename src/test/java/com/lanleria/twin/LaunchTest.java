/*
 * Tests the start-up flow and the intro screens. SplashActivity picks its next screen from what
 * earlier launches recorded: the comics on first run, the what's-new screen after a new version,
 * and otherwise the number entry screen. The comics pager must show eleven text and image pairs
 * and then open the what's-new screen. The tap-through copy opened from the menu ends without
 * opening anything. The what's-new screen shows its texts and moves on to the main screen.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Each call builds a new splash from the launcher intent. The result depends on what earlier
	 * launches in the same test recorded, so repeated calls can return different screens.
	 */
	private String launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanleria.twin");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Returns null when no activity was started.
	 */
	private static String next() {
		Intent next = TestSupport.nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Looks up a resource id by its name in the app package, so numbered resources such as
	 * comicsText1 can be found in a loop.
	 */
	private static int res(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.lanleria.twin");
	}

	/**
	 * Returns the resource id the page's drawable was created from, so shown images compare
	 * against res() ids.
	 */
	private static int image(View page) {
		return shadowOf(((ImageView) page.findViewById(R.id.comicsImage)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A resource id is resolved to its string first, so expected pages and shown pages both become
	 * "text|imageId" keys.
	 */
	private static String page(ComicsActivity comics, Object text, int image) {
		return (text instanceof Integer ? comics.getString((Integer) text) : text) + "|" + image;
	}

	@Test
	public void firstRunOpensComicsThenMainScreen() {
		assertEquals(ComicsActivity.class.getName(), launch());
		// The first launch is enough for the second one to skip the comics.
		assertEquals(EnterNumberActivity.class.getName(), launch());
	}

	@Test
	public void newVersionShowsWhatsNewOnce() {
		assertEquals(ComicsActivity.class.getName(), launch());
		Robolectric.buildActivity(ComicsActivity.class).setup().get().onBackPressed();
		assertEquals(WhatsNewActivity.class.getName(), next());
		// Raising the installed versionCode makes the splash treat the app as updated. It shows
		// what's new once, and the next launch goes to the main screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.lanleria.twin").versionCode++;
		assertEquals(WhatsNewActivity.class.getName(), launch());
		assertEquals(EnterNumberActivity.class.getName(), launch());
	}

	@Test
	public void comicsShowElevenPagesThenWhatsNew() {
		ComicsActivity comics = Robolectric.buildActivity(ComicsActivity.class).setup().get();
		ViewPager pager = (ViewPager) comics.findViewById(R.id.pager);
		assertEquals(11, pager.getAdapter().getCount());
		Set<String> seen = new HashSet<String>(), expected = new HashSet<String>();
		for (int i = 0; i < 11; i++) {
			expected.add(page(comics, res("comicsText" + (i + 1), "string"), res("comics_scr" + (i + 1), "drawable")));
			// The pager keeps only some pages as children, so each position's children are
			// collected into a set and compared with all eleven expected pages at the end.
			for (int c = 0; c < pager.getChildCount(); c++) {
				View page = pager.getChildAt(c);
				seen.add(page(comics, ((TextView) page.findViewById(R.id.comicsText)).getText(), image(page)));
			}
			// next() is called only ten times, so the pager ends on the last page (index 10)
			// without finishing.
			if (i < 10) {
				comics.next(null);
			}
		}
		assertEquals(expected, seen);
		assertEquals(10, pager.getCurrentItem());
		assertFalse(ComicsActivity.isComicsShown(comics) || comics.isFinishing());
		// next() on the last page marks the comics as shown, finishes, and starts the what's-new
		// screen.
		comics.next(null);
		assertTrue(ComicsActivity.isComicsShown(comics) && comics.isFinishing());
		assertEquals(WhatsNewActivity.class.getName(), next());

		// tapped through, opened again from the menu: no welcome screen after it
		Intent again = new Intent(comics, ComicsByTapActivity.class).putExtra(ComicsActivity.DONT_START_WELCOME_SCREEN, true);
		ComicsByTapActivity tap = Robolectric.buildActivity(ComicsByTapActivity.class, again).setup().get();
		View root = ((ViewGroup) tap.findViewById(android.R.id.content)).getChildAt(0);
		// Each tap on the root advances one page. After the eleventh tap the screen finishes, and
		// the extra keeps it from starting anything.
		for (int i = 0; i < 11; i++) {
			assertEquals(tap.getString(res("comicsText" + (i + 1), "string")), ((TextView) tap.findViewById(R.id.comicsText)).getText());
			assertEquals(res("comics_scr" + (i + 1), "drawable"), image(root));
			assertFalse(tap.isFinishing());
			root.performClick();
		}
		assertTrue(tap.isFinishing());
		assertNull(next());
	}

	@Test
	public void whatsNewShowsTextsAndOpensMainScreen() {
		WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) whatsNew.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
		// The rendered text has no markup, so each HTML string is converted and trimmed before the
		// containment check.
		assertTrue(text.contains(Html.fromHtml(whatsNew.getString(R.string.welcomeHtml)).toString().trim()));
		assertTrue(text.contains(Html.fromHtml(whatsNew.getString(R.string.whatsNewText)).toString().trim()));
		// The second child of the root is the control that leaves the screen and opens the number
		// entry screen.
		root.getChildAt(1).performClick();
		assertEquals(EnterNumberActivity.class.getName(), next());
		assertTrue(whatsNew.isFinishing());
	}
}
