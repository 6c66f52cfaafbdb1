/*
 * Schedules local notifications that fire after a delay, keyed by a name the caller chooses.
 * createNotif builds the notification and cancels any alarm still pending for that name. It then
 * hands the notification to AlarmManager inside a broadcast PendingIntent aimed at
 * NotificationPublisher, with the notification and its numeric id as extras. Names map to ids
 * through a counter kept in SharedPreferences, so a name keeps its id across restarts and can be
 * cancelled later.
 */
package com.branetia.branetia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotif {

	/**
	 * Null until setContext runs, and every method below reads it without a check, so setContext
	 * must be called first.
	 */
	private Context context = null;

	public void setContext(Context activity) {
		context = activity;
	}

	/**
	 * delay is in milliseconds from now, measured on the elapsed-realtime clock in
	 * scheduleNotification.
	 */
	public void createNotif(String idtext, String title, String text, int delay) {

		Log.d("LocalNotif", "Receive notif");
		Log.d("LocalNotif", title + "/" + text + "/" + delay);

		// Goes through getIdFromName first, so a new name has its id allocated here and the call
		// on the last line reads it back.
		cancelNotification(idtext);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
		// Tapping opens the app's launch activity; request code 0 and the same intent give every
		// notification the same PendingIntent.
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		context.getApplicationContext().getPackageManager().getApplicationIcon(context.getApplicationInfo());
		// The icon is found by resource name at runtime; getIdentifier returns 0 when no drawable
		// called app_icon exists.
		int iconid = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(iconid).setContentTitle(title).setContentText(text).setContentIntent(pintent).setAutoCancel(true);

		Notification notif = mBuilder.build();

		scheduleNotification(getIdFromName(idtext), notif, delay);
	}

	private void scheduleNotification(int id, Notification notification, int delay) {
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		// The request code is the name's id, so each name owns its own PendingIntent;
		// FLAG_UPDATE_CURRENT puts the new extras into one that already exists.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Example: elapsedRealtime 10000 and delay 5000 give a trigger at 15000; the wakeup type
		// counts time spent asleep and wakes the device to fire.
		long futureInMillis = SystemClock.elapsedRealtime() + delay;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	}

	// Maps a notification name to a stable numeric id, allocating a new one from a persisted counter if needed.
	private int getIdFromName(String name) {
		SharedPreferences sharedPref = context.getSharedPreferences("LocalNotifDictionary", Context.MODE_PRIVATE);
		int id = sharedPref.getInt(name, 0);
		// 0 is getInt's default for a missing key, so allocated ids start at 1.
		if (id <= 0) {
			int compteur = sharedPref.getInt("compteur", 0);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Example: with compteur at 2, a new name gets id 3 and compteur becomes 3; the next
			// new name gets 4.
			id = compteur + 1;
			editor.putInt(name, id);
			editor.putInt("compteur", id);
			// commit writes synchronously, so the counter is stored before the id is returned.
			editor.commit();
			Log.d("LocalNotif", " Put " + name + " in local storage at " + compteur + " => " + id);
		} else {
			Log.d("LocalNotif", "Get " + name + " from localstorage => " + id);
		}

		return id;
	}

	/**
	 * For a name never scheduled, this still allocates and stores an id.
	 */
	public void cancelNotification(String name) {
		int id = getIdFromName(name);
		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		// Carries no extras yet still matches the scheduled alarm, because PendingIntent matching
		// ignores extras, and the request code and FLAG_IMMUTABLE are the same.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

	}

}
