/*
 * Subclass of CloudBuilder that provides this app's push details from resources found by name:
 * icon, title, an intent opening BranetiaUnityActivity, and the broadcast action. The static Init
 * overloads read the sender_id string resource and hand it, with an optional Facebook handler, to
 * CloudBuilder.Init.
 */
package com.branetia.jetbowl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.facebookHandler;

public class GCMIntentService extends CloudBuilder {
	
	public static void Init(Activity activity) {
		// If sender_id is absent, getIdentifier gives 0 and getString throws
		// Resources.NotFoundException.
		int idsender = activity.getResources().getIdentifier("sender_id", "string", activity.getPackageName());
		String senderId = activity.getResources().getString(idsender);
		CloudBuilder.Init(activity, senderId, null);
	}

	public static void Init(Activity activity, facebookHandler fbh) {
		int idsender = activity.getResources().getIdentifier("sender_id", "string", activity.getPackageName());
		String senderId = activity.getResources().getString(idsender);
		CloudBuilder.Init(activity, senderId, fbh);
	}
	
    @Override
    public int GetNotificationIcon() {
		int id = getApplication().getResources().getIdentifier("app_icon", "drawable", getApplication().getPackageName());
    	return id;
    }
    
    @Override
    public String GetNotificationTitle() {
		int idname = getApplication().getResources().getIdentifier("app_name", "string", getApplication().getPackageName());
    	String title = getApplication().getResources().getString(idname);
    	return title;
    }
        
    @Override
    public Intent GetIntent(Context context) {
        Intent notifIntent = new Intent(context, BranetiaUnityActivity.class);
        return notifIntent;
    } 
    
    @Override
    public String GetNotificationName()
    {
        return getApplication().getPackageName() + ".GCM_RECEIVED_ACTION";
    }
    
    /**
     * Used where no service instance exists; it must return the same string as the instance
     * method, or the activity's filter will not match.
     */
    public static String GetNotificationName(Context context)
    {
        return context.getPackageName() + ".GCM_RECEIVED_ACTION";
    }
}
