/*
 * Unity host activity that links a Facebook handler, CloudBuilder push setup and Google Play store
 * handling to the Android lifecycle. onCreate creates the Facebook handler, starts push through
 * GCMIntentService with it, and builds an intent filter for the package's push action. A receiver
 * on that filter is active from onResume to onPause and passes each intent to
 * GCMIntentService.HandleNotification. Activity results, saved state and start/stop events reach
 * the Facebook handler whenever one exists.
 */
package com.branetia.jetbowl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.GooglePlayStoreHandler;
import com.obravio.cloudbuilder.facebookHandler;
import com.unity3d.player.UnityPlayerActivity;

public class BranetiaUnityActivity extends UnityPlayerActivity {

	/**
	 * Controls every Facebook call in this class; when false, fbHandler remains null and
	 * GCMIntentService.Init receives null.
	 */
	private boolean useFacebook = true;
	
	facebookHandler fbHandler = null;
	
	IntentFilter gcmFilter;
	 
    static {
        // Executes once on class initialization, loading the native CloudBuilder library before
        // onCreate.
        System.loadLibrary("CloudBuilder");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
	    super.onCreate(savedInstanceState);
	    
	    if (useFacebook) {
	    	this.fbHandler = new facebookHandler();
	        fbHandler.init(this, savedInstanceState);
	    }
	    GCMIntentService.Init(this, this.fbHandler);
	    
	    gcmFilter = new IntentFilter();
	    // Must exist before onResume registers the receiver; the action is the package name plus
	    // .GCM_RECEIVED_ACTION, matching GCMIntentService's string.
	    gcmFilter.addAction(GCMIntentService.GetNotificationName(this));
	    
	    GooglePlayStoreHandler.InitGooglePlayStore(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		if (useFacebook && this.fbHandler != null) {
			this.fbHandler.onActivityResult(requestCode, resultCode, data);
		}
		
		// Called for every result, independent of the Facebook check.
		GooglePlayStoreHandler.HandleActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (useFacebook && this.fbHandler != null) {
			this.fbHandler.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (useFacebook && this.fbHandler != null) {
			this.fbHandler.onStart();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (useFacebook && this.fbHandler != null) {
			this.fbHandler.onStop();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Active only from onResume to onPause, so broadcasts arriving while paused are missed
		// here. Keep this paired with the unregister in onPause, since unregistering an
		// unregistered receiver throws IllegalArgumentException.
		// Only the app's own broadcasts: from API 33 by the flag, before it by the package's
		// C2D_MESSAGE permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(this.gcmReceiver, gcmFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(this.gcmReceiver, gcmFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
		
		CloudBuilder.Resumed();
		CloudBuilder.HandleNotification(null);
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    CloudBuilder.Suspended();
	    unregisterReceiver(this.gcmReceiver);
	}
	/**
	 * One instance for the activity's lifetime, so registerReceiver and unregisterReceiver, which
	 * match by object, see the same receiver.
	 */
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	GCMIntentService.HandleNotification(intent);
        }
    };
    
    /**
     * This and the two methods below do nothing when no Facebook handler was created.
     */
    public void retreiveFacebook() {
        if (useFacebook && this.fbHandler != null) {
            this.fbHandler.retreiveData();
        }
    }
    
    public void logoutFacebook() {
        if (useFacebook && this.fbHandler != null) {
        	// logout is a static call; the instance check only gates whether it happens.
        	facebookHandler.logout();
        }
    }
    
    public void retreiveFacebookWritePermission() {
        if (useFacebook && this.fbHandler != null) {
            this.fbHandler.retreiveWritePerm();
        }
    }
}
