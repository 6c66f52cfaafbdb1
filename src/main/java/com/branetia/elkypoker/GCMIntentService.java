/*
 * Gives the CloudBuilder base class its app-specific settings. The static Init methods read the
 * sender ID from resources before calling CloudBuilder.Init, and the overrides supply the
 * notification icon, title, launch intent and broadcast action. Names are resolved at runtime, so
 * the app must provide sender_id and app_name strings and an app_icon drawable.
 */
package com.branetia.elkypoker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.facebookHandler;

/**
 * {@link CloudBuilder} subclass supplying the app's settings for GCM notifications.
 */
public class GCMIntentService  extends CloudBuilder {
	
    @SuppressWarnings({"UnusedDeclaration"})
    public static void Init(Activity activity) {
    	// A missing sender_id yields identifier 0, and getString(0) then throws
    	// Resources.NotFoundException.
    	String senderID = activity.getResources().getString(activity.getResources().getIdentifier("sender_id", "string", activity.getPackageName()));
        CloudBuilder.Init(activity, senderID, null);
    }

    public static void Init(Activity activity, facebookHandler fbh) {
    	String senderID = activity.getResources().getString(activity.getResources().getIdentifier("sender_id", "string", activity.getPackageName()));
        CloudBuilder.Init(activity, senderID, fbh);
    }

	@Override
	public int GetNotificationIcon() {
		return getApplication().getResources().getIdentifier("app_icon", "drawable", getApplication().getPackageName());
	}

	@Override
	public String GetNotificationTitle() {
		return getApplication().getResources().getString(getApplication().getResources().getIdentifier("app_name", "string", getApplication().getPackageName()));
	}

	@Override
	public Intent GetIntent(Context context) {
        // Notification taps launch this package's activity.
        return new Intent(context, BranetiaUnityActivity.class);
	}

	@Override
	public String GetNotificationName() {
		return getApplication().getPackageName() + ".GCM_RECEIVED_ACTION";
	}
	
	/**
	 * Returns the same action as the instance override, for example
	 * com.example.app.GCM_RECEIVED_ACTION, so the activity's filter matches it.
	 */
	public static String GetNotificationName(Context context) {
		return context.getPackageName() + ".GCM_RECEIVED_ACTION";
}
}
