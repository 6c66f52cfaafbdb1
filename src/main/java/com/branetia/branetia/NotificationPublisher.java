/*
 * Posts the Notification carried in a broadcast intent's extras through the system
 * NotificationManager, under the int id that the intent also carries.
 */
package com.branetia.branetia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives LocalNotif's alarms and posts the notification that each carries, under its id.
 */
public class NotificationPublisher extends BroadcastReceiver {

	public static final String NOTIFICATION_ID = "notification-id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// An intent without the id extra posts under 0, so such notifications replace one another.
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
