package com.obravio.cloudbuilder;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The push service and the bridge to the native core. Each game's GCMIntentService extends it and
 * supplies the notification's icon, title, target activity and broadcast action. The device's push
 * service hands it the registration id and the messages as plain intents.
 */
public abstract class CloudBuilder extends IntentService {

	static {
		System.loadLibrary("CloudBuilder");
	}

	private static final String TAG = "CloudBuilder";
	public static final String GCM_PACKAGE = "com.google.android.gms";
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_MESSAGE = "message";

	/** Whether push is on: a sender id was given and the device's push service is there. */
	public static boolean sGCMAvailable = false;
	/** Messages received but not yet handed to the native core, oldest first. */
	private static final List<String> sPending = new ArrayList<String>();

	public CloudBuilder() {
		super("CloudBuilder");
	}

	public abstract int GetNotificationIcon();

	public abstract String GetNotificationTitle();

	public abstract Intent GetIntent(Context context);

	public abstract String GetNotificationName();

	/**
	 * Asks the device's push service to register the app for senderId, when both are there.
	 */
	public static void Init(Activity aActivity, String senderId, facebookHandler fbHandler) {
		Intent register = new Intent(ACTION_REGISTER).setPackage(GCM_PACKAGE);
		sGCMAvailable = senderId != null && aActivity.getPackageManager().resolveService(register, 0) != null;
		if (sGCMAvailable) {
			register.putExtra("app", PendingIntent.getBroadcast(aActivity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			register.putExtra("sender", senderId);
			aActivity.startService(register);
		} else {
			Log.d(TAG, "No sender id or no push service: push notifications off");
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			final String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				nativeRegistered(registrationId);
			} else {
				Log.d(TAG, "Registration failed: " + intent.getStringExtra("error"));
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			final String message = intent.getStringExtra(EXTRA_MESSAGE);
			synchronized (sPending) {
				sPending.add(message);
			}
			// The player sees it in the status bar; a game in front also gets it at once.
			PendingIntent open = PendingIntent.getActivity(this, 0, GetIntent(this), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(GetNotificationIcon())
					.setContentTitle(GetNotificationTitle()).setContentText(message).setContentIntent(open).setAutoCancel(true);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, builder.build());
			sendBroadcast(new Intent(GetNotificationName()).setPackage(getPackageName()).putExtra(EXTRA_MESSAGE, message));
		}
	}

	/**
	 * Hands a received message to the native core once: the one that the broadcast carries, or,
	 * with null, every message not yet handed on.
	 */
	public static void HandleNotification(Intent intent) {
		List<String> messages = new ArrayList<String>();
		synchronized (sPending) {
			if (intent == null) {
				messages.addAll(sPending);
				sPending.clear();
			} else if (sPending.remove(intent.getStringExtra(EXTRA_MESSAGE))) {
				messages.add(intent.getStringExtra(EXTRA_MESSAGE));
			}
		}
		for (String message : messages) {
			nativeNotification(message);
		}
	}

	public static void FacebookData(String error, JSONObject data) {
		nativeFacebookData(error, data.toString());
	}

	public static void InvokeHandler(long handle, EErrorCode code, JSONObject data) {
		InvokeHandler(handle, code, data.toString());
	}

	public static void InvokeHandler(long handle, EErrorCode code, String text) {
		nativeInvokeHandler(handle, code.ordinal(), text);
	}

	public static native void Resumed();

	public static native void Suspended();

	public static native void FacebookWriteToken(String error, String token);

	private static native void nativeFacebookData(String error, String json);

	private static native void nativeInvokeHandler(long handle, int errorCode, String text);

	private static native void nativeRegistered(String registrationId);

	private static native void nativeNotification(String message);
}
