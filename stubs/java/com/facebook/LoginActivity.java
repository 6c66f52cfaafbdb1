package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's login screen, which a Session starts for result to open or to
 * ask new permissions (the asked ones in EXTRA_PERMISSIONS). The login service itself is the
 * host's: the player's answer comes back as this screen's result. RESULT_OK with EXTRA_TOKEN,
 * the granted EXTRA_PERMISSIONS and, at login, the account's EXTRA_ME (Graph "me", a JSON object)
 * and EXTRA_FRIENDS (its friends, a JSON array); or EXTRA_ERROR; or RESULT_CANCELED.
 */
public class LoginActivity extends Activity {
	public static final int REQUEST_CODE = 0xface;
	public static final String EXTRA_TOKEN = "com.facebook.access_token";
	public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
	public static final String EXTRA_ME = "com.facebook.me";
	public static final String EXTRA_FRIENDS = "com.facebook.friends";
	public static final String EXTRA_ERROR = "com.facebook.error";
}
