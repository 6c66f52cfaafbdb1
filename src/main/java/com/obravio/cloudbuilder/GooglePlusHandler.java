package com.obravio.cloudbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge between native code and the Google+ client. The static entry points all go
 * through sInstance, so InitGooglePlayServices must run before any of them. The int codes below
 * are what native callers get back.
 */
public class GooglePlusHandler 
	implements GoogleApiClient.ConnectionCallbacks,
			   GoogleApiClient.OnConnectionFailedListener {
		
	// this is the static instance we will use
	private static GooglePlusHandler sInstance = null;
	
	// we need to keep track of the current activity for startResolutionForResult
	private Activity mActivity = null;
	
	// current status
	private boolean mConnected = false;
	private String mUserName = null;
	/**
	 * Becomes GOOGLE_PLAY_SERVICES_NOT_AVAILABLE in the constructor or NO_ERROR on the first
	 * onConnected. Disconnect leaves it as it is.
	 */
	private int mError = NO_INIT_DONE;
	/**
	 * Counts onConnected calls since the last Disconnect. Only the move from CONNECT_NONE to
	 * CONNECT_PLUS starts the sign-in work.
	 */
	private int mConnectStep = CONNECT_NONE;
	
	// main object for all Google+ API
	private GoogleApiClient mApiClient = null;
	
	private static String TAG = "CloudBuilder/G+";
	
	// results for GooglePlus connect
	private static final int NO_INIT_DONE 					= 1;
	private static final int GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 2;
	private static final int GOOGLEPLUS_APP_NOT_INSTALLED 	= 3;
	private static final int GOOGLE_PLUS_ALREADY_CONNECTED 	= 4;
	private static final int GOOGLE_PLUS_NOT_CONNECTED 		= 5;
	private static final int GOOGLE_PLAY_NOT_CONNECTED 		= 6;
	private static final int NO_ERROR 						= 0;
	
	// steps for GooglePlus connect
	private static final int CONNECT_NONE = 1;
	private static final int CONNECT_PLUS = 2;

	
	/***********************
	 * 
	 * Google Java callback & startResolutionForResult
	 * 
	 ***********************/	
	
	// GooglePlus activity id
	public static final int ACTIVITY_GOOGLEPLAY_SIGN_IN  = 0xAA11;
	/**
	 * The host activity must pass results for these request codes to onResultGooglePlusActivity;
	 * this class never sees onActivityResult itself.
	 */
	public static final int ACTIVITY_GOOGLEPLUS_SIGN_IN  = 0xAE11;
	public static final int ACTIVITY_GOOGLEPLUS_SHARE    = 0xAE53;
		
	/*
	 * JNI entry point
	 * InitGooglePlayServices
	 */
	// Initialize GooglePlayServices
	public static void InitGooglePlayServices(Activity activity) {
		 // instantiate the Google Plus Handler
		Log.d(TAG, "Instantiating GooglePlus services");
		// Replaces any earlier instance and its client, and restarts the state at NO_INIT_DONE.
		sInstance = new GooglePlusHandler(activity);		
	}
	
	// GooglePlus Activity Result Processing
	public static void onResultGooglePlusActivity(int requestCode, int resultCode) {
		Log.d(TAG, "Processing GooglePlus ResolutionForResult");
		sInstance.ProcessGooglePlusActivity(requestCode, resultCode);			
	}	

	// Connect
	static int Connect() {
		int rv;
		// When services are unavailable mApiClient was never built, so this check must come before
		// any use of it.
		if (sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE)
			rv = sInstance.mError;
		else if (sInstance.mConnected)
			rv = GOOGLE_PLUS_ALREADY_CONNECTED;
		else {
			// normal case - connect
			rv = NO_ERROR;
			Log.d(TAG, "Calling GoogleApiClient.connect()");
			// NO_ERROR only means the request went out. The outcome arrives later in onConnected
			// or onConnectionFailed.
			sInstance.mApiClient.connect();
		}
		return rv;
	}
	
	// Disconnect for GooglePlus
	static int Disconnect() {
		int rv;
		sInstance.mConnectStep = CONNECT_NONE; // keep this even on error to be able to re-connect later
		if (sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE)
			rv = sInstance.mError;
		else if (!sInstance.mConnected)
			rv = GOOGLE_PLUS_NOT_CONNECTED;
		else {
			Log.d(TAG, "Disconnecting from GooglePlus");
			rv = NO_ERROR;
			// Clear default account and revoke access
			Plus.AccountApi.clearDefaultAccount(sInstance.mApiClient);
			// The default account is cleared first so that the next Connect asks for an account
			// again. ClearGooglePlusData runs only once the revoke completes, after this method
			// has returned; the client disconnects then, as an earlier disconnect would cancel it.
			Plus.AccountApi.revokeAccessAndDisconnect(sInstance.mApiClient)
		        .setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
		            @Override
					public void onResult(com.google.android.gms.common.api.Status status) {
						Log.d(TAG, "Signed off from GooglePlus");
						ClearGooglePlusData();
						sInstance.mApiClient.disconnect();
		            }
		        });
			// Set right away, so calls made before the revoke callback already see the handler as
			// disconnected.
			sInstance.mConnected = false;
			// and then of course do not clear out mError
		}
		return rv;
	}
	
	// Fetch Google friends
	public static int GetGooglePlusFriends() {
		Log.d(TAG, "Trying to fetch GooglePlus friends");
		int rv;
		if (sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE) {
			Log.d(TAG, "Can't fetch friends, not available");
			rv = sInstance.mError;
		} else if (!sInstance.mConnected) {
			Log.d(TAG, "Can't fetch friends, not connected");
			rv = GOOGLE_PLUS_NOT_CONNECTED;
		} else {
			Log.d(TAG, "Fetching friends, request sent");
			rv = NO_ERROR;
			final JSONArray friendJSONArray = new JSONArray();
		    // A null page token asks for the first page.
		    Plus.PeopleApi.loadVisible(sInstance.mApiClient, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
		        @Override
		        public void onResult(People.LoadPeopleResult peopleData) {
		            if (peopleData.getStatus().isSuccess()) {
		                PersonBuffer personBuffer = peopleData.getPersonBuffer();
		                int count = personBuffer.getCount();
		                Log.d(TAG, String.format("Retrieving %d GooglePlus friends", count));
		                for (int i = 0; i < count; i++) {
		                	// Each friend adds two flat entries, name then id, e.g.
		                	// ["Ann","101","Bob","202"].
		                	friendJSONArray.put(personBuffer.get(i).getDisplayName());
		                	friendJSONArray.put(personBuffer.get(i).getId());
		                }
		                personBuffer.release();
		                if (peopleData.getNextPageToken() != null) {
		                	// load the next page with this same callback
		                	Plus.PeopleApi.loadVisible(sInstance.mApiClient, peopleData.getNextPageToken())
		                	.setResultCallback(this);
		                } else {
		                	// Native code is called only once, after the last page.
		                	GetGoogleFriendsCallback(friendJSONArray.toString());
		                }
		            } else {
		            	// On failure native code gets the friends of the pages loaded so far.
		            	Log.d(TAG, String.format("Could not retrieve GooglePlus friends (%s)", peopleData.getStatus().describeContents()));
		            	GetGoogleFriendsCallback(friendJSONArray.toString());
		            }
		        }
		    });
		}
		return rv;
	}
	
	// Publish on Feed
	public static int Publish(String aCallbackGPID, String aUrl, String aMessage) {
		Log.d(TAG, String.format("About to publish on %s stream", aCallbackGPID));
		// Load the id's we must publish to
		Plus.PeopleApi.load(sInstance.mApiClient, aCallbackGPID).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
	        @Override
	        public void onResult(People.LoadPeopleResult peopleData) {
	            if (peopleData.getStatus().isSuccess()) {
	                PersonBuffer personBuffer = peopleData.getPersonBuffer();
	                int count = personBuffer.getCount();
	                List<Person> recipents = new ArrayList<Person>();
	                Log.d(TAG, String.format("Adding %d GooglePlus friends to Share Intent", count));
	                for (int i = 0; i < count; i++) {
	                    recipents.add(personBuffer.get(i));
	                }
	            	Intent shareIntent = new PlusShare.Builder(sInstance.mActivity)
			            .setType("text/plain")
			            .setText(aMessage)
			            .setContentUrl(Uri.parse(aUrl))
			            .setRecipients(Plus.PeopleApi.getCurrentPerson(sInstance.mApiClient), recipents)
			            .getIntent();
	                // Released only once the recipients have been read from it.
	                personBuffer.release();
	            	sInstance.mActivity.startActivityForResult(shareIntent, ACTIVITY_GOOGLEPLUS_SHARE);
	            } else {
	            	Log.d(TAG, String.format("Could not retrieve GooglePlus friend (%s)", peopleData.getStatus().describeContents()));
            		// Nothing was shared: native code gets 1, as for a cancelled share.
            		GooglePlusPublish(1);
	            } 
	        }
	    });
		// Returned before the people load or the share dialog has finished; the real outcome comes
		// through GooglePlusPublish.
		return NO_ERROR; // will always be
	}
	
	// LoadPeople
	public static int LoadPeople(String aListPeopleJSON) throws JSONException {	
		int rv;
		// Needs a completed onConnected since the last Disconnect, not just mConnected.
		if (sInstance.mConnectStep < CONNECT_PLUS) {
			rv = GOOGLE_PLUS_NOT_CONNECTED;
		} else {
			Log.d(TAG, String.format("LoadPeople: %s", aListPeopleJSON));		
			// Load the people's profile
			JSONArray listPeopleJSON = new JSONArray(aListPeopleJSON);
			List<String> listPeople = new ArrayList<String>();
			int length = listPeopleJSON.length();
			for(int i=0; i<length; i++) {
				listPeople.add(listPeopleJSON.getString(i));
			}
			Plus.PeopleApi.load(sInstance.mApiClient, listPeople).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
		        @Override
		        public void onResult(People.LoadPeopleResult peopleData) {
		            if (peopleData.getStatus().isSuccess()) {
		                PersonBuffer personBuffer = peopleData.getPersonBuffer();
		                JSONArray peopleJSON = new JSONArray();
		                int count = personBuffer.getCount();
		                for (int i = 0; i < count; i++) {
		                	JSONObject personJSON = new JSONObject();
		                	Person p = personBuffer.get(i);
		                	try {
			                	// Missing fields are left out of the object rather than written as
			                	// null.
			                	if(p.getDisplayName() != null) {
			                		personJSON.put("displayname", p.getDisplayName());
			                	}
			                	if(p.getId() != null) {
			                    	personJSON.put("id", p.getId());
			                	}
				            	if (p.getImage().getUrl() != null) {
				            		personJSON.put("avatar", p.getImage().getUrl());
				            	}
		                	} catch(JSONException e) {
		                		e.printStackTrace();
		                	}
		                	// Added even if a put failed, so an entry can lack some keys.
		                	peopleJSON.put(personJSON);
		                }
		                personBuffer.release();
		                // Only the first page of results reaches native code.
		                if (peopleData.getNextPageToken() != null) 
		                	Log.w(TAG, "Pagination not handled in LoadPeople, results may be missing");
		                GooglePlusLoadPeopleCallback(peopleJSON.toString());
		            } else {
		            	Log.d(TAG, String.format("Could not retrieve GooglePlus friend (%s)", peopleData.getStatus().describeContents()));
		            	// Native code still gets its answer: no profiles.
		            	GooglePlusLoadPeopleCallback("[]");
		            } 
		        }
		    });
			Log.d(TAG, "PlusClient.loadPeople request sent");
			rv = NO_ERROR;
		}
		return rv;
	}
	
	/*
	 * Private interface
	 */
	
	// Constructor called from public InitGooglePlayServices
	GooglePlusHandler(Activity aActivity) {
		int status;
		
		mActivity = aActivity;
		mConnected = false;
		mUserName = null;
		mError = NO_INIT_DONE;
		mConnectStep = CONNECT_NONE;
		
		// Check GooglePlayServices availability
		status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		// On failure mApiClient stays null, and the mError check in each entry point is what
		// prevents its use.
		if (status != ConnectionResult.SUCCESS) {
			Log.d(TAG, String.format("Error with GooglePlayServices availability: %d", status));
			mError = GOOGLE_PLAY_SERVICES_NOT_AVAILABLE;
			return;
		}
		
		// Establish api object
		mApiClient = new GoogleApiClient.Builder(aActivity)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this)
		        .addApi(Plus.API, Plus.PlusOptions.builder().build())
		        .addScope(Plus.SCOPE_PLUS_LOGIN)
		        .build();
	}
	
	// ConnectionCallbacks.onConnected: fetches the token and current person, then reports them to native code
	@Override
	public void onConnected(Bundle connectionHint)
	{
		// A second onConnected without a Disconnect moves the step past CONNECT_PLUS, so the token
		// fetch runs once per Disconnect/Connect cycle.
		mConnectStep++;
		if(mConnectStep == CONNECT_PLUS) {		
			Log.d(TAG, "Connected");	
		    // Since we used ConnectionCallbacks do not do a signIn() here, assume GooglePlay is ok now
			mConnected = true;
			mUserName = Plus.AccountApi.getAccountName(mApiClient);
			mError = NO_ERROR;
			
	        // GoogleAuthUtil.getToken blocks and must not run on the main thread. onPostExecute
	        // comes back to the main thread to read the current person.
	        new AsyncTask<Void, Void, String>() {
	        	// Set when the token fetch fails, and sent as the error message.
	        	private String mTokenError = "";

				@Override
				protected String doInBackground(Void... params) {
		            String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
		            String token = null;
		            try {
		                Context context = mActivity.getApplicationContext();
		                token = GoogleAuthUtil.getToken(context, mUserName, scope);
		            } catch (UserRecoverableAuthException e) {
		                Log.d(TAG, "Failed to fetch token", e);
		                mTokenError = "Failed to fetch token: " + e.getMessage();
		            } catch (IOException e) {
		            	Log.d(TAG, "Failed to fetch token", e);
		            	mTokenError = "Failed to fetch token: " + e.getMessage();
		            } catch (GoogleAuthException e) {
		            	Log.d(TAG, "Failed to fetch token", e);
		            	mTokenError = "Failed to fetch token: " + e.getMessage();
		            }
		            // Null if any of the fetch errors occurred; it is passed on to native code with
		            // the error.
		            return token;
		        }

				@Override
	            protected void onPostExecute(String token) {
					Person currentPerson = Plus.PeopleApi.getCurrentPerson(mApiClient);
			        // Fields stay empty strings when the person or a value is missing, so native
			        // code never gets null from this path.
			        String errorMessage = mTokenError;
			        String displayName = "";
			        String googlePlusID = "";
			        String imageUrl = "";
			        Log.d(TAG, "Signed in GooglePlus as " + mUserName);
			        if (currentPerson == null) {
			        	Log.d(TAG, "Warning!!! person variable is null!");
			        } else {
				        if (currentPerson.getDisplayName() == null) {
				        	Log.d(TAG, "Warning!!! person.getDisplayName() is null!");
				        } else {
				        	displayName = currentPerson.getDisplayName();
				        }
				        if (currentPerson.getId() == null) {
				        	Log.d(TAG, "Warning!!! person.getId() is null!");
				        } else {
				        	googlePlusID = currentPerson.getId();
				        }
				        if (currentPerson.getImage().getUrl() == null) {
				        	Log.d(TAG, "Warning!!! person.getImageURL() is null!");
				        } else {
				        	imageUrl = currentPerson.getImage().getUrl();
				        }
		            }
			        // An empty errorMessage tells native code the sign-in succeeded.
			        SetGooglePlusData(errorMessage, token, mUserName, displayName, googlePlusID, imageUrl);
	            }
			}.execute();			
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {	
	}
        		    	
	// Called when the connection fails; tries to launch the resolution activity
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.getErrorCode() != ConnectionResult.SUCCESS) { 
			// Stays 0 if the step is neither CONNECT_NONE nor CONNECT_PLUS.
			int activityID = 0;
			try {
				// The step decides which request code the resolution result will come back with.
				if(mConnectStep == CONNECT_NONE) {
					Log.d(TAG, String.format("Connection to GooglePlus failed: %d", result.getErrorCode()));
					activityID = ACTIVITY_GOOGLEPLUS_SIGN_IN;
				} else if(mConnectStep == CONNECT_PLUS) {
					Log.d(TAG, String.format("Connection to GooglePlay failed: %d", result.getErrorCode()));
					activityID = ACTIVITY_GOOGLEPLAY_SIGN_IN;
				}
				if (!result.hasResolution()) {
					// Nothing can resolve it (a network error, say): the sign-in fails here.
					SetGooglePlusData(String.format("Connection to GooglePlus failed: %d", result.getErrorCode()), null, null, null, null, null);
					return;
				}
				Log.d(TAG, "Trying to launch ResolutionForResult");
				result.startResolutionForResult(mActivity, activityID);
			} catch (IntentSender.SendIntentException e) {
				Log.d(TAG, "Could not start ResolutionForResult");
				if(mConnectStep == CONNECT_NONE) {
					Log.d(TAG, "Could not log into G+");
					// Reports the failure with all data fields null.
					SetGooglePlusData("Exception in launching Intent for startResolutionForResult", null, null, null, null, null);
				} else if(mConnectStep == CONNECT_PLUS)
					Log.d(TAG, "Could not log in GooglePLay");
			}
		}
	}

	// Called from onResultGooglePlusActivity
	public void ProcessGooglePlusActivity(int requestCode, int resultCode) {
		// Only sign-in and share results are acted on. Other codes, ACTIVITY_GOOGLEPLAY_SIGN_IN
		// among them, fall through.
		if (requestCode == ACTIVITY_GOOGLEPLUS_SIGN_IN) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					Log.d(TAG, "ResolutionForResult returned fine, trying to connect again in G+");
					// Simply try to sign back in (this time it should work)
					mApiClient.connect();
					break;
				
				case Activity.RESULT_CANCELED:
					Log.d(TAG, "ResolutionForResult could not succeed for G+");
					SetGooglePlusData("Sign in Activity did not succeed", null, null, null, null, null);
					break;
				
				default:
					break;
			}
		}
		else if (requestCode == ACTIVITY_GOOGLEPLUS_SHARE) {
			switch (resultCode) {
				// Post was successfully published in the stream.
				case Activity.RESULT_OK:
					Log.d(TAG, "Post was successfully published in the stream");
					// Native code gets 0 for published.
					GooglePlusPublish(0);
					break;

				// User canceled the dialog, post was not published in the stream
				case Activity.RESULT_CANCELED:
					Log.d(TAG, "User cancelled publishing of the post in the stream");
					// Native code gets 1 for cancelled by the user.
					GooglePlusPublish(1);
					break;
			
				default:
					break;
			}
		}
	}

	
	/*************************************************
	 * 
	 * JNI entry points call back to C++
	 * 
	 **************************************************/
    
   private static native int ClearGooglePlusData();
    
	private static native int SetGooglePlusData( String aErrMsg, 
			   									 String aToken, String aPlusAccountName,
			   									 String aPlusName,										  
			   									 String aPlusID, String imageURL);
	
	private static native int GetGoogleFriendsCallback(String friendsJSON);
	
	private static native int GooglePlusPublish(int aResult);
	
	private static native int GooglePlusLoadPeopleCallback(String aResultIdentitiesPeople);

}
