/*
 * Receives Firebase Cloud Messaging messages and turns each one that has a notification payload
 * into a system notification; data-only messages are dropped. The data entries are logged together
 * with a wasTapped flag set to false. The raw data map goes to sendNotification, which adds each
 * entry as a string extra on the launcher activity's intent. It wraps that intent in a one-shot
 * PendingIntent and posts the notification on a channel whose id is the log tag.
 */
package com.elvora.module.fcmmessaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class OFAFirebaseMessagingService extends FirebaseMessagingService {

    private static final String  TAG = "uei.OFAFCMSGService";

    @Override
    public void onNewToken(String registrationId) {
        // Only forwards to the base class; the new token is not stored or sent anywhere here.
        super.onNewToken(registrationId);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "==> OFAFirebaseMessagingService onMessageReceived");
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        Log.d(TAG, "\tNotification Title: " + remoteMessage.getNotification().getTitle());
        Log.d(TAG, "\tNotification Message: " + remoteMessage.getNotification().getBody());

        Map<Object, Object> notificationData = new HashMap<>();

        // default to not tapped
        notificationData.put("wasTapped", false);

        // add data
        for (String key : remoteMessage.getData().keySet()){
            Object value = remoteMessage.getData().get(key);
            Log.d(TAG, "\tKey: " + key + " Value: " + value);

            // Null values are left out of the logged map.
            if (value != null) {
                notificationData.put(key, value);
            }
        }

        Log.d(TAG, "\tNotification Data: " + notificationData.toString());

        sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
    }

    private void sendNotification(String title, String messageBody, Map<String, String> data) {

        // A tap opens the app's launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // If the launcher activity is already running in the task, the activities above it are
        // finished and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            for (String key: data.keySet()) {
                intent.putExtra(key, data.get(key).toString());
            }
            // FLAG_IMMUTABLE keeps the intent from being altered by whoever sends it;
            // FLAG_ONE_SHOT lets the pending intent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // From API 26 a notification is shown only on a channel.
            NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(TAG, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Messages").build());
            // The channel id passed here must match the one created just above; creating that
            // channel again on each message leaves an existing one in place.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, TAG)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setColor(Color.parseColor("#FFFF4444"))
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Every notification uses id 0, so a new message replaces the one still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }
        catch (Exception e)
        {
            // Any failure while building or posting is only logged, and no notification appears.
            Log.e(TAG,e.getMessage());
        }
    }
}
