/*
 * Sets up the app process: onCreate initialises the blankj utility library with this Application
 * and creates one NotificationSender, which other code reaches through the notificationManager
 * field. The sender posts each notification on the "live" channel, creating that channel first on
 * Android O and later, and numbers posts with its own counter so they do not replace each other.
 */
package com.evtaza.connectworld;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.Utils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

public class MilkyApplication extends Application {
    public NotificationSender notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        notificationManager = new NotificationSender();
    }

    /** Shows app notifications, e.g. a mention or a mute sent as {"to": token, "data": {...}}. */
    public static class NotificationSender {
        private static final String CHANNEL_ID = "live";
        /**
         * Starts at 1 and goes up by one per post, so each notification gets a new id for as long
         * as this sender lives; a new sender starts again at 1.
         */
        private int nextId = 1;

        /** Shows data.user_name and data.chat_message as a notification. */
        public void sendNotification(JSONObject notification, Context context) {
            JSONObject data = notification.optJSONObject("data");
            // A payload without a "data" object posts nothing.
            if (data == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Live", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(data.optString("user_name"))
                    .setContentText(data.optString("chat_message"))
                    .setAutoCancel(true);
            NotificationManagerCompat.from(context).notify(nextId++, builder.build());
        }
    }
}
