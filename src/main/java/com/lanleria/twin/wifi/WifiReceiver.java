/*
 * Reports the connected Wi-Fi access point's BSSID, with the stored session id, to the server when
 * Wi-Fi tracking is enabled and the active network is Wi-Fi. A BSSID is reported again only if it
 * differs from the last one sent or an hour has passed, using two keys in the default shared
 * preferences. The server call runs on a new thread. If it returns users, a notification that
 * opens WiFiPointsActivity is posted and each user is saved through WiFiPointDAO. Server errors
 * are only logged.
 */
package com.lanleria.twin.wifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanleria.sociallib.R;
import com.lanleria.twin.BaseActivity;
import com.lanleria.twin.WiFiPointsActivity;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.SearchResultDto;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.db.WiFiPointDAO;
import com.lanleria.twin.server.TwinServer;

import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
	
	private static final String TAG = WifiReceiver.class.getSimpleName();
		
	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	private static final long REFRESH_PERIOD_IN_MILLS = 1000 * 60 * 60;
	private static final String LAST_SENDED_MAC = "lastSendedMAC";
	private static final String LAST_SENDED_TIME = "lastSendedTime";

	/**
	 * A fixed id, so each new notification replaces the previous one.
	 */
	private static final int MESSAGE_ID = 1;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		boolean wiFiTrackingEnabled = BaseActivity.isWiFiTrackingEnabled(context);
		if (wiFiTrackingEnabled) {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Each missing service, missing network or non-Wi-Fi network ends the broadcast
			// without contacting the server.
			if (conMan == null) {
				return;
			}
			NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				return;
			}
			if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
				return;
			}
			// The BSSID of the connected access point serves as the mac; without one nothing is
			// sent.
			String mac = this.getWiFiMAC(context);
			if (mac == null) {
				return;
			}
			String sessionId = BaseActivity.getSessionId(context);
			sendToServer(context, sessionId, mac);
		}
	}
	
	private void sendToServer(final Context context, final String sessionId, final String mac){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String lastSendedMAC = pref.getString(LAST_SENDED_MAC, null);
		// The default -1 means nothing has been sent yet, which isLessThanRefreshPeriod treats as
		// expired.
		long time = pref.getLong(LAST_SENDED_TIME, -1);
		
		// Example: the same BSSID sent 30 minutes ago is skipped, but it is sent again after 61
		// minutes or immediately on a different BSSID.
		if (!mac.equals(lastSendedMAC) || !isLessThanRefreshPeriod(time)){
			Log.i(TAG, "send to server");
			// Saved before the request starts and not reverted if it throws, so a failed send
			// still blocks repeats for an hour.
			pref.edit().putString(LAST_SENDED_MAC, mac).
			putLong(LAST_SENDED_TIME, System.currentTimeMillis()).commit();
			
			// Runs the network call on its own thread instead of the thread delivering the
			// broadcast.
			Thread t = new Thread (new Runnable() {
				
				@Override
				public void run() {
					try {
						TwinServer server = new TwinServer();
						SearchResultDto dto = server.addWiFiPoint(sessionId, mac);
						// A null or empty result posts no notification and stores nothing.
						if (dto == null || dto.getUsers() == null || dto.getUsers().size() == 0 ){
							return;
						}
						generateNotification(context, dto.getUsers());
						WiFiPointDAO dao = new WiFiPointDAO(context);
						for (UserShortInformationDto user : dto.getUsers()){
							dao.addUser(user.getId(), user.getUserName(), user.getAvatarUrl());
						}
					} catch (TwinException te){
						Log.e(TAG, te.getMessage());
					}
				}
			});
			t.start();
		}
	}
	
	protected void generateNotification(Context context, List<UserShortInformationDto> users) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		String notificationText = context.getResources().getString(R.string.usersNearOfYou);
		// With exactly one user the text starts with that user's name; otherwise a generic text is
		// used.
		if (users.size() == 1){
			notificationText = users.get(0).getUserName() + " " + context.getResources().getString(R.string.userNearOfYou);
		}
		Class<?> resultActivityClass = WiFiPointsActivity.class;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		Notification notification = new Notification(icon, notificationText, when);
		CharSequence contentTitle = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, resultActivityClass);
		notificationIntent.setFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP |
			Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// FLAG_CANCEL_CURRENT replaces any existing pending intent with request code 0, so the
		// newest intent is used.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, notificationText, contentIntent);

		// Tapping dismisses the notification; DEFAULT_ALL adds the default sound, vibration and
		// lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_ALL;  // ADD SOUND, VIBRATE etc
		mNotificationManager.cancel(MESSAGE_ID);
		mNotificationManager.notify(MESSAGE_ID, notification);
	}
	
	private boolean isLessThanRefreshPeriod(long time){
		// A clock set back gives a negative difference, which also counts as within the period.
		return (time >= 0 && System.currentTimeMillis() - time < REFRESH_PERIOD_IN_MILLS);
	}
	
	public String getWiFiMAC(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				return wifiInfo.getBSSID();
			}
		}
		return null;
	}
}
