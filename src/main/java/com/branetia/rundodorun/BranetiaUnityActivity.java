/*
 * Hosts the Unity player and forwards its lifecycle events to a Facebook handler, the CloudBuilder
 * notification library and the Google Play store handler. onCreate builds the Facebook handler
 * first, so that the same instance is passed to GCMIntentService.Init. It then builds the filter
 * for the package's notification action and starts the store handler. The broadcast receiver is
 * registered in onResume and removed in onPause, so it is active only between those two calls.
 * Every Facebook call is guarded, so none runs when useFacebook is false.
 */
package com.branetia.rundodorun;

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
	   * Fixed at true here. When it is false, fbHandler stays null, null is passed to
	   * GCMIntentService.Init, and every Facebook forward below is skipped.
	   */
	  private boolean useFacebook = true;
	  facebookHandler fbHandler = null;
	  
	  
	  static {
		  
		  
			 // Runs once, when the class loads and before any lifecycle method. If the library
			 // cannot be found, the class fails to load with UnsatisfiedLinkError.
			 System.loadLibrary("CloudBuilder");
	  }
	  
	  /**
	   * Holds a single action, added in onCreate. It has to equal the action name the service's
	   * instance GetNotificationName sends.
	   */
	  IntentFilter gcmFilter;
	  /**
	   * Kept final so that onPause unregisters the exact instance onResume registered.
	   * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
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
	  	if(useFacebook)
	  	{
	  		fbHandler = new facebookHandler();
	  		fbHandler.init(this, savedInstanceState);
	  	}
	    // Runs after the Facebook setup so it receives the live handler, or null when Facebook is
	    // off.
	    GCMIntentService.Init(this, fbHandler);
	    gcmFilter = new IntentFilter();
	    gcmFilter.addAction(GCMIntentService.GetNotificationName(this));
	    GooglePlayStoreHandler.InitGooglePlayStore(this);
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Every result reaches the Facebook handler and then the store handler, whatever its
		  // requestCode.
		  super.onActivityResult(requestCode, resultCode, data);
		  if(useFacebook && fbHandler!=null)
		  {
			  fbHandler.onActivityResult(requestCode, resultCode, data);
		  }
		  GooglePlayStoreHandler.HandleActivityResult(requestCode, resultCode, data);
	  }

	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	    // The framework state is saved first, then Facebook adds its own to the same Bundle. That
	    // Bundle comes back as savedInstanceState in onCreate.
	    super.onSaveInstanceState(outState);
	    if(useFacebook && fbHandler!=null)
	    {
	    	fbHandler.onSaveInstanceState(outState);
	    }
	  }

	  @Override
	  public void onStart() {
		  super.onStart(); 
		  if (useFacebook && fbHandler!=null){
			  fbHandler.onStart();
		  }
		  
	  }

	  @Override
	  public void onStop() {
		  super.onStop();
		  if (useFacebook && fbHandler!=null){
			  fbHandler.onStop();
		  }
	  }
	  
	  @Override
	  public void onResume() {
	    super.onResume();
	    // gcmFilter is set in onCreate, which always precedes onResume. Notifications reach this
	    // receiver only while the activity is in the foreground.
	    // Only the app's own broadcasts: from API 33 by the flag, before it by the package's
	    // C2D_MESSAGE permission.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	    	registerReceiver(gcmReceiver, gcmFilter, Context.RECEIVER_NOT_EXPORTED);
	    else
	    	registerReceiver(gcmReceiver, gcmFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
	    CloudBuilder.Resumed();     
	    CloudBuilder.HandleNotification(null);
	  }

	  @Override
	  public void onPause() {
	    super.onPause();
	    // Undoes onResume. Because the receiver is dropped on every pause, the next onResume has
	    // to register it again, and it does.
	    CloudBuilder.Suspended(); 
	    unregisterReceiver(gcmReceiver);
	  }
	  
	  /**
	   * This and the two methods after it do nothing unless Facebook is enabled and onCreate has
	   * created the handler.
	   */
	  public void retreiveFacebook()
	  {
		  if(useFacebook && fbHandler!=null)
		  {
			  fbHandler.retreiveData();
		  }
	  }	  
	  public void logoutFacebook(){
		  if(useFacebook && fbHandler!=null)
		  {
			  // logout is called on the class, not on fbHandler. The null check only decides
			  // whether the call runs.
			  facebookHandler.logout();
		  }
	  }
	  public void retreiveFacebookWritePermission(){
		  if(useFacebook && fbHandler!=null)
		  {
			  fbHandler.retreiveWritePerm();
		  }
	  }
	  
	  
	  
	  
	  
}
