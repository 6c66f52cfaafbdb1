/*
 * Supplies CloudBuilder with push settings kept in static fields. Init fills them from optional
 * string resources, and the instance overrides return them, so Init must run before CloudBuilder
 * asks for them. A missing resource is only logged and leaves its field at null or 0.
 * CloudBuilderUnityActivity also reads sNotificationName to build its intent filter. GetIntent
 * uses sActivityClass, which Init does not set.
 */
package com.obravio.cloudbuilder.unity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.facebookHandler;

public class GCMIntentService extends CloudBuilder {
	
	/**
	 * Static, so these values are shared by every instance and by the activity that reads them.
	 */
	public static Class<? extends CloudBuilderUnityActivity> sActivityClass = null;
	public static String sNotificationName = null;
	public static String sNotificationTitle = null;
	public static int sIconNotification = 0; 
	/**
	 * Loads the push notification settings from the string resources and inits CloudBuilder
	 * @param aActivity the running activity
	 * @param fbHandler the facebook handler, may be null
	 */
	public static void Init(CloudBuilderUnityActivity aActivity, facebookHandler fbHandler) {
		/**
		 * sender id stays null if the resource is missing
		 */
		String senderId = null;
		final Resources res = aActivity.getResources();
		// getIdentifier returns 0 when the resource does not exist, and each lookup below uses the
		// same test.
		final int senderIdId = aActivity.getResources().getIdentifier("cotc_push_notif_sender", "string",aActivity.getPackageName()); 
		if (senderIdId != 0) {
			senderId = aActivity.getResources().getString(senderIdId);
			Log.d("CloudBuilder Java",String.format("Push notification Sender id: %s",senderId));
		} else {
			Log.d("CloudBuilder Java","Could not load push notification Sender id");
		}
		// This is a two-step lookup: the string's value names a drawable. For example, the value
		// "notif" resolves drawable "notif". If no such drawable exists, sIconNotification becomes
		// 0.
		final int iconId = res.getIdentifier("cotc_push_notif_icon", "string", aActivity.getPackageName());
		if (iconId != 0) {
			final String icon = res.getString(iconId);
			sIconNotification = res.getIdentifier(icon, "drawable", aActivity.getPackageName());
			Log.d("CloudBuilder Java",String.format("Push notification icon found and loaded: %d",sIconNotification));
		} else {
			Log.d("CloudBuilder Java","Could not load push notification icon");
		}

		final int notifNameString = res.getIdentifier("cotc_push_notif_name", "string", aActivity.getPackageName());
		if (notifNameString != 0) {
			sNotificationName = res.getString(notifNameString);
			 Log.d("CloudBuilder Java",String.format("Push notification name: %s",sNotificationName));
		} else {
			Log.d("CloudBuilder Java","Could not load push notification name");
		}
		
		final int notifTitleId = res.getIdentifier("cotc_push_notif_title", "string", aActivity.getPackageName());
		if (notifTitleId != 0) {
			sNotificationTitle = res.getString(notifTitleId);
			 Log.d("CloudBuilder Java",String.format("Push notification title: %s",sNotificationTitle));
		} else {
			Log.d("CloudBuilder Java","Could not load push notification title");
		}
		// senderId is still null here if cotc_push_notif_sender was missing.
		CloudBuilder.Init(aActivity, senderId, fbHandler);
	}
	
	
	@Override
	public int GetNotificationIcon() {
		return sIconNotification;
	}

	@Override
	public String GetNotificationTitle() {
		return sNotificationTitle;
	}

	@Override
	public Intent GetIntent(Context context) {
		return new Intent(context, sActivityClass);
	}


	@Override
	public String GetNotificationName() {
		return sNotificationName;
	}

}
