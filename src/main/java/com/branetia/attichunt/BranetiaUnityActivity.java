/*
 * Runs the Unity player with the native CloudBuilder library and, because useFacebook is set to
 * true and nothing here changes it, a facebook handler. onCreate builds the handler, passes it to
 * CloudBuilder through GCMIntentService.Init, prepares the notification filter and starts the Play
 * Store handler. Activity results, saved state and start/stop are forwarded to the handler.
 * Activity results also go to the Play Store handler. The push receiver is registered on each
 * resume and removed on each pause, so broadcasts reach it only in the foreground. onCreate must
 * come first, because it is the only place that sets gcmFilter.
 */
package com.branetia.attichunt;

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

	static {
		// Loaded in the static initializer, so the library is in place before onCreate makes its
		// first CloudBuilder call.
		System.loadLibrary("CloudBuilder");
	}

	private boolean useFacebook = true;
	facebookHandler fbHandler = null;
	
	IntentFilter gcmFilter;
	/**
	 * Passes each broadcast that matches gcmFilter to GCMIntentService.HandleNotification.
	 */
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	GCMIntentService.HandleNotification(intent);
	    	
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (useFacebook) {
			fbHandler = new facebookHandler();
			fbHandler.init(this, savedInstanceState);
		}
		
		
		// fbHandler is null here only when useFacebook is false. Init throws if the sender_id
		// string resource is missing.
		GCMIntentService.Init(this, fbHandler);	
		
		gcmFilter = new IntentFilter();
		// Uses the same action string that the service builds, so the filter catches its
		// broadcasts. For the package com.branetia.attichunt, the action is
		// "com.branetia.attichunt.GCM_RECEIVED_ACTION".
		gcmFilter.addAction(GCMIntentService.GetNotificationName(this));
		
		
		GooglePlayStoreHandler.InitGooglePlayStore(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//fb
		if (useFacebook && fbHandler != null) {
			fbHandler.onActivityResult(requestCode, resultCode, data);
		}
		// Every result reaches the Play Store handler, whether or not facebook already received
		// it.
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
	public void onResume() {
		super.onResume();
		// Only the app's own broadcasts: from API 33 by the flag, before it by the package's
		// C2D_MESSAGE permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(gcmReceiver, gcmFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(gcmReceiver, gcmFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
		// Paired with CloudBuilder.Suspended in onPause.
		CloudBuilder.Resumed();
		CloudBuilder.HandleNotification(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		CloudBuilder.Suspended();
		// Balances the registration made in onResume. Android throws if the receiver was never
		// registered.
		unregisterReceiver(gcmReceiver);
	}
	
	//facebook
	public void retreiveFacebook() {
		if (useFacebook && fbHandler != null) {
			fbHandler.retreiveData();
		}
	}
	
	public void logoutFacebook() {
		if (useFacebook && fbHandler != null) {
			// logout is static, but it is still called only when a handler was created.
			facebookHandler.logout();
		}
	}
	
	public void retreiveFacebookWritePermission() {
		if (useFacebook && fbHandler != null) {
			fbHandler.retreiveWritePerm();
		}
	}



}
