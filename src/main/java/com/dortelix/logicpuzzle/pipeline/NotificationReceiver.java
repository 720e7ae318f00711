/*
 * Builds the reminder notification whenever the alarm broadcast arrives, with a tap target that
 * reopens MainMenu carrying the from-notification extra.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives MainMenu's reminder alarm and posts the reminder; opening it starts MainMenu with the
 * notification flag, which pays the bonus coins.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent menuIntent = new Intent(context, MainMenu.class);
        menuIntent.putExtra("com.logicpuzzle.connectpipes.plumber.isfromnotification", true);
        // NEW_TASK lets an activity start from this non-activity context; CLEAR_TOP reuses a
        // MainMenu already in the task and closes the screens above it.
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent, refreshing its extras
        // instead of stacking new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.valve1)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes a newer reminder replace one still showing.
        manager.notify(11101001, notification);
    }
}
