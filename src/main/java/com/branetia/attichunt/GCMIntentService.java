/*
 * Supplies CloudBuilder with this app's push settings, all read from resources looked up by name:
 * the sender_id string for Init, the app_icon drawable, and the app_name title. It also supplies
 * an intent that opens BranetiaUnityActivity. The static GetNotificationName(Context) builds the
 * same action string as the instance method, so the activity's filter and the service agree.
 */
package com.branetia.attichunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.facebookHandler;

/**
 * user has to create string.xml ressource entry "sender_id"
 *
 */
public class GCMIntentService extends CloudBuilder {

	/**
	 * Reads the sender id resource and inits CloudBuilder without a facebook handler
	 * @param aActivity the running activity
	 */
	public static void Init(Activity aActivity) {
		// getIdentifier returns 0 for a missing resource. getString(0) then throws
		// Resources.NotFoundException, so sender_id is required.
		final String senderId = aActivity.getResources().getString(aActivity.getResources().getIdentifier("sender_id", "string", aActivity.getPackageName()));
		CloudBuilder.Init(aActivity, senderId, null);
	}
	
	public static void Init(Activity aActivity, facebookHandler fbh) {
		final String senderId = aActivity.getResources().getString(aActivity.getResources().getIdentifier("sender_id", "string", aActivity.getPackageName()));
		CloudBuilder.Init(aActivity, senderId, fbh);
	}
	
	@Override
	public int GetNotificationIcon() {
		// Returns 0 if the package has no app_icon drawable.
		return getApplication().getResources().getIdentifier("app_icon", "drawable", getApplication().getPackageName());
	}

	@Override
	public String GetNotificationTitle() {
		return getApplication().getResources().getString(getApplication().getResources().getIdentifier("app_name", "string", getApplication().getPackageName()));
	}

	@Override
	public Intent GetIntent(Context context) {
		return new Intent(context, BranetiaUnityActivity.class);
	}


	@Override
	public String GetNotificationName() {
		// Must stay identical to the static variant below, or the activity's receiver will not
		// match.
		return getApplication().getPackageName()+".GCM_RECEIVED_ACTION";
	}
	
	public static String GetNotificationName(Context context) {
		return context.getPackageName()+".GCM_RECEIVED_ACTION";
	}
}
