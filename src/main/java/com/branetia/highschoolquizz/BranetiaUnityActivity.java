/*
 * Unity host activity that ties a Facebook handler, CloudBuilder push setup and Google Play store
 * handling to the Android lifecycle. onCreate builds the Facebook handler, starts push through
 * GCMIntentService with it, and prepares an intent filter for the package's push action. onResume
 * registers a receiver on that filter, onPause removes it, and each received intent goes to
 * GCMIntentService.HandleNotification. Activity results, saved state and start/stop events are
 * passed to the Facebook handler whenever it exists.
 */
package com.branetia.highschoolquizz;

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
	 * Gates every Facebook call here; when false, fbHandler stays null and null is passed to
	 * GCMIntentService.Init.
	 */
	private boolean useFacebook = true;
	
	facebookHandler fbHandler = null;
	
	IntentFilter gcmFilter;
	 
    static {
        // Runs once when the class is first initialized, so the native CloudBuilder library is
        // loaded before onCreate.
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
	    // Built here so it exists before onResume registers the receiver; the action is the
	    // package name plus .GCM_RECEIVED_ACTION, the same string GCMIntentService builds.
	    gcmFilter.addAction(GCMIntentService.GetNotificationName(this));
	    
	    GooglePlayStoreHandler.InitGooglePlayStore(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		if (useFacebook && this.fbHandler != null) {
			this.fbHandler.onActivityResult(requestCode, resultCode, data);
		}
		
		// Runs for every result, whether or not Facebook is in use.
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
		// Registered only between onResume and onPause, so broadcasts sent while paused are not
		// delivered here. The unregister in onPause must stay paired with this call, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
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
	 * Created once with the activity, so the same instance reaches both registerReceiver and
	 * unregisterReceiver, which match receivers by object.
	 */
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	GCMIntentService.HandleNotification(intent);
        }
    };
    
    /**
     * Like the two methods below, does nothing when no Facebook handler was created.
     */
    public void retreiveFacebook() {
        if (useFacebook && this.fbHandler != null) {
            this.fbHandler.retreiveData();
        }
    }
    
    public void logoutFacebook() {
        if (useFacebook && this.fbHandler != null) {
        	// logout is static on facebookHandler; the instance check only decides whether it
        	// runs.
        	facebookHandler.logout();
        }
    }
    
    public void retreiveFacebookWritePermission() {
        if (useFacebook && this.fbHandler != null) {
            this.fbHandler.retreiveWritePerm();
        }
    }
}
