/*
 * Imitates the SDK's Session in memory: the login screen's result sets the token, the permissions
 * and the account's Graph answers, and each change of state is posted to every callback on the
 * main thread. The context and the token cache are ignored, and no token is ever loaded from
 * storage.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session. It opens for read, and takes new publish permissions,
 * through the login screen (LoginActivity, started for result): the player's answer comes back
 * through onActivityResult. Each change of state is posted to the callbacks on the main thread.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	private static final String SAVED = "com.facebook.Session";
	private static Session active;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String token;
	private ArrayList<String> permissions = new ArrayList<String>();
	/** The signed-in account's Graph answers ("me", "my friends"), as its login gave them. */
	String me, friends;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.addCallback(callback);
		// Without the login UI the session stays CREATED, where the SDK would open it from a
		// cached token if one existed.
		if (allowLoginUI)
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		// A session that is not CREATED reports an error through its callbacks here, while the SDK
		// throws UnsupportedOperationException.
		if (state != SessionState.CREATED) {
			changeTo(state, new FacebookException("Session: only a created session can be opened"));
			return;
		}
		changeTo(SessionState.OPENING, null);
		login(request.activity, request.permissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// As with opening, this is reported through the callbacks, where the SDK throws.
		if (!isOpened())
			changeTo(state, new FacebookException("Session: new permissions need an open session"));
		else
			login(request.activity, request.permissions);
	}

	private void login(Activity activity, List<String> asked) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<String>(asked));
		activity.startActivityForResult(intent, LoginActivity.REQUEST_CODE);
	}

	/** The login screen's answer opens the session, or updates its token and permissions. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boolean opening = state == SessionState.OPENING;
		if (requestCode != LoginActivity.REQUEST_CODE || !(opening || isOpened()))
			return false;
		String error = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_ERROR);
		String newToken = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_TOKEN);
		FacebookException failure = null;
		if (error != null)
			failure = new FacebookException(error);
		else if (resultCode != Activity.RESULT_OK)
			failure = new FacebookOperationCanceledException("Log in canceled");
		else if (newToken == null)
			failure = new FacebookException("Log in gave no access token");
		if (failure != null) {
			changeTo(opening ? SessionState.CLOSED_LOGIN_FAILED : state, failure);
			return true;
		}
		token = newToken;
		ArrayList<String> granted = data.getStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS);
		for (String permission : granted == null ? permissions : granted)
			if (!permissions.contains(permission))
				permissions.add(permission);
		if (opening) {
			me = data.getStringExtra(LoginActivity.EXTRA_ME);
			friends = data.getStringExtra(LoginActivity.EXTRA_FRIENDS);
		}
		changeTo(opening ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
		return true;
	}

	public void closeAndClearTokenInformation() {
		token = null;
		permissions.clear();
		me = null;
		friends = null;
		if (!isClosed())
			changeTo(SessionState.CLOSED, null);
	}

	private void changeTo(SessionState next, Exception exception) {
		state = next;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			main.post(() -> callback.call(this, next, exception));
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null)
			return;
		Bundle saved = new Bundle();
		saved.putString("state", session.state.name());
		saved.putString("token", session.token);
		saved.putStringArrayList("permissions", session.permissions);
		saved.putString("me", session.me);
		saved.putString("friends", session.friends);
		bundle.putBundle(SAVED, saved);
	}

	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle.getBundle(SAVED);
		if (saved == null)
			return null;
		Session session = new Session(context);
		session.state = SessionState.valueOf(saved.getString("state"));
		session.token = saved.getString("token");
		session.permissions = saved.getStringArrayList("permissions");
		session.me = saved.getString("me");
		session.friends = saved.getString("friends");
		session.addCallback(callback);
		return session;
	}
}
