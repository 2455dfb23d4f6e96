/*
 * Tests the result screen shown after a number is sent, and the helpers and screens it leads to.
 * Sending a number through TestSupport opens that screen with first-run dialogs queued in order: a
 * helper, then a referral code prompt, then an empty-profile notice. The dialog(back) helper
 * reaches dialogs below the latest one. Other tests cover the sliding menu, the numerology details
 * screen, the day-start and GMT conversions in DateHelper and BaseActivity, the countdown to the
 * next GMT day, and the days-count spinner on the search screen. The default zone is restored
 * after each test.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.lanleria.twin.api.DateHelper;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.helpers.ReferalHelpers;
import com.lanleria.twin.server.TwinServer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberSendedTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 3600000L;
	/**
	 * JUnit creates a new instance for each test, so this holds the zone that was default before
	 * that test changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The dialog shown back-th before the latest one. */
	private static AlertDialog dialog(int back) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Index 0 is the latest dialog and 1 the one before it. It throws if fewer than back + 1
		// dialogs were shown.
		return (AlertDialog) shown.get(shown.size() - 1 - back);
	}

	private static String message() {
		return shadowOf(dialog(0)).getMessage().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		TestSupport.idle();
	}

	/**
	 * Types the code into the referral dialog's input and confirms it, letting the check finish.
	 */
	private static void referral(AlertDialog dialog, String code) {
		((EditText) shadowOf(dialog).getView()).setText(code);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Child 1 of a row is its summary, which holds the count.
	 */
	private static String summary(UITableView rows, int row) {
		return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getText().toString();
	}

	@Test
	public void resultShowsBackendCountsRowsAndFirstRunDialogs() throws Exception {
		// Another user sends the same number first. The counts it reports are the baseline, and
		// this test's own send must add exactly one to each.
		SendNumberResultDto other = new TwinServer().sendNumber("same2@ha.example", null, 2, -1, -1);
		long[] before = {other.getSameNumberTodayCount(), other.getSameNumber2DaysCount(), other.getSameNumber3DaysCount(),
				other.getSameNumber4DaysCount(), other.getSameNumber5DaysCount(), other.getSameNumber6DaysCount(), other.getSameNumber7DaysCount()};
		NumberSendedActivity result = TestSupport.sendNumber("result@ha.example", 2);
		assertEquals("2", ((TextView) result.findViewById(R.id.numberTextView)).getText().toString());
		UITableView rows = (UITableView) result.findViewById(R.id.searchTableView);
		assertEquals(8, rows.getChildCount());
		for (int i = 1; i < 8; i++) {
			// Row i shows the count for i days. Row 0 is not a count row, so before[i - 1] lines
			// up with row i, for example row 3 with the 3-day count.
			assertEquals("" + (before[i - 1] + 1), summary(rows, i));
		}
		rows.getChildAt(3).performClick();
		Intent search = TestSupport.nextStarted();
		assertEquals(SearchProfilesActivity.class.getName(), search.getComponent().getClassName());
		// The row index is passed on as the days count, as a string.
		assertEquals("3", search.getStringExtra(NumberSendedActivity.DAYS_COUNT));

		// The dialogs come in a fixed order: closing the helper shows the referral prompt, and
		// declining that shows the empty-profile notice.
		assertEquals(text(R.string.mainHelperTitle), shadowOf(dialog(0)).getTitle());
		click(dialog(0), AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.referalDialogTitle), shadowOf(dialog(0)).getTitle());
		click(dialog(0), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ReferalHelpers.isShowedReferalDialog(result));
		assertEquals(text(R.string.emptyProfileTitle), shadowOf(dialog(0)).getTitle());
		assertTrue(message().contains(text(R.string.generalProfileBirthdaySummary)));
		click(dialog(0), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(EditProfileActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void referralCodeAnswers() throws Exception {
		String code = new TwinServer().sendNumber("friend@ha.example", null, 1, -1, -1).getUserDto().getReferralCode();
		NumberSendedActivity result = TestSupport.sendNumber("invited@ha.example", 1);
		click(dialog(0), AlertDialog.BUTTON_POSITIVE);
		// An unknown code shows an error without setting the shown flag or making the user pro.
		referral(dialog(0), "no such code");
		assertEquals(text(R.string.referalDialogInvalidReferralCode), message());
		assertFalse(ReferalHelpers.isShowedReferalDialog(result) || result.isProUser());

		// The referral dialog is still open under the error message, so the valid code is entered
		// into dialog(1).
		referral(dialog(1), code);
		assertEquals(text(R.string.referalDialogDone), message());
		assertTrue(ReferalHelpers.isShowedReferalDialog(result));
		// An accepted code leaves paidTill null both locally and on the server, and the
		// subscription stays disabled.
		assertNull(result.getUserInformationDto().getPaidTill());
		assertNull(new TwinServer().getUserFullProfile(result.getSessionId(), null).getPaidTill());
		SubscriptionActivity subscription = TestSupport.start(SubscriptionActivity.class, null);
		assertEquals(text(R.string.subscriptionDisabledStatus), ((TextView) subscription.findViewById(R.id.subscriptionStatusTextView)).getText().toString());
		// Dismissing the done message continues the chain to the empty-profile notice.
		click(dialog(0), AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.emptyProfileTitle), shadowOf(dialog(0)).getTitle());

		// Clearing the flag and sending the same code again gives the already-has-code answer and
		// sets the flag once more.
		ReferalHelpers.setShowedReferalDialog(result, false);
		result.sendReferalCode(code);
		TestSupport.idle();
		assertEquals(text(R.string.referalDialogAlreadyHasReferralCode), message());
		assertTrue(ReferalHelpers.isShowedReferalDialog(result));
	}

	@Test
	public void referralCodeAcceptedWithNoStoredProfile() throws Exception {
		String code = new TwinServer().sendNumber("friend2@ha.example", null, 1, -1, -1).getUserDto().getReferralCode();
		NumberSendedActivity result = TestSupport.sendNumber("noprofile@ha.example", 1);
		// The code is sent with no stored profile and must still be accepted.
		result.setUserInformationDto(null);
		result.sendReferalCode(code);
		TestSupport.idle();
		assertEquals(text(R.string.referalDialogDone), message());
		assertTrue(ReferalHelpers.isShowedReferalDialog(result));
	}

	@Test
	public void menuEntriesOpenTheirScreensAndBackAsksBeforeLeaving() {
		NumberSendedActivity result = TestSupport.sendNumber("menu@ha.example", 5);
		// The dialog one below the latest is still showing until the sliding menu opens and hides
		// it.
		AlertDialog firstRunMenu = dialog(1);
		assertTrue(firstRunMenu.isShowing());
		result.toggleSlidingMenu();
		assertFalse(firstRunMenu.isShowing());
		Class<?>[] screens = {SearchProfilesActivity.class, ChatUsersActivity.class, FavoritesActivity.class, LastVisitorsActivity.class,
				PhotosByRatingActivity.class, WinUserPhotoActivity.class, WinUserPhotoActivity.class, WiFiPointsActivity.class,
				FacebookActivity.class, SubscriptionActivity.class, EditProfileActivity.class, UploadPhotoActivity.class, ComicsActivity.class};
		// The menu is opened again for each entry, because picking an item starts a screen.
		// Entries 5 and 6 open the same photo screen, and only entry 5 sets the win-only extra.
		for (int i = 0; i < screens.length; i++) {
			result.toggleSlidingMenu();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent screen = TestSupport.nextStarted();
			assertEquals(screens[i].getName(), screen.getComponent().getClassName());
			assertEquals(i == 5, screen.getBooleanExtra(WinUserPhotoActivity.WIN_ONLY_PARAM, false));
		}
		assertFalse(result.isFinishing());
		// Back asks for confirmation first. The screen finishes only after the positive answer.
		result.onBackPressed();
		assertEquals(text(R.string.exitConfirmMessage), message());
		click(dialog(0), AlertDialog.BUTTON_POSITIVE);
		assertTrue(result.isFinishing());
	}

	@Test
	public void numerologyDetailsShowTheNumbersDescription() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BirthdayNumerologyDetailsActivity.class)
				.putExtra(BirthdayNumerologyDetailsActivity.NUM_PARAM, 3);
		BirthdayNumerologyDetailsActivity details = Robolectric.buildActivity(BirthdayNumerologyDetailsActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
		String shown = ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
		// The screen shows the description string numbered like the extra, here 3.
		assertTrue(shown.contains(Html.fromHtml(text(R.string.birthdayNumerologyDescr3Html)).toString().trim()));
		root.getChildAt(1).performClick();
		assertTrue(details.isFinishing());
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void dayStartNumerologyAndGmtConversions() {
		// In GMT+3, 01:30 on March 5 is 22:30 on March 4 in GMT. getTimeInGMT shifts the instant
		// back 3 hours, so its day start is March 4, and getTimeFromGMT undoes the shift.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, 5, 1, 30);
		Date local = c.getTime();
		c.set(2026, Calendar.MARCH, 5, 0, 0);
		assertEquals(c.getTime(), DateHelper.getStartDate(local));
		Date gmt = BaseActivity.getTimeInGMT(local);
		assertEquals(local.getTime() - 3 * 3600000L, gmt.getTime());
		c.set(2026, Calendar.MARCH, 4, 0, 0);
		assertEquals(c.getTime(), DateHelper.getStartDate(gmt));
		assertEquals(local, BaseActivity.getTimeFromGMT(gmt));

		// Only the date is reset here, so the fields keep the 00:00 time set above. Expected digit
		// sums: 1+2+2+9+1+9+8+5 = 37, then 3+7 = 10, then 1. Then 1+8+0+9+1+9+8+0 = 36, then 9.
		// Then 0+1+0+1+2+0+0+0 = 4.
		c.set(1985, Calendar.DECEMBER, 29);
		assertEquals(1, DateHelper.getBirthdayNumerology(c.getTime()));
		c.set(1980, Calendar.SEPTEMBER, 18);
		assertEquals(9, DateHelper.getBirthdayNumerology(c.getTime()));
		c.set(2000, Calendar.JANUARY, 1);
		assertEquals(4, DateHelper.getBirthdayNumerology(c.getTime()));
	}

	@Test
	public void remainingTimeCountsToTheNextGmtDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		// Epoch milliseconds count from GMT midnight, so the remainder modulo a day gives the
		// minutes left until the next GMT day. For example, at 21:30 GMT, 150 minutes are left,
		// shown as "2 hrs:30 min".
		long before = (DAY - System.currentTimeMillis() % DAY) / 60000;
		NumberSendedActivity result = TestSupport.sendNumber("time@ha.example", 6);
		long after = (DAY - System.currentTimeMillis() % DAY) / 60000;
		String shown = ((TextView) result.findViewById(R.id.nextNumberTimeView)).getText().toString();
		Matcher m = Pattern.compile(Pattern.quote(text(R.string.nextNumberForTime)) + "(\\d+) hrs:(\\d+) min").matcher(shown);
		assertTrue(shown, m.matches());
		long minutes = Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2));
		// Rounding down, and the time taken by the send, place the shown value between the reading
		// taken after and the one taken before.
		assertTrue(shown, minutes <= before && minutes >= after);
	}

	@Test
	public void filterDaysRowsFollowTheDaysCount() {
		SendNumberResultDto dto = TestSupport.sendNumber("rows@ha.example", 8).getSendNumberResultDto();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchProfilesActivity.class).putExtra(NumberSendedActivity.DAYS_COUNT, "3");
		SearchProfilesActivity search = TestSupport.start(SearchProfilesActivity.class, intent);
		IcsSpinner days = (IcsSpinner) search.findViewById(R.id.daysCountSpinner);
		// The eight entries are nearby people at 0, then today and the 2- to 7-day counts, each
		// followed by the count from the send result.
		assertEquals(8, days.getAdapter().getCount());
		assertEquals(text(R.string.menuSearchNearbyPeople), days.getAdapter().getItem(0));
		assertEquals(text(R.string.sameNumberToday) + " " + dto.getSameNumberTodayCount(), days.getAdapter().getItem(1));
		assertEquals(text(R.string.sameNumberDay7) + " " + dto.getSameNumber7DaysCount(), days.getAdapter().getItem(7));
		// The extra "3" selects position 3, and the search request carries 3 days.
		assertEquals(3, days.getSelectedItemPosition());
		assertEquals(3, search.createSearchRequestDto().getDaysCount());

		SearchProfilesActivity plain = TestSupport.start(SearchProfilesActivity.class, null);
		// Without the extra, the search screen hides the days spinner.
		assertEquals(View.GONE, plain.findViewById(R.id.daysCountSpinner).getVisibility());
	}

	@Test
	public void daysCountWithoutSendResultSelectsTheOnlyRow() {
		NumberSendedActivity result = TestSupport.sendNumber("norows@ha.example", 8);
		SearchProfilesActivity nearby = ProfilesTest.row(result, 0);
		((IcsSpinner) nearby.findViewById(R.id.daysCountSpinner)).setSelection(3);
		ProfilesTest.search(nearby);
		result.setSendNumberResultDto(null);
		// Without a send result, the spinner has one row, and that row is selected whatever days
		// count the extra asks for, including "0".
		for (String daysCount : new String[] {"3", "0"}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchProfilesActivity.class).putExtra(NumberSendedActivity.DAYS_COUNT, daysCount);
			IcsSpinner days = (IcsSpinner) TestSupport.start(SearchProfilesActivity.class, intent).findViewById(R.id.daysCountSpinner);
			assertEquals(1, days.getAdapter().getCount());
			assertEquals(0, days.getSelectedItemPosition());
		}
	}
}
