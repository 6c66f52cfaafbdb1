/*
 * Builds each listed game's BranetiaUnityActivity in turn under Robolectric, with the push service
 * installed, and checks its setup and teardown. It expects an active Facebook session and a push
 * registration request. It expects exactly one unexported receiver for the push action until
 * destroy, and the three bridge messages in order.
 */
package com.branetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;
import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.CloudBuilderTest;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	static final String[] GAMES = { "attichunt", "bonto", "djinnhouse", "elkypoker", "highschoolquizz", "jetbowl",
			"rundodorun", "solitaireisland", "sushipop" };

	/** The game's own receivers for the action, closed to other apps. */
	private static long receivers(String action) {
		// Counts only receivers whose filter has the action and that were registered with
		// RECEIVER_NOT_EXPORTED; exported registrations are not counted.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction(action) && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0).count();
	}

	@Test
	public void eachGameRunsThroughItsLifecycle() throws Exception {
		String action = RuntimeEnvironment.getApplication().getPackageName() + ".GCM_RECEIVED_ACTION";
		CloudBuilderTest.installPushService(RuntimeEnvironment.getApplication());
		for (String name : GAMES) {
			// The message list is static, so it is emptied before each game and the check compares
			// only that game's messages.
			UnityPlayer.messages.clear();
			ActivityController<? extends Activity> game = Robolectric.buildActivity(
					Class.forName("com.branetia." + name + ".BranetiaUnityActivity").asSubclass(Activity.class)).setup();
			assertNotNull(name, Session.getActiveSession());
			assertEquals(name, CloudBuilder.ACTION_REGISTER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
			assertEquals(name, 1, receivers(action));
			game.pause().stop().destroy();
			assertEquals(name, 0, receivers(action));
			// Code 3 is expected because no billing service resolves under Robolectric when
			// InitGooglePlayStore asks for one.
			assertEquals(name, Arrays.asList("CloudBuilder.BillingSupported(3|3:Billing Unavailable)",
					"CloudBuilder.Resumed()", "CloudBuilder.Suspended()"), UnityPlayer.messages);
		}
	}
}
