/*
 * Extends the CloudBuilder base class to supply this app's notification details. It reads
 * resources by name from its own package, returns an intent that opens the activity, and gives the
 * broadcast action name. Both static Init overloads read the sender_id string and pass it,
 * together with an optional Facebook handler, to CloudBuilder.Init. The activity uses the
 * two-argument overload.
 */
package com.branetia.sushipop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.facebookHandler;

public class GCMIntentService extends com.obravio.cloudbuilder.CloudBuilder {

	static public void Init(Activity act)
	{
		// getIdentifier returns 0 when no string named sender_id exists, and getString(0) then
		// throws Resources.NotFoundException, so Init fails.
		String senderID = act.getResources().getString(
			      act.getResources().getIdentifier(
			    		  "sender_id", "string", act
			              .getPackageName()));
		CloudBuilder.Init(act, senderID, null);
	}
	
	
	static public void Init(Activity act, facebookHandler fbh)
	{
		String senderID = act.getResources().getString(
			      act.getResources().getIdentifier(
			    		  "sender_id", "string", act
			              .getPackageName()));
		CloudBuilder.Init(act, senderID, fbh);
	}
	
	  @Override
	  public int GetNotificationIcon() {
	    // Returns 0 when no drawable named app_icon exists. No exception is thrown here.
	    return this.getApplication().getResources().getIdentifier(
		        "app_icon", "drawable", this.getApplication()
		                .getPackageName());
	  }

	  @Override
	  public String GetNotificationTitle() {
		// Throws Resources.NotFoundException when the package has no string named app_name.
		return this.getApplication().getResources().getString(
		           this.getApplication().getResources().getIdentifier(
		             "app_name", "string", this.getApplication()
		             			.getPackageName()));
	  }

	  @Override
	  public Intent GetIntent(Context context) {
		  // An explicit intent to the activity class in this same package.
		  return new Intent(context,BranetiaUnityActivity.class);
	  }

	  /**
	   * For example "com.branetia.sushipop.GCM_RECEIVED_ACTION". Must match the static overload,
	   * which builds the activity's receiver filter.
	   */
	  @Override
	  public String GetNotificationName() {
		  return this.getApplication().getPackageName() + ".GCM_RECEIVED_ACTION";
	  }
	  
	  /**
	   * Needs only a Context, so the activity can build its filter without a service instance.
	   */
	  static public String GetNotificationName(Context ctx) {
		  return ctx.getPackageName() + ".GCM_RECEIVED_ACTION";
	  }

}
