/*
 * Tests the two profile editing forms, the table form and the plain form, under Robolectric. Each
 * test first sends a number through TestSupport to get a session, then opens a screen and drives
 * it through the latest dialog the screen showed. Saves are checked against a new TwinServer read
 * and the locally stored profile. Some tests change the JVM default time zone to test birthday
 * handling on either side of GMT, and tearDown restores it.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.widget.UITableView;

import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.server.TwinServer;
import com.lanleria.twin.ui.SexSpinner;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
	/**
	 * Captured when the class loads, before any test sets a zone, so tearDown can undo each test's
	 * TimeZone.setDefault and the next test does not inherit it.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
	}

	/**
	 * Only valid right after an action that opened a dialog, because it casts whatever dialog was
	 * shown last.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * idle() runs the work the button posted, such as a save, before the caller makes its
	 * assertions.
	 */
	static void click(int button) {
		dialog().getButton(button).performClick();
		TestSupport.idle();
	}

	/**
	 * Months are zero-based, as for DatePickerDialog: (1990, 4, 17) is shown as "May 17, 1990".
	 */
	static void pickDate(View opener, int y, int m, int d) {
		opener.performClick();
		((DatePickerDialog) dialog()).updateDate(y, m, d);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Reads the first text view of general table row i, which holds the value the row shows, such
	 * as the name "Eve".
	 */
	static String row(EditProfileActivity a, int i) {
		return ((TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.generalProfileTableView)).getChildAt(i)).getChildAt(0)).getText().toString();
	}

	/**
	 * Sends both halves of a press, in the order a real back key gives them, so handlers that act
	 * on either event see it.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void profileIsEditedAndSavedWithoutPremiumDays() throws Exception {
		// Moscow is east of GMT, so a birthday stored as a GMT instant falls on an earlier clock
		// time than the local day it was picked on.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
		TestSupport.sendNumber("eve@example.com", 4);
		EditProfileActivity a = TestSupport.start(EditProfileActivity.class, null);
		UITableView general = (UITableView) a.findViewById(R.id.generalProfileTableView);
		general.getChildAt(0).performClick();
		((EditText) shadowOf(dialog()).getView()).setText("Eve");
		click(DialogInterface.BUTTON_POSITIVE);
		// Row 1 is the birthday row and row 2 the sex row. In the sex list, item 2 is "Male" (see
		// sexNamesIncludeTheUndefinedEntry).
		pickDate(general.getChildAt(1), 1990, 4, 17);
		general.getChildAt(2).performClick();
		shadowOf(dialog()).clickOnItem(2);
		((ViewGroup) a.findViewById(R.id.privacyProfileTableView)).getChildAt(0).findViewById(R.id.toggleButton).performClick();
		// The privacy toggle is flipped once here, so the saved profile below reports false for
		// visibility in search results.
		TestSupport.idle();
		assertEquals("Eve May 17, 1990 Male", row(a, 0) + " " + row(a, 1) + " " + row(a, 2));
		TextView number = (TextView) a.findViewById(R.id.birthdayNumerologyTextView);
		// The expected value is the repeated digit sum of the date: 1+7+0+5+1+9+9+0 = 32, then 3+2
		// = 5.
		assertEquals("5", number.getText().toString());
		((View) number.getParent()).performClick();
		// Tapping the row that holds the number opens the details screen with that number as its
		// extra.
		assertEquals(5, TestSupport.nextStarted().getIntExtra(BirthdayNumerologyDetailsActivity.NUM_PARAM, 0));

		// Menu item 1000 saves. The activity finishes only after the save posted by idle()
		// completes.
		shadowOf(a).clickMenuItem(1000);
		TestSupport.idle();
		assertTrue(a.isFinishing());
		UserFullProfileDto stored = a.getUserInformationDto(), server = new TwinServer().getUserFullProfile(a.getSessionId(), null);
		// Saving a profile must not grant the registration gift or paid days, so both copies show
		// no gift and a null paidTill.
		assertEquals("Eve MALE false false", server.getUserName() + " " + server.getSex() + " " + server.isVisibleInSearchResult() + " " + server.isGotRegstrationGift());
		assertEquals(server.getBirthday(), stored.getBirthday());
		assertNull(server.getPaidTill());
		assertNull(stored.getPaidTill());
		assertFalse(stored.isGotRegstrationGift());
		// The subscription screen reads the same stored profile, so it must still show the
		// disabled status.
		SubscriptionActivity subscription = TestSupport.start(SubscriptionActivity.class, null);
		assertEquals(a.getString(R.string.subscriptionDisabledStatus),
				((TextView) subscription.findViewById(R.id.subscriptionStatusTextView)).getText().toString());
	}

	/**
	 * West of GMT, a careless conversion to GMT and back could show May 16. Both forms must show
	 * the day that was picked.
	 */
	@Test
	public void bothFormsShowThePickedBirthdayWestOfGmt() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		TestSupport.sendNumber("wes@example.com", 4);
		EditProfileActivity a = TestSupport.start(EditProfileActivity.class, null);
		pickDate(((ViewGroup) a.findViewById(R.id.generalProfileTableView)).getChildAt(1), 1990, 4, 17);
		assertEquals("May 17, 1990", row(a, 1));
		EditProfileActivity2 b = TestSupport.start(EditProfileActivity2.class, null);
		pickDate(b.findViewById(R.id.userBirthday), 1990, 4, 17);
		assertEquals("May 17, 1990", ((TextView) b.findViewById(R.id.userBirthday)).getText().toString());
	}

	@Test
	public void plainFormSavesAndShowsTheProfile() throws Exception {
		TestSupport.sendNumber("pat@example.com", 6);
		EditProfileActivity2 a = TestSupport.start(EditProfileActivity2.class, null);
		// The plain form hides the general table that the other form uses.
		assertFalse(a.findViewById(R.id.generalProfileTableView).isShown());
		((EditText) a.findViewById(R.id.userName)).setText("Pat");
		((SexSpinner) a.findViewById(R.id.sexSpinner)).setSelection(2);
		pickDate(a.findViewById(R.id.userBirthday), 1985, 0, 9);
		((ViewGroup) a.findViewById(R.id.userName).getParent()).getChildAt(3).performClick();
		TestSupport.idle();
		assertTrue(a.isFinishing());
		UserFullProfileDto server = new TwinServer().getUserFullProfile(a.getSessionId(), null);
		// The server date is formatted in the default zone, so it must read as the picked local
		// day.
		assertEquals("Pat MALE Jan 9, 1985", server.getUserName() + " " + server.getSex() + " " + java.text.DateFormat.getDateInstance().format(server.getBirthday()));
		// A new plain form loads the saved profile back into its fields.
		EditProfileActivity2 b = TestSupport.start(EditProfileActivity2.class, null);
		assertEquals("Pat Jan 9, 1985", ((EditText) b.findViewById(R.id.userName)).getText() + " " + ((TextView) b.findViewById(R.id.userBirthday)).getText());
		assertEquals(Sex.MALE, ((SexSpinner) b.findViewById(R.id.sexSpinner)).getSelectedSex());
	}

	@Test
	public void backAsksOnlyWhenTheDateChanged() throws Exception {
		TestSupport.sendNumber("bob@example.com", 2);
		EditProfileActivity a = TestSupport.start(EditProfileActivity.class, null);
		pickDate(((ViewGroup) a.findViewById(R.id.generalProfileTableView)).getChildAt(1), 1970, 0, 1);
		shadowOf(a).clickMenuItem(1000);
		TestSupport.idle();
		Date saved = new TwinServer().getUserFullProfile(a.getSessionId(), null).getBirthday();
		a = TestSupport.start(EditProfileActivity.class, null);
		// A 6-hour shift leaves the birthday on the same day, so back closes the screen without a
		// new dialog.
		a.birthday = new Date(a.birthday.getTime() + 6 * 3600000L);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		back(a);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(a.isFinishing());
		a = TestSupport.start(EditProfileActivity.class, null);
		// A 24-hour shift moves the birthday to another day, which counts as an unsaved change.
		a.birthday = new Date(a.birthday.getTime() + 24 * 3600000L);
		before = ShadowDialog.getLatestDialog();
		// Keys other than back must not raise the unsaved-changes prompt.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertSame(before, ShadowDialog.getLatestDialog());
		back(a);
		assertEquals(a.getString(R.string.unsavedChangesProfile), shadowOf(dialog()).getMessage());
		// The negative button leaves without saving, so the server still holds the birthday saved
		// earlier.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertEquals(saved, new TwinServer().getUserFullProfile(a.getSessionId(), null).getBirthday());
	}

	@Test
	public void withNoStoredProfileTheServerFlagsShowAndNoBirthdayIsSaved() throws Exception {
		// Clearing the stored profile makes the screen fill its privacy toggle from the server's
		// flags.
		TestSupport.sendNumber("ned@example.com", 3).setUserInformationDto(null);
		EditProfileActivity a = TestSupport.start(EditProfileActivity.class, null);
		assertTrue(((ToggleButton) ((ViewGroup) a.findViewById(R.id.privacyProfileTableView)).getChildAt(0).findViewById(R.id.toggleButton)).isChecked());
		shadowOf(a).clickMenuItem(1000);
		TestSupport.idle();
		assertTrue(a.isFinishing());
		assertTrue(a.getUserInformationDto().isVisibleInSearchResult());
		// No date was picked, so the save sends no birthday.
		assertNull(new TwinServer().getUserFullProfile(a.getSessionId(), null).getBirthday());
	}

	@Test
	public void sexNamesIncludeTheUndefinedEntry() throws Exception {
		TestSupport.sendNumber("sam@example.com", 8);
		EditProfileActivity a = TestSupport.start(EditProfileActivity.class, null);
		// The edit list puts "Not set" at index 0. A null sex maps to the same label.
		assertArrayEquals(new String[] {"Not set", "Female", "Male"}, SexSpinner.getSexVectorForEdit(a));
		assertEquals("Female Male Not set", a.getLocalizationNameOfSex(Sex.FEMALE) + " " + a.getLocalizationNameOfSex(Sex.MALE) + " " + a.getLocalizationNameOfSex(null));
		((UITableView) a.findViewById(R.id.generalProfileTableView)).getChildAt(2).performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Female", row(a, 2));
		((UITableView) a.findViewById(R.id.generalProfileTableView)).getChildAt(2).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Not set", row(a, 2));
	}
}
