/*
 * Tests GooglePlusHandler's static calls from the library activity: each call's return code, and
 * the messages it sends once the main looper runs. The setup hosts a signed-in profile and three
 * friends in People. start decides whether a package named for Play services is installed, and
 * whether the device has a Google account holding a token for SCOPE.
 */
package com.obravio.cloudbuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;
import com.obravio.cloudbuilder.unity.ExampleGame;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusHandlerTest {

	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";
	/**
	 * Arguments in order: empty error, token, account name, then the hosted profile's display
	 * name, id and avatar.
	 */
	private static final String SIGNED_IN = "CloudBuilder.SetGooglePlusData(|TOKEN|ann@x|Me|100|http://me.png)";
	private Activity game;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		// the token fetch runs at once; its result still comes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		People.host(new Person("100", "Me", "http://me.png"), 2,
				new Person("101", "Ann", "http://a.png"), new Person("102", "Bob", "http://b.png"),
				new Person("103", "Cid", "http://c.png"));
	}

	private void start(boolean services, boolean account) {
		if (services) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		if (account)
			addAccount();
		// Messages are cleared last, so the setup's own messages never enter a check.
		UnityPlayer.messages.clear();
	}

	private void addAccount() {
		AccountManager manager = AccountManager.get(game);
		Account ann = new Account("ann@x", "com.google");
		manager.addAccountExplicitly(ann, null, null);
		// The token is stored under SCOPE, the token type the handler fetches; without it the
		// fetch fails with No grant.
		manager.setAuthToken(ann, SCOPE, "TOKEN");
	}

	private void signIn() {
		start(true, true);
		assertEquals(0, GooglePlusHandler.Connect());
		idle();
		UnityPlayer.messages.clear();
	}

	private void offline() {
		// A null active network makes the handler's network-dependent calls answer with empty or
		// failed results.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> messages() {
		return new ArrayList<String>(UnityPlayer.messages);
	}

	/** The started screen's result, as the activity gets it. */
	private IntentForResult answer(int requestCode, int resultCode) {
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// The result carries no data intent; the request code is checked first, so a wrong screen
		// fails here.
		shadowOf(game).receiveResult(started.intent, resultCode, null);
		idle();
		return started;
	}

	@Test
	public void connectSendsTokenAndProfile() {
		start(true, true);
		assertEquals(0, GooglePlusHandler.Connect());
		idle();
		assertEquals(Arrays.asList(SIGNED_IN), messages());
		// Once connected, a second Connect returns 4.
		assertEquals(4, GooglePlusHandler.Connect());
	}

	@Test
	public void connectReportsAFailedTokenFetch() {
		start(true, false);
		// The account has no token, so the message reports the fetch failure with a null token but
		// still carries the account and profile.
		AccountManager.get(game).addAccountExplicitly(new Account("ann@x", "com.google"), null, null);
		GooglePlusHandler.Connect();
		idle();
		assertEquals(Arrays.asList("CloudBuilder.SetGooglePlusData(Failed to fetch token: No grant for " + SCOPE + "|null|ann@x|Me|100|http://me.png)"), messages());
	}

	@Test
	public void connectWithoutServicesReturns2OrFails() {
		start(false, true);
		// Without the package, Connect returns 2 and sends nothing.
		assertEquals(2, GooglePlusHandler.Connect());
		idle();
		assertEquals(Arrays.asList(), messages());

		start(true, true);
		// Removed after the activity was built, the package is missing only when Connect runs:
		// Connect returns 0 and the failure arrives as a message with code 1 and null fields.
		shadowOf(game.getPackageManager()).removePackage("com.google.android.gms");
		assertEquals(0, GooglePlusHandler.Connect());
		idle();
		assertEquals(Arrays.asList("CloudBuilder.SetGooglePlusData(Connection to GooglePlus failed: 1|null|null|null|null|null)"), messages());
	}

	@Test
	public void signInGoesThroughTheSignInScreen() {
		start(true, false);
		// With no account, Connect opens the sign-in screen. Canceling it is reported, and a retry
		// answered with OK after an account exists signs in fully.
		GooglePlusHandler.Connect();
		idle();
		answer(GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SIGN_IN, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("CloudBuilder.SetGooglePlusData(Sign in Activity did not succeed|null|null|null|null|null)"), messages());

		UnityPlayer.messages.clear();
		GooglePlusHandler.Connect();
		idle();
		addAccount();
		answer(GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SIGN_IN, Activity.RESULT_OK);
		assertEquals(Arrays.asList(SIGNED_IN), messages());
	}

	@Test
	public void disconnectClearsOnceTheRevokeCompletes() {
		start(true, true);
		// Disconnect before Connect returns 5, as LoadPeople does below.
		assertEquals(5, GooglePlusHandler.Disconnect());
		GooglePlusHandler.Connect();
		idle();
		UnityPlayer.messages.clear();

		assertEquals(0, GooglePlusHandler.Disconnect());
		// Disconnect returns before the revoke completes; ClearGooglePlusData comes only when the
		// main looper runs.
		assertEquals(Arrays.asList(), messages());
		idle();
		assertEquals(Arrays.asList("CloudBuilder.ClearGooglePlusData()"), messages());
	}

	@Test
	public void friendsComeInOneCallbackFromEveryPage() {
		signIn();
		assertEquals(0, GooglePlusHandler.GetGooglePlusFriends());
		idle();
		// Friends from every page arrive in one flat array of name and id pairs, without the
		// signed-in profile.
		assertEquals(Arrays.asList("CloudBuilder.GetGoogleFriendsCallback([\"Ann\",\"101\",\"Bob\",\"102\",\"Cid\",\"103\"])"), messages());

		UnityPlayer.messages.clear();
		offline();
		assertEquals(0, GooglePlusHandler.GetGooglePlusFriends());
		idle();
		// Offline, the call still returns 0 and the callback gets an empty array.
		assertEquals(Arrays.asList("CloudBuilder.GetGoogleFriendsCallback([])"), messages());
	}

	@Test
	public void publishStartsTheShareScreenAndReportsItsResult() {
		signIn();
		assertEquals(0, GooglePlusHandler.Publish("102", "http://game", "Play with me"));
		idle();
		Intent share = answer(GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE, Activity.RESULT_OK).intent;
		assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
		// The share screen carries the text and the recipient ids; RESULT_OK reports 0 and
		// RESULT_CANCELED reports 1.
		assertEquals(Arrays.asList("102"), share.getStringArrayListExtra("com.google.android.apps.plus.RECIPIENT_IDS"));
		assertEquals(Arrays.asList("CloudBuilder.GooglePlusPublish(0)"), messages());

		UnityPlayer.messages.clear();
		GooglePlusHandler.Publish("102", "http://game", "Play with me");
		idle();
		answer(GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE, Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("CloudBuilder.GooglePlusPublish(1)"), messages());

		UnityPlayer.messages.clear();
		offline();
		// Offline, Publish reports 1 without any share screen being answered.
		GooglePlusHandler.Publish("102", "http://game", "Play with me");
		idle();
		assertEquals(Arrays.asList("CloudBuilder.GooglePlusPublish(1)"), messages());
	}

	@Test
	public void loadPeopleSendsEachProfile() throws Exception {
		start(true, true);
		assertEquals(5, GooglePlusHandler.LoadPeople("[\"101\"]"));
		GooglePlusHandler.Connect();
		idle();
		UnityPlayer.messages.clear();

		assertEquals(0, GooglePlusHandler.LoadPeople("[\"101\",\"103\"]"));
		idle();
		String expected = "[{\"displayname\":\"Ann\",\"id\":\"101\",\"avatar\":\"http://a.png\"},"
				+ "{\"displayname\":\"Cid\",\"id\":\"103\",\"avatar\":\"http://c.png\"}]";
		// The expected text goes through JSONArray so that its formatting matches the handler's
		// JSON output; each id gives displayname, id and avatar.
		assertEquals(Arrays.asList("CloudBuilder.GooglePlusLoadPeopleCallback(" + new JSONArray(expected) + ")"), messages());

		UnityPlayer.messages.clear();
		offline();
		GooglePlusHandler.LoadPeople("[\"101\"]");
		idle();
		// Offline, LoadPeople sends an empty array.
		assertEquals(Arrays.asList("CloudBuilder.GooglePlusLoadPeopleCallback([])"), messages());
	}
}
