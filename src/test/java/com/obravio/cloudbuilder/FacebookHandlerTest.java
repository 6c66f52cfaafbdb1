/*
 * Tests the Facebook flow of both game activities, with the test itself answering the login screen
 * that the game starts. Login, write permission, logout, terminate, friends, publish dialogs and
 * failures are each checked by the exact messages in UnityPlayer.messages. Each message's
 * arguments are joined with a bar: an error text first, empty on success, then the data.
 */
package com.obravio.cloudbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.branetia.attichunt.BranetiaUnityActivity;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.obravio.cloudbuilder.unity.ExampleGame;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookHandlerTest {

	private static final String ME = "{\"id\":\"7\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
			+ "\"username\":\"ann.lee\",\"email\":\"ann@example.org\"}";
	/**
	 * The profile message renames ME's fields (id to fbid, first_name to firstname), adds the
	 * access token T1 and leaves last_name out.
	 */
	private static final String PROFILE = "CloudBuilder.FacebookData(|{\"accesstoken\":\"T1\",\"username\":\"ann.lee\","
			+ "\"name\":\"Ann Lee\",\"email\":\"ann@example.org\",\"fbid\":\"7\",\"firstname\":\"Ann\"})";
	private static final String LOGGED_OUT = "CloudBuilder.FacebookData(Logged out; Retry login|{})";

	private BranetiaUnityActivity game;

	@Before
	public void start() {
		// The active session is static, so it is cleared before the game is built; otherwise a
		// login from an earlier test could carry over.
		Session.setActiveSession(null);
		game = Robolectric.buildActivity(BranetiaUnityActivity.class).setup().get();
		UnityPlayer.messages.clear();
	}

	/** The host's part: the player's answer on the login screen that the game started. */
	private static void answer(Activity game, int resultCode, Intent data) {
		// Takes the next screen started for a result, checks that it is the login screen, returns
		// the answer to it, and idles the main looper so that callbacks posted there run.
		Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(game).receiveResult(login, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The signed-in account: its token, the granted permissions, its profile and friends. */
	private static Intent account(String token, String... granted) {
		// The second friend has only id and name, and the friends test expects it without the
		// other fields.
		return new Intent().putExtra(LoginActivity.EXTRA_TOKEN, token)
				.putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<String>(Arrays.asList(granted)))
				.putExtra(LoginActivity.EXTRA_ME, ME)
				.putExtra(LoginActivity.EXTRA_FRIENDS, "[{\"id\":\"8\",\"name\":\"Bo Kim\",\"first_name\":\"Bo\","
						+ "\"last_name\":\"Kim\"},{\"id\":\"9\",\"name\":\"Cy\"}]");
	}

	private void login(String... granted) {
		game.retreiveFacebook();
		answer(game, Activity.RESULT_OK, account("T1", granted));
	}

	private static void assertMessages(String... expected) {
		assertEquals(Arrays.asList(expected), UnityPlayer.messages);
		// Clearing after each check means the next assertion sees only the messages sent since.
		UnityPlayer.messages.clear();
	}

	@Test
	public void loginSendsTheProfileFromEitherActivity() {
		login("email", "user_friends");
		assertMessages(PROFILE);

		ExampleGame library = Robolectric.buildActivity(ExampleGame.class).setup().get();
		UnityPlayer.messages.clear();
		library.retreiveFacebook();
		// The library activity gives the same profile message even with only email granted.
		answer(library, Activity.RESULT_OK, account("T1", "email"));
		assertMessages(PROFILE);
	}

	@Test
	public void writePermissionGivesTheTokenOrTheError() {
		login("email");
		UnityPlayer.messages.clear();
		game.retreiveFacebookWritePermission();
		answer(game, Activity.RESULT_OK, account("T2", "publish_actions"));
		game.retreiveFacebookWritePermission();
		answer(game, Activity.RESULT_OK, new Intent().putExtra(LoginActivity.EXTRA_ERROR, "Permission denied"));
		// A granted write permission sends its token after an empty error; an error answer sends
		// the error and an empty token.
		assertMessages("CloudBuilder.FacebookWriteToken(|T2)", "CloudBuilder.FacebookWriteToken(Permission denied|)");
	}

	@Test
	public void logoutAfterLoginClosesTheSessionAndReportsIt() {
		login("email");
		Session session = Session.getActiveSession();
		UnityPlayer.messages.clear();
		game.logoutFacebook();
		shadowOf(Looper.getMainLooper()).idle();
		// Logout closes the session, drops its token and the active session, and reports
		// LOGGED_OUT once; a second logout followed by terminate then leaves the handler's self
		// null.
		assertTrue(session.isClosed());
		assertNull(session.getAccessToken());
		assertNull(Session.getActiveSession());
		assertMessages(LOGGED_OUT);
		game.logoutFacebook();
		facebookHandler.terminate();
		assertNull(facebookHandler.self);
	}

	@Test
	public void terminateDropsTheSessionAndTheHandler() {
		login("email");
		// After login, the handler's self carries the id taken from ME.
		assertEquals("7", facebookHandler.self.fbid);
		facebookHandler.terminate();
		assertNull(Session.getActiveSession());
		assertNull(facebookHandler.self);
	}

	@Test
	public void friendsGoToTheHandlerKeyedById() {
		facebookHandler.self.retrieveFriends(41);
		shadowOf(Looper.getMainLooper()).idle();
		// Without a session, handler 41 gets code 1, the ordinal of enInternalError, and the
		// failure text.
		assertMessages("CloudBuilder.InvokeHandler(41|1|Friends request failed: {Response: No open session with this answer})");
		login("email", "user_friends");
		UnityPlayer.messages.clear();
		facebookHandler.self.retrieveFriends(42);
		shadowOf(Looper.getMainLooper()).idle();
		// Once signed in, handler 42 gets code 0 and a JSON object keyed by friend id.
		assertMessages("CloudBuilder.InvokeHandler(42|0|{\"8\":{\"name\":\"Bo Kim\",\"first_name\":\"Bo\","
				+ "\"last_name\":\"Kim\",\"id\":\"8\"},\"9\":{\"name\":\"Cy\",\"id\":\"9\"}})");
	}

	/** Publishes to the user's feed, or invites `to`, and answers the dialog with a button, or closes it (0). */
	private static void publish(String to, int button) {
		// The final 7 comes back as the last argument of every didPublish message, which ties each
		// answer to its call.
		facebookHandler.Publish(to, "http://example.org", "", "Title", "Text", 7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (button == 0)
			dialog.cancel();
		else
			dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void publishReportsEachAnswerOfTheDialog() {
		login("email");
		UnityPlayer.messages.clear();
		publish("", android.R.id.button1);
		publish("8", android.R.id.button2);
		publish("", 0);
		game.logoutFacebook();
		shadowOf(Looper.getMainLooper()).idle();
		facebookHandler.Publish("8", "", "", "Title", "Text", 7);
		// An empty recipient gives didPublishUser and a recipient gives didPublishTribe. Button1
		// gives an empty error, button2 gives canceled, and closing the dialog gives canceled
		// closed. After logout, Publish reports error with no dialog answered.
		assertMessages("CloudBuilder.didPublishUser(|7)", "CloudBuilder.didPublishTribe(canceled|7)",
				"CloudBuilder.didPublishUser(canceled closed|7)", LOGGED_OUT, "CloudBuilder.didPublishTribe(error|7)");
	}

	@Test
	public void refusedEmailReportsAndLogsOut() {
		login("user_friends");
		// Granting user_friends without email fails the login with this text and drops the active
		// session.
		assertMessages("CloudBuilder.FacebookData(Connection to Facebook opened but no permission acquired|{})");
		assertNull(Session.getActiveSession());
	}

	@Test
	public void loginErrorReportsItsMessage() {
		game.retreiveFacebook();
		answer(game, Activity.RESULT_OK, new Intent().putExtra(LoginActivity.EXTRA_ERROR, "Network unreachable"));
		assertMessages("CloudBuilder.FacebookData(Network unreachable|{})");

		Intent noProfile = account("T1", "email");
		// Without the profile in the answer, the profile request fails and its error is reported
		// with an empty object.
		noProfile.removeExtra(LoginActivity.EXTRA_ME);
		game.retreiveFacebook();
		answer(game, Activity.RESULT_OK, noProfile);
		assertMessages("CloudBuilder.FacebookData(Profile request failed: {Response: No open session with this answer}|{})");
	}
}
