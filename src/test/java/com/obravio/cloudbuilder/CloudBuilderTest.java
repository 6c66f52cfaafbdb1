/*
 * Tests CloudBuilder's push path and how the activities are wired to it. The static helpers play
 * the host: they install a push service that resolves ACTION_REGISTER, hand an intent to a service
 * and run every looper until its work and broadcasts are done, and build a push message. Each test
 * then checks what reached UnityPlayer.messages, which notification was posted and which receivers
 * are registered.
 */
package com.obravio.cloudbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.branetia.attichunt.BranetiaUnityActivity;
import com.branetia.attichunt.GCMIntentService;
import com.obravio.cloudbuilder.unity.ExampleGame;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CloudBuilderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		// UnityPlayer.messages is static and also fills during setup, so each test starts from an
		// empty list.
		UnityPlayer.messages.clear();
	}

	/** The host's part: the device's push service is installed. */
	public static void installPushService(Context context) {
		ComponentName push = new ComponentName(CloudBuilder.GCM_PACKAGE, CloudBuilder.GCM_PACKAGE + ".Push");
		// The service is added before its filter. Together they let the resolveService call in
		// CloudBuilder.Init find a REGISTER intent aimed at GCM_PACKAGE, which turns sGCMAvailable
		// on when a sender id is given.
		shadowOf(context.getPackageManager()).addServiceIfNotPresent(push);
		shadowOf(context.getPackageManager()).addIntentFilterForService(push, new IntentFilter(CloudBuilder.ACTION_REGISTER));
	}

	/** The host's part: the push service hands an intent to the app's service. */
	static void deliver(Class<? extends Service> service, Intent intent) {
		// For an IntentService, startCommand queues the intent for its worker thread. Idling every
		// looper runs onHandleIntent, and the final main-looper idle delivers the broadcast that
		// it sent and anything posted back.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent message(String text) {
		return new Intent(CloudBuilder.ACTION_RECEIVE).putExtra(CloudBuilder.EXTRA_MESSAGE, text);
	}

	private Notification lastNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// CloudBuilder posts every push under id 1, so each push replaces the last one and index 0
		// is the latest.
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void pushReachesTheGameInFrontOnce() {
		ActivityController<BranetiaUnityActivity> game = Robolectric.buildActivity(BranetiaUnityActivity.class).setup();
		UnityPlayer.messages.clear();
		// With the game in front, the message reaches the core during delivery, and the pause and
		// resume after it do not repeat it.
		deliver(GCMIntentService.class, message("Your turn"));
		assertEquals(Arrays.asList("CloudBuilder.Notification(Your turn)"), UnityPlayer.messages);
		game.pause().resume();
		assertEquals(Arrays.asList("CloudBuilder.Notification(Your turn)", "CloudBuilder.Suspended()", "CloudBuilder.Resumed()"), UnityPlayer.messages);
	}

	@Test
	public void pushInTheBackgroundWaitsForTheNotificationAndResume() {
		// Paused before the push, the game gets nothing: the message stays in CloudBuilder's
		// pending list and only the status-bar notification shows.
		ActivityController<BranetiaUnityActivity> game = Robolectric.buildActivity(BranetiaUnityActivity.class).setup().pause();
		UnityPlayer.messages.clear();
		deliver(GCMIntentService.class, message("Gift waiting"));
		assertTrue(UnityPlayer.messages.isEmpty());
		Notification notification = lastNotification();
		assertEquals("Branetia", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Gift waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BranetiaUnityActivity.class.getName(), open.getComponent().getClassName());
		game.resume();
		game.pause().resume();
		// The pending message arrives right after Resumed, and only once across the later pause
		// and resume.
		assertEquals(Arrays.asList("CloudBuilder.Resumed()", "CloudBuilder.Notification(Gift waiting)", "CloudBuilder.Suspended()", "CloudBuilder.Resumed()"), UnityPlayer.messages);
	}

	@Test
	public void registersForTheSenderIdAndHandsOnTheRegistrationId() {
		installPushService(app);
		Robolectric.buildActivity(com.branetia.bonto.BranetiaUnityActivity.class).setup();
		assertTrue(CloudBuilder.sGCMAvailable);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(CloudBuilder.ACTION_REGISTER, register.getAction());
		// bonto's strings hold a sender_id, and the registration request carries it as the sender
		// extra.
		assertEquals(app.getString(app.getResources().getIdentifier("sender_id", "string", app.getPackageName())), register.getStringExtra("sender"));
		// A REGISTRATION intent with a registration_id reaches the core as a RegistrationId
		// message; without the id, only a log line is written.
		deliver(com.branetia.bonto.GCMIntentService.class, new Intent(CloudBuilder.ACTION_REGISTRATION).putExtra("registration_id", "APA91-device"));
		assertTrue(UnityPlayer.messages.contains("CloudBuilder.RegistrationId(APA91-device)"));
	}

	@Test
	public void pushIsOffWithoutSenderIdOrPushService() {
		Activity game = Robolectric.buildActivity(BranetiaUnityActivity.class).setup().get();
		assertFalse(CloudBuilder.sGCMAvailable);
		installPushService(app);
		// A null sender id keeps push off even with the push service installed, and no
		// registration service is started.
		CloudBuilder.Init(game, null, null);
		assertFalse(CloudBuilder.sGCMAvailable);
		assertNull(shadowOf(app).getNextStartedService());
	}

	private boolean receives(String action) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Only unexported registrations count, so a receiver open to other apps would not
			// satisfy the checks.
			if (wrapper.getIntentFilter().hasAction(action) && (wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void libraryActivityTakesItsSettingsFromTheManifestAndStrings() {
		installPushService(app);
		ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
		// The library activity's push action comes from the cotc_push_notif_name string; a
		// receiver for it exists while the game runs and is gone after pause.
		String name = app.getString(app.getResources().getIdentifier("cotc_push_notif_name", "string", app.getPackageName()));
		assertTrue(receives(name));
		deliver(com.obravio.cloudbuilder.unity.GCMIntentService.class, message("Hello"));
		assertTrue(UnityPlayer.messages.contains("CloudBuilder.Notification(Hello)"));
		assertEquals(ExampleGame.class.getName(), shadowOf(lastNotification().contentIntent).getSavedIntent().getComponent().getClassName());
		game.get().retreiveFacebook();
		assertTrue(shadowOf(game.get()).getNextStartedActivityForResult() != null);
		// A canceled share result is reported as GooglePlusPublish with code 1.
		game.get().onActivityResult(GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE, Activity.RESULT_CANCELED, null);
		assertTrue(UnityPlayer.messages.contains("CloudBuilder.GooglePlusPublish(1)"));
		game.pause();
		assertFalse(receives(name));
	}

	@Test
	public void libraryActivityWithoutMetaDataOrPushLeavesThemOff() {
		// Without the application meta-data the library activity has no settings: push, the
		// Facebook login screen and the share result report all stay off, and teardown still
		// completes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
		assertFalse(CloudBuilder.sGCMAvailable);
		game.get().retreiveFacebook();
		assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
		game.get().onActivityResult(GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE, Activity.RESULT_CANCELED, null);
		assertFalse(UnityPlayer.messages.contains("CloudBuilder.GooglePlusPublish(1)"));
		game.pause().stop().destroy();
	}
}
