/*
 * Hosts the Unity player and connects a Facebook handler, CloudBuilder push setup and Google Play
 * Store handling to the Android lifecycle. onCreate creates the handler, passes it to
 * GCMIntentService.Init, builds the notification intent filter and initializes the store handler.
 * Later callbacks forward results, saved state, start and stop to the handler when one exists. The
 * receiver is registered in onResume and removed in onPause, so it listens only while the activity
 * is in the foreground.
 */
package com.branetia.bonto;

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
		// Runs once, when the class is initialized and before any instance exists; if the native
		// library is missing, this fails with UnsatisfiedLinkError.
		System.loadLibrary("CloudBuilder");
	}
	
	private boolean useFacebook = true;
	facebookHandler fbHandler = null;
	IntentFilter gcmFilter;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // The handler is built before GCMIntentService.Init so that Init receives this same
        // instance; with the flag off, null is passed instead.
        if (useFacebook) {
        	fbHandler = new facebookHandler();
        	fbHandler.init(this, savedInstanceState);
        }
        
        GCMIntentService.Init(this, fbHandler);
        
        gcmFilter = new IntentFilter();
        gcmFilter.addAction(GCMIntentService.GetNotificationName(this));
        
        GooglePlayStoreHandler.InitGooglePlayStore(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (useFacebook && fbHandler != null) {
        	fbHandler.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every result, whatever the Facebook branch did.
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
	
	private final BroadcastReceiver gcmReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                	GCMIntentService.HandleNotification(intent);
                }
            };
	
	@Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to this app's own
            // broadcasts; earlier versions instead require the sender to hold the package's
            // C2D_MESSAGE permission.
            registerReceiver(gcmReceiver, gcmFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gcmReceiver, gcmFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
        }
        CloudBuilder.Resumed();
        CloudBuilder.HandleNotification(null);
    }

	@Override
	public void onPause() {
		super.onPause();
		CloudBuilder.Suspended();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(gcmReceiver);
	}
	
	
    public void retreiveFacebook() {
    	if (useFacebook && fbHandler != null) {
    		fbHandler.retreiveData();
    	}
    }

    public void logoutFacebook() {
    	if (useFacebook && fbHandler != null) {
    		// logout is called on the class, so fbHandler serves only as a presence check here.
    		facebookHandler.logout();
    	}
    }
    
    public void retreiveFacebookWritePermission() {
    	if (useFacebook && fbHandler != null) {
    		fbHandler.retreiveWritePerm();
    	}
    }
}
