/*
 * Turns push messages into stored data and notifications, and reports the registration id to
 * TwinServer under the account's email. onMessage sorts each push by its text. A profile-view push
 * sets a preference flag and a nearby-user push only notifies. Any other non-system text is a chat
 * message: the sender and the message are stored, the unread counter goes up, a notification is
 * posted and then the subclass hook runs. Subclasses supply the activity that chat notifications
 * open, the extras copied into that intent, and the hook itself. All notifications go through the
 * static showNotification, which other code can also call.
 */
package com.lanleria.twin.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.lanleria.android.common.helper.UserEmailFetcher;
import com.lanleria.sociallib.R;
import com.lanleria.twin.LastVisitorsActivity;
import com.lanleria.twin.SearchProfilesActivity;
import com.lanleria.twin.api.MessageHelper;
import com.lanleria.twin.api.Params;
import com.lanleria.twin.api.TwinException;
import com.lanleria.twin.api.dto.UserShortInformationDto;
import com.lanleria.twin.db.MessageDAO;
import com.lanleria.twin.db.UserDAO;

import java.util.Date;

/**
 * Push handler: a chat message is stored unread, counted in the default preferences
 * ("unreadMessageCount") and announced; a profile view sets "newVisitors" and a nearby user is
 * announced. The registration id is sent to the server.
 */
public abstract class AbstractGCMIntentService extends GCMBaseIntentService {
	private static final String TAG = AbstractGCMIntentService.class.getSimpleName();
	/**
	 * One channel serves every notification; creating a channel that already exists leaves the
	 * user's settings for it unchanged.
	 */
	private static final String CHANNEL_ID = "twin";

	public AbstractGCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Only chat-message notifications open this class; profile-view and nearby-user notifications
	 * open fixed activities.
	 */
	protected abstract Class getNotificationClass();

	/**
	 * Runs last for a chat message, after it has been stored, counted and notified.
	 */
	protected abstract void onMessageActivity(Context context, Intent intent);

	/**
	 * Runs on the fresh notification intent before generateNotification sets its flags, so the
	 * subclass only adds extras.
	 */
	protected abstract void fillNotificationIntent(Intent notificationIntent, Intent intent);

	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
			// A server failure is only logged; the method returns normally either way.
			new TwinServer().updateDeviceId(UserEmailFetcher.getEmail(context), registrationId);
		} catch (TwinException e) {
			Log.e(TAG, "" + e.getMessage());
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "GCM error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(Params.MESSAGE_PARAM);
		String fromUser = intent.getStringExtra(Params.FROM_USER_NAME_PARAM);
		// The sender extra carries the name and the avatar URL; the UserShortInformationDto
		// helpers pull each one out.
		String userName = UserShortInformationDto.getUserNameFromGCM(fromUser);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// System texts are matched exactly. A system text other than these two fails all three
		// tests, so it is neither stored nor announced.
		if (MessageHelper.SYSTEM_MSG_PROFILE_WAS_VIEWED.equals(message)) {
			// commit writes synchronously, so the flag is saved before the notification appears.
			pref.edit().putBoolean("newVisitors", true).commit();
			generateNotification(context, userName + " " + context.getString(R.string.profileWasViewed), intent, LastVisitorsActivity.class);
		} else if (MessageHelper.SYSTEM_MSG_NEARBY_USER.equals(message)) {
			generateNotification(context, userName + " " + context.getString(R.string.userNearOfYou), intent, SearchProfilesActivity.class);
		} else if (!MessageHelper.isSystemMessage(message)) {
			// Only chat messages need the numeric sender id; a missing or non-numeric extra throws
			// NumberFormatException here, before anything is stored.
			long userId = Long.parseLong(intent.getStringExtra(Params.FROM_USER_ID_PARAM));
			new UserDAO(context).addUser(userId, userName, UserShortInformationDto.getUserAvatarUrlFromGCM(fromUser));
			// Stored as received (mine false) and unread (last argument true), with the time of
			// arrival.
			new MessageDAO(context).addMessage(new Date(), userId, userName, false, message, true);
			// Read-then-write of one shared counter: for example 2 unread becomes 3.
			pref.edit().putInt("unreadMessageCount", pref.getInt("unreadMessageCount", 0) + 1).commit();
			// Image and audio messages carry a prefixed URL, so the notification shows a localized
			// label in place of the raw text.
			String text = MessageHelper.isImageMessage(message) ? context.getString(R.string.imageMessage)
					: MessageHelper.isAudioMessage(message) ? context.getString(R.string.audioMessage) : message;
			generateNotification(context, userName + ": " + text, intent, getNotificationClass());
			onMessageActivity(context, intent);
		}
	}

	protected void generateNotification(Context context, String message, Intent intent, Class clazz) {
		Intent notificationIntent = new Intent(context, clazz);
		fillNotificationIntent(notificationIntent, intent);
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
		// SINGLE_TOP reuses a running instance of the target and delivers the intent to its
		// onNewIntent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id comes from the target class name's hash, so each new chat notification replaces
		// the previous one for the same class. Visitor and nearby-user notifications keep ids of
		// their own.
		showNotification(context, clazz.getName().hashCode(), message, notificationIntent);
	}

	/**
	 * Posts an auto-cancelling notification (channel "twin") that starts the given activity intent.
	 */
	public static void showNotification(Context context, int id, String text, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Notification channels exist from Android O; older versions skip creating the channel and
		// setting it on the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name)).setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(id, builder.build());
	}
}
