/*
 * Tests LocalNotif with the jetbowl activity as its context: a fired alarm posts the scheduled
 * notification, scheduling keeps one alarm and one id per name, and cancelling removes the alarms.
 */
package com.branetia.branetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.branetia.jetbowl.BranetiaUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotifTest {

	private final LocalNotif notif = new LocalNotif();
	private BranetiaUnityActivity game;
	private ShadowAlarmManager alarms;

	@Before
	public void start() {
		game = Robolectric.buildActivity(BranetiaUnityActivity.class).setup().get();
		// The context is set before any createNotif, and the shadow below wraps the AlarmManager
		// of this same activity, which is where the schedules land.
		notif.setContext(game);
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void alarmPostsTheNotificationThatOpensTheGame() {
		notif.createNotif("lives", "Lives", "Your lives are full", 60000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Firing sends the alarm's PendingIntent; idling the main looper lets the broadcast run
		// before the posted notification is read.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is looked up under id 1; in the next test the second name scheduled,
		// bonus, is stored with 2.
		Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Lives", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your lives are full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(game.getResources().getIdentifier("app_icon", "drawable", game.getPackageName()), posted.getSmallIcon().getResId());
		assertEquals(game.getPackageManager().getLaunchIntentForPackage(game.getPackageName()).getComponent(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent());
		// Both the tap target and the alarm's own PendingIntent must carry the immutable flag.
		assertTrue(shadowOf(posted.contentIntent).isImmutable() && shadowOf(alarm.operation).isImmutable());
	}

	@Test
	public void sameNameReplacesItsAlarmAndCancelRemovesIt() {
		notif.createNotif("lives", "Lives", "first", 60000);
		notif.createNotif("bonus", "Bonus", "daily", 120000);
		notif.createNotif("lives", "Lives", "second", 30000);
		// Three calls with two names leave two alarms, because the second lives call replaced the
		// first instead of adding one.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// LocalNotifDictionary maps each name to its id; bonus, the second new name, holds 2, and
		// a missing name would read as the default 0.
		assertEquals(2, game.getSharedPreferences("LocalNotifDictionary", Context.MODE_PRIVATE).getInt("bonus", 0));
		notif.cancelNotification("lives");
		notif.cancelNotification("bonus");
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
