/*
 * A Robolectric test of Wi-Fi meetings: when tracking is on and the device joins a Wi-Fi access
 * point, the app reports that point's MAC to the server and posts a notification naming the users
 * who reported the same point. Those users then appear in WiFiPointsActivity. Each test fakes a
 * connection with connect() and reads the result with notified(). notified() also clears the
 * notifications, so each check sees only what the last connection produced. The last test checks
 * WiFiPointDAO's one-hour window on its own.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.lanleria.twin.api.dto.PhotoDto;
import com.lanleria.twin.api.dto.ProfileDto;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.db.TwinDatabaseHelper;
import com.lanleria.twin.db.WiFiPointDAO;
import com.lanleria.twin.server.TwinServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WiFiMeetingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow is read and cleared by notified().
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** Another user, named, who reported the access points; returns his id. */
	private static long userAt(String email, String name, String... macs) throws Exception {
		TwinServer server = new TwinServer();
		SendNumberResultDto user = server.sendNumber(email, null, 1, 0, 0);
		ProfileDto profile = new ProfileDto();
		profile.setUserName(name);
		// This name is the one the notification text starts with, as in "Bob ...".
		server.saveProfile(email, null, profile);
		for (String mac : macs) {
			server.addWiFiPoint(user.getSessionId(), mac);
		}
		return user.getUserDto().getId();
	}

	/** Connects (Wi-Fi or mobile) to the access point, broadcasts the change and waits for the receiver's work. */
	private void connect(int type, String mac) throws InterruptedException {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the network type varies here: with TYPE_MOBILE the tests expect nothing to be sent,
		// even though a BSSID is set.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The BSSID is the MAC the app reports; a null value covers Wi-Fi with no access point.
		shadowOf(info).setBSSID(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Threads alive before the broadcast are recorded so that only threads started since are
		// joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		// The join matches default-named Java threads ("Thread-N") and waits up to 10 s for each.
		// Without it, notified() could run before the notification exists.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
	}

	/**
	 * Returns the ticker of the first notification, or null, and cancels all of them. A repeat
	 * connection that sends nothing therefore reads as null.
	 */
	private String notified() {
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		String text = all.isEmpty() ? null : all.get(0).tickerText.toString();
		notifications.cancelAll();
		return text;
	}

	/**
	 * Clicks the tracking toggle and answers the dialog it opens. BUTTON_POSITIVE turns tracking
	 * on and BUTTON_NEGATIVE leaves it off, as the tests then assert.
	 */
	private void answerAgreement(int button) {
		((ToggleButton) TestSupport.start(WiFiPointsActivity.class, null).findViewById(R.id.wifiToggleButton)).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		TestSupport.idle();
	}

	@Test
	public void trackingOnSendsAccessPointAndShowsUsersMet() throws Exception {
		TestSupport.sendNumber("wifi-ann@example.com", 5);
		long bob = userAt("wifi-bob@example.com", "Bob", "02:00:00:00:01:01");
		answerAgreement(DialogInterface.BUTTON_POSITIVE);
		assertTrue(BaseActivity.isWiFiTrackingEnabled(app));
		connect(ConnectivityManager.TYPE_WIFI, "02:00:00:00:01:01");
		// One user met gives his name followed by userNearOfYou.
		assertEquals("Bob " + app.getString(R.string.userNearOfYou), notified());
		WiFiPointsActivity points = TestSupport.start(WiFiPointsActivity.class, null);
		GridView grid = (GridView) points.findViewById(R.id.userPhotoGrid);
		// Bob is the only user reported at this MAC, so the grid has one entry.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(points).getNextStartedActivity();
		assertEquals(ViewProfilePhotoActivity.class.getName(), viewer.getComponent().getClassName());
		// The clicked grid item carries Bob's id to the photo viewer in "selectedUserParam".
		assertEquals(bob, ((UserShortInformationDto) viewer.getSerializableExtra("selectedUserParam")).getId());
		TestSupport.start(ViewProfilePhotoActivity.class, viewer).viewProfile();
		// viewProfile() starts UserProfileActivity, and the next started intent opens it.
		UserProfileActivity profile = TestSupport.start(UserProfileActivity.class, TestSupport.nextStarted());
		assertTrue(((android.widget.TextView) profile.findViewById(R.id.userName)).getText().toString().startsWith("Bob"));
	}

	@Test
	public void sameAccessPointIsSentOnceAnHour() throws Exception {
		TestSupport.sendNumber("hour-ann@example.com", 5);
		userAt("hour-bob@example.com", "Bob", "02:00:00:00:02:01", "02:00:00:00:02:02");
		// Cid reported only the second point, so the first connection meets Bob alone and the
		// third meets both.
		userAt("hour-cid@example.com", "Cid", "02:00:00:00:02:02");
		// Turns tracking on directly, without the agreement dialog.
		BaseActivity.setWiFiTracking(app, true);
		connect(ConnectivityManager.TYPE_WIFI, "02:00:00:00:02:01");
		assertEquals("Bob " + app.getString(R.string.userNearOfYou), notified());
		connect(ConnectivityManager.TYPE_WIFI, "02:00:00:00:02:01");
		// The same point within the hour is not sent again, so nothing is notified.
		assertEquals(null, notified());
		connect(ConnectivityManager.TYPE_WIFI, "02:00:00:00:02:02");
		// A different point is sent at once; two users met give the plural usersNearOfYou text.
		assertEquals(app.getString(R.string.usersNearOfYou), notified());
		// Moving lastSendedTime back exactly 3600000 ms (one hour) makes the same point due again,
		// so the following connection is sent and notified.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("lastSendedTime", System.currentTimeMillis() - 3600000).commit();
		connect(ConnectivityManager.TYPE_WIFI, "02:00:00:00:02:02");
		assertEquals(app.getString(R.string.usersNearOfYou), notified());
	}

	@Test
	public void declinedTrackingOrMobileDataSendsNothing() throws Exception {
		TestSupport.sendNumber("off-ann@example.com", 5);
		userAt("off-bob@example.com", "Bob", "02:00:00:00:03:01");
		answerAgreement(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(BaseActivity.isWiFiTrackingEnabled(app));
		// Tracking was declined, so this Wi-Fi connection must send nothing.
		connect(ConnectivityManager.TYPE_WIFI, "02:00:00:00:03:01");
		BaseActivity.setWiFiTracking(app, true);
		connect(ConnectivityManager.TYPE_MOBILE, "02:00:00:00:03:01");
		// A single null check covers both connections, because nothing was read in between.
		assertEquals(null, notified());
		TwinServer server = new TwinServer();
		// A new user reporting the same MAC meets only Bob. This proves the device's own user
		// never reported it, on either connection.
		assertEquals(1, server.addWiFiPoint(server.sendNumber("off-cid@example.com", null, 1, 0, 0).getSessionId(), "02:00:00:00:03:01").getUsers().size());
	}

	@Test
	public void wifiWithoutAccessPointSendsNothing() throws Exception {
		BaseActivity.setWiFiTracking(app, true);
		connect(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(null, notified());
	}

	@Test
	public void lastHourUsersOnceEach() {
		WiFiPointDAO dao = new WiFiPointDAO(app);
		dao.addUser(1, "Al", "http://upload-server.example/files/1.jpg");
		dao.addUser(2, "Bo", "http://upload-server.example/files/2.jpg");
		dao.addUser(1, "Al", "http://upload-server.example/files/1.jpg");
		dao.addUser(3, "Cy", "http://upload-server.example/files/3.jpg");
		ContentValues old = new ContentValues();
		old.put("userId", 3);
		// 3600001 ms is one millisecond past the hour, so user 3 must drop out.
		old.put("time", System.currentTimeMillis() - 3600001);
		// The row is changed straight in the table, because the DAO sets the time itself when
		// adding.
		SQLiteDatabase db = new TwinDatabaseHelper(app).getWritableDatabase();
		db.update(TwinDatabaseHelper.WIFI_POINT_TABLE_NAME, old, "userId = ?", new String[] {"3"});
		db.close();
		Set<Long> ids = new HashSet<Long>();
		for (PhotoDto user : dao.getLastHourUsers()) {
			// add() returns false on a repeated id, so a duplicate row fails here.
			assertTrue(ids.add(user.getUserId()));
		}
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), ids);
	}
}
