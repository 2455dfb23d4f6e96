/*
 * Handles incoming push messages for chat. When ChatActivity is on top of the running task, the
 * message goes straight to it as a new intent, and the default notification sound plays if the
 * screen is off. In that case the status-bar notification is skipped; otherwise the base class
 * posts its notification with ChatActivity as the target.
 */
package com.lanleria.twin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import com.lanleria.twin.server.AbstractGCMIntentService;

public class GCMIntentService extends AbstractGCMIntentService {

    @Override
    protected Class getNotificationClass() {
        return ChatActivity.class;
    }

    @Override
    protected void onMessageActivity(Context context, Intent intent) {
        startAlarmActivity(context, intent);
    }

    private void startAlarmActivity(Context context, Intent intent) {

        if (isActiveChat()) {

            Intent alarmIntent = new Intent(context, ChatActivity.class);
            // fillIn with no flags copies only the fields this new intent does not set yet, so the
            // explicit component stays ChatActivity.
            alarmIntent.fillIn(intent, 0);

            fillNotificationIntent(alarmIntent, intent);

            // NEW_TASK is needed to start an activity from a service, and SINGLE_TOP hands the
            // intent to the ChatActivity already on top instead of stacking another.
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            alarmIntent.addCategory(Intent.CATEGORY_HOME);

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                playNotificationSound();
            }

            startActivity(alarmIntent);

        }
    }

    private void playNotificationSound() {
        // Any failure in finding or playing the ringtone is swallowed, so the chat is still
        // started afterwards.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {

        }
    }

    protected boolean isActiveChat() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // With no running task, ChatActivity cannot be on top.
        if (am.getRunningTasks(1).isEmpty()) {
            return false;
        }
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        String className = topActivity.getClassName();
        return className != null && className.equals(ChatActivity.class.getCanonicalName());
    }

    @Override
    protected void generateNotification(Context context, String message, Intent intent, Class clazz) {
        if (!isActiveChat()) {
            super.generateNotification(context, message, intent, clazz);
        }
    }

    @Override
    protected void fillNotificationIntent(Intent notificationIntent, Intent intent) {
        // The sender name arrives as "fromUserName" but is passed on as "fromUser".
        notificationIntent.putExtra("fromUserId", intent.getExtras().getString("fromUserId"));
        notificationIntent.putExtra("fromUser", intent.getExtras().getString("fromUserName"));
        notificationIntent.putExtra("message", intent.getExtras().getString("message"));
    }

}
