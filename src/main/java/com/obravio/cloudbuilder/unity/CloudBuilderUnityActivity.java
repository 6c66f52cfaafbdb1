/*
 * Base Unity activity that turns each integration on or off according to the app's manifest. The
 * facebook and Google+ handlers are started only when their meta-data keys are present.
 * CloudBuilder is initialised through the unity GCMIntentService. The notification filter is built
 * only when CloudBuilder.sGCMAvailable is set. Lifecycle calls and activity results are forwarded
 * to whichever handlers are active, and every activity result also goes to the Play Store handler.
 * The push receiver follows resume and pause, and the same flag gates both, so registering and
 * unregistering stay balanced.
 */
package com.obravio.cloudbuilder.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.GooglePlayStoreHandler;
import com.obravio.cloudbuilder.GooglePlusHandler;
import com.obravio.cloudbuilder.facebookHandler;
import com.unity3d.player.UnityPlayerActivity;

public abstract class CloudBuilderUnityActivity extends UnityPlayerActivity {

	
	static {
		// Loaded before any instance exists, so native CloudBuilder calls in onCreate can be
		// resolved.
		System.loadLibrary("CloudBuilder");
	}

	
	private static final String TAG = CloudBuilderUnityActivity.class.getName();
	/**
	 * Stays false if the meta-data key is absent or the package lookup fails.
	 */
	private boolean useFacebook = false;
	private facebookHandler fbHandler = null;
	private boolean useGoogle = false;
	IntentFilter gcmFilter = null;
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context aContext, Intent aIntent) {
	    	GCMIntentService.HandleNotification(aIntent);
	    	
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Facebook and Google+ are enabled by their manifest meta-data entries
		try {
			// GET_META_DATA is needed, or ai.metaData would not be filled.
			final ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Only the presence of the key counts; its value is never checked.
			useFacebook = (ai.metaData != null) && ai.metaData.get("com.facebook.sdk.ApplicationId") != null;
			useGoogle = (ai.metaData != null) && ai.metaData.get("com.google.android.gms.version") != null;
		} catch (PackageManager.NameNotFoundException e) {
			// After this failure both flags are still false, so both integrations are skipped
			// below.
			e.printStackTrace();
		}
		
	
		if (!useFacebook) {
			Log.d(TAG, "Facebook integration disabled since com.facebook.sdk.ApplicationId attribute is not supplied in manifest.");
		} else {
			fbHandler = new facebookHandler();
			fbHandler.init(this, savedInstanceState);
			
		}
		
		if (!useGoogle) {
			Log.d(TAG, "Google+ integration disabled since com.google.android.gms.version attribute is not supplied in manifest.");
		} else {
			GooglePlusHandler.InitGooglePlayServices(this);
		}
		
		// Receives a null handler when facebook is off. This Init also loads sNotificationName,
		// which the filter reads below, so the order matters.
		GCMIntentService.Init(this, fbHandler);
		
		// sGCMAvailable must read the same here, in onResume and in onPause. gcmFilter exists only
		// if it was true here, and unregisterReceiver needs a matching registration.
		if (CloudBuilder.sGCMAvailable) {
			gcmFilter = new IntentFilter();
			gcmFilter.addAction(GCMIntentService.sNotificationName);
		}
		else {
			Log.d(TAG, "Push notifications disabled.");
		}
		
		
		GooglePlayStoreHandler.InitGooglePlayStore(this);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //fb
        if (useFacebook && fbHandler != null) {
        	fbHandler.onActivityResult(requestCode, resultCode, data);
        }
        
        // gp+
        if (useGoogle) {
        	// Google+ receives only the request and result codes, not the data intent.
        	GooglePlusHandler.onResultGooglePlusActivity(requestCode,resultCode);
        }
        
        // iab
        GooglePlayStoreHandler.HandleActivityResult(requestCode, resultCode, data); 
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {   
        super.onSaveInstanceState(outState);
        if (useFacebook && fbHandler != null) {
        	fbHandler.onSaveInstanceState(outState);
        }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		if (useFacebook && fbHandler != null) {
			fbHandler.onStart();
		}
	}
    
    @Override
	public void onStop() {
		super.onStop();
		if (useFacebook && fbHandler != null) {
			fbHandler.onStop();
		}
	}
    @Override
    public synchronized void onResume() {
    	super.onResume();

    	if (CloudBuilder.sGCMAvailable) {
	    	// The receiver is registered on every resume and removed on every pause.
	    	// Only the app's own broadcasts: from API 33 by the flag, before it by the package's
	    	// C2D_MESSAGE permission.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	    		registerReceiver(gcmReceiver, gcmFilter, Context.RECEIVER_NOT_EXPORTED);
	    	else
	    		registerReceiver(gcmReceiver, gcmFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
	    	// Runs only when push is available, right after the receiver is registered.
	    	CloudBuilder.HandleNotification(null);
    	}    	
    }
    
    @Override
    public synchronized void onPause() {
    	super.onPause();
    	if (CloudBuilder.sGCMAvailable) {
    		// Removes the receiver registered in onResume under the same flag.
    		unregisterReceiver(gcmReceiver);
    	}
    }
    
    //facebook
  	public void retreiveFacebook() {
  		if (useFacebook && fbHandler != null) {
          fbHandler.retreiveData();
      }
  	}
  	
  	public void logoutFacebook() {
  		if (useFacebook && fbHandler != null) {
          // logout is static, but it is still gated on a handler existing.
          facebookHandler.logout();
      }
  	}
  	
  	public void retreiveFacebookWritePermission() {
  		if (useFacebook && fbHandler != null) {
          fbHandler.retreiveWritePerm();
      }
  	}
    
    
}
