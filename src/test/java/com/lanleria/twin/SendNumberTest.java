/*
 * Tests sending a digit from the keypad screen: the digit reaching the backend, the result screen
 * and its alarm, and what happens with no digit. It also covers coordinates below zero, a push
 * registration that arrives after the screen starts, and the daily reminder notification. Tests
 * that change the default time zone rely on the field captured at construction and restored in
 * tearDown.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanleria.twin.alarm.AlarmManagerBroadcastReceiver;
import com.lanleria.twin.api.dto.SearchRequestDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.server.TwinServer;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SendNumberTest {

	/**
	 * Read when JUnit creates the instance for each test, before the test body changes the zone.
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

	/**
	 * Throws NullPointerException if no activity was started.
	 */
	private static String started() {
		return TestSupport.nextStarted().getComponent().getClassName();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void sentDigitReachesBackendAndResultScreen() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00")); // east of GMT: local and GMT days differ
		// The entry screen sends this account's e-mail as the user.
		TestSupport.addAccount("keys@ha.example");
		EnterNumberActivity enter = TestSupport.start(EnterNumberActivity.class, null);
		View root = enter.getWindow().getDecorView();
		TextView number = (TextView) enter.findViewById(R.id.numberTextView);
		root.findViewWithTag("3").performClick();
		root.findViewWithTag("5").performClick();
		// The display holds one digit: pressing 5 after 3 replaces it.
		assertEquals("5", number.getText().toString());
		// The key tagged "0" sits in the last keypad row. That row's first child clears the
		// display, and its third child sends.
		ViewGroup lastRow = (ViewGroup) root.findViewWithTag("0").getParent();
		lastRow.getChildAt(0).performClick();
		assertEquals("", number.getText().toString());
		root.findViewWithTag("4").performClick();
		lastRow.getChildAt(2).performClick();
		TestSupport.idle();
		// After a successful send the entry screen finishes, and the result screen shows the sent
		// digit.
		assertTrue(enter.isFinishing());
		NumberSendedActivity result = Robolectric.buildActivity(NumberSendedActivity.class, TestSupport.nextStarted()).setup().get();
		assertEquals("4", ((TextView) result.findViewById(R.id.numberTextView)).getText().toString());
		// Sending schedules exactly one alarm.
		assertEquals(1, alarms().getScheduledAlarms().size());

		EnterNumberActivity again = TestSupport.start(EnterNumberActivity.class, null);
		// Once a digit has been sent, opening the entry screen again finishes it at once and
		// starts the result screen.
		assertTrue(again.isFinishing());
		assertEquals(NumberSendedActivity.class.getName(), started());
	}

	@Test
	public void locationSouthOrWestOfGreenwichReachesPeopleNearby() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The first place is west of Greenwich (negative longitude), the second south of the
		// equator (negative latitude).
		for (double[] place : new double[][] {{40.71, -74.01}, {-33.87, 151.21}}) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(place[0]);
			here.setLongitude(place[1]);
			shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			long sender = TestSupport.sendNumber("sender" + place[0] + "@ha.example", 3).getUserInformationDto().getId();
			// A second user at the same fix sends the same digit and runs the row 0 search.
			SearchProfilesActivity nearby = ProfilesTest.row(TestSupport.sendNumber("neighbour" + place[0] + "@ha.example", 3), 0);
			ProfilesTest.search(nearby);
			// The sender must come first in the results, so both negative coordinates survived the
			// trip to the backend.
			assertEquals(sender, ((UserShortInformationDto) ProfilesTest.grid(nearby, R.id.searchUsersList).getAdapter().getItem(0)).getId());
		}
	}

	@Test
	public void pushRegistrationArrivingAfterStartIsSentWithTheDigit() throws Exception {
		EnterNumberActivity enter = TestSupport.start(EnterNumberActivity.class, null); // no account: the device id names the user
		Intent registered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1");
		// Delivers the registration broadcast to the push service. Every looper is then idled, not
		// just the main one, so work the service queued on any of them runs.
		Robolectric.buildService(GCMIntentService.class, registered).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		((android.widget.TextView) enter.findViewById(R.id.numberTextView)).setText("4");
		// The digit is typed after the registration arrived.
		enter.send(null);
		TestSupport.idle();
		// A non-null search reply for that registration id shows the backend knows the user by it.
		assertNotNull(new TwinServer().search(null, "reg-1", new SearchRequestDto()));
	}

	@Test
	public void sendWithoutDigitSendsNothing() {
		TestSupport.addAccount("nodigit@ha.example");
		EnterNumberActivity enter = TestSupport.start(EnterNumberActivity.class, null);
		enter.send(null);
		TestSupport.idle();
		// With an empty display nothing is sent or started, and the screen stays open.
		assertNull(TestSupport.nextStarted());
		assertNull(enter.getSendNumberResultDto());
		assertFalse(enter.isFinishing());
	}

	@Test
	public void dailyAlarmAtNextGmtDayPostsReminder() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		AlarmManagerBroadcastReceiver.setAlarm(RuntimeEnvironment.getApplication());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		long day = AlarmManager.INTERVAL_DAY;
		// The first trigger is the next whole multiple of a day since the epoch, i.e. the next GMT
		// midnight despite the local zone. For example, 2.5 days after the epoch gives 3 days.
		assertEquals((System.currentTimeMillis() / day + 1) * day, alarm.triggerAtTime);
		assertEquals(day, alarm.interval);
		// Firing the alarm posts one reminder notification, and tapping it opens the entry screen.
		alarms().fireAlarm(alarm);
		TestSupport.idle();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alarmNotificationText), shadowOf(posted.get(0)).getContentText());
		assertEquals(EnterNumberActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
