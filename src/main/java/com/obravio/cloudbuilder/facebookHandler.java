/*
 * Bridges the app to the Facebook Android SDK. It keeps one active Session and turns its state
 * changes into login, write-token and error reports to CloudBuilder. It also runs the profile,
 * friend-list and feed-dialog requests. init must run first, since it stores the instance in the
 * static self that terminate and Publish use, and onStart, onStop, onActivityResult and
 * onSaveInstanceState take the activity's lifecycle events. A single SessionStatusCallback
 * receives all session events, and the inWriteRequest flag set by retreiveWritePerm tells it
 * whether the next event answers a publish-permission request or a read login.
 */
package com.obravio.cloudbuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class facebookHandler{
	/**
	 * Set by init and cleared by terminate. The static entry points Publish and terminate reach
	 * the instance only through it, so init must have run before they are called.
	 */
	static facebookHandler self;

	Activity mainActivity;
	
	/**
	 * One callback object is shared by every restore, open, reauthorize and addCallback call, so
	 * all session events land in the same state handling.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
 
    /**
     * Profile fields cached by getdata from the me request and overwritten on each reply;
     * terminate resets them to null.
     */
    String fbid;
    String Email;
    String name;
    String username;
    /**
     * Read from the session just before the me request, so the reply object can include it.
     */
    String accessToken;
    
    /**
     * True from retreiveWritePerm until the next callback event, which then reports a write token
     * instead of login data.
     */
    private boolean inWriteRequest = false;    
    
    public void init(Activity aMainActivity, android.os.Bundle savedInstanceState){
		mainActivity = aMainActivity;
		self = this;
		
		// Access tokens are included in SDK logging while a session is in use; logout and
		// terminate remove this behavior again.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        Session session = Session.getActiveSession();

        // Get the ActiveSession
        if (session == null) {
            // An existing active session is kept as is. Otherwise a session saved by
            // onSaveInstanceState is restored with the shared callback, and a fresh unopened
            // session is the last resort.
            if (savedInstanceState != null) {
                session = Session.restoreSession(mainActivity, null, statusCallback, savedInstanceState);
            }
            
            if (session != null){
            	Session.setActiveSession(session);
            }
            else{
	            // create a new session object
	            Session newSession = new Session(mainActivity);	    	
	            Session.setActiveSession(newSession);	            
            }	    
        }
    }
    
    /**
     * Cached user data is cleared even when the session was already closed, or dropped by a
     * logout.
     */
    public static void terminate() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {    
            Session.setActiveSession(null);
            Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        }

        self.fbid = null;
        self.Email = null;
        self.name = null;
        self.username = null;
        self.accessToken = null;
        self.inWriteRequest = false;
        self.pendingPublishReauthorization = false;
        // With self cleared, Publish and a second terminate need a new init first.
        self = null;
    }


    /**
     * Recreates a session if logout or terminate left none, then attaches the shared callback so
     * events reach it while the activity runs; onStop detaches it again.
     */
    public void onStart(){
        if (Session.getActiveSession() == null)
        {
            Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);	    	
            Session session = new Session(mainActivity);	    	
            Session.setActiveSession(session);
        }
        Session.getActiveSession().addCallback(statusCallback);
    }

    public void onStop(){
        if (Session.getActiveSession() != null){
        	Session.getActiveSession().removeCallback(statusCallback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results of the Google+ sign-in and share screens are never passed to the session. All
        // others are, but only when an active session exists.
        if ((requestCode != GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SIGN_IN) && (requestCode != GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE) && (Session.getActiveSession() != null))
        {
        	Session.getActiveSession().onActivityResult(mainActivity, requestCode, resultCode, data);
        }
    }
    
    public void onSaveInstanceState(android.os.Bundle outState) {
        Session session = Session.getActiveSession();
        // This bundle is what init later hands to Session.restoreSession when the activity is
        // recreated.
        Session.saveSession(session, outState);
    }
    
    /**
     * When the session is neither open nor closed, starts a read login asking for email and
     * user_friends. An open or closed session goes through Session.openActiveSession instead, with
     * the login UI allowed. Either way the outcome arrives in SessionStatusCallback, which fetches
     * the profile via getdata.
     */
    public void retreiveData(){
    	Session session = Session.getActiveSession();
        if (session == null)
        {
            session = new Session(mainActivity);
            Session.setActiveSession(session);        
        }
        if (session.isOpened()){
        	Session.openActiveSession(mainActivity, true, statusCallback);
    	}        
        else if (!session.isClosed()) {
			Session.OpenRequest open = new Session.OpenRequest(mainActivity).setCallback(statusCallback);
			open.setPermissions(Arrays.asList("email", "user_friends"));
			session.openForRead(open);
        } 
        else {
            Session.openActiveSession(mainActivity, true, statusCallback);
        }
    }

	/**
	 * The outcome reaches CloudBuilder.InvokeHandler under the whenCompleted handle: on success a
	 * JSON object of friends, otherwise an error text.
	 */
	public void retrieveFriends(final long whenCompleted){
    	mainActivity.runOnUiThread(new Runnable() { 
	        @Override 
	        public void run() { 
	        	Session session = Session.getActiveSession();
        		if (session != null) {
        			Log.v("FACEBOOK", "facebookHandler.retrieveFriends launching Request.GraphUserListCallback()");
                	Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback(){
							@Override
							public void onCompleted(List<GraphUser> users, Response response){
								if (users == null) {
									// The request failed: no friend list came back.
									CloudBuilder.InvokeHandler(whenCompleted, EErrorCode.enInternalError, "Friends request failed: " + response);
									return;
								}
								Log.v("FACEBOOK", "facebookHandler.retrieveFriends success");
								Log.v("FACEBOOK", String.format("Response: %s", response.toString()));
								Log.v("FACEBOOK", String.format("Number of users: %d", users.size()));
								try{
	                                JSONObject friendData = new JSONObject();
									for (GraphUser user : users) {
										JSONObject param = new JSONObject();
										param.put("name", user.getName());
										param.put("first_name", user.getFirstName());
										param.put("last_name", user.getLastName());
										param.put("id", user.getId());	
										// Keyed by id, so a repeated id keeps only its last entry.
										// For example, friends with ids 1 and 2 give
										// {"1":{...},"2":{...}}, each inner object holding name,
										// first_name, last_name and id.
										friendData.put(user.getId(), param);
									}
									CloudBuilder.InvokeHandler(whenCompleted, EErrorCode.enNoErr, friendData);

								}catch (JSONException ex)
								{
									ex.printStackTrace();
	                                CloudBuilder.InvokeHandler(whenCompleted, EErrorCode.enInternalError, "Adding info to friends JSON: " + ex.getMessage());
								}
							}	                    				
	        		});
            	} else {
					// With no session, only this log line is written.
					Log.v("FACEBOOK", "facebookHandler.retrieveFriends has null session");
	        	} 
	        } 
		}); 	
	}
    
    /**
     * The flag is set before the request so that the callback event it triggers is routed to the
     * write-token branch. With no active session, nothing happens and the flag stays as it was.
     */
    public void retreiveWritePerm(){
         Session session = Session.getActiveSession();
         if (session != null){
             inWriteRequest = true;
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mainActivity, Arrays.asList("publish_actions"));
             session.requestNewPublishPermissions(newPermissionsRequest);
         }
    }
    public static void logout()
	{
		 Session session = Session.getActiveSession();
		 // An earlier logout leaves no active session.
		 if (session != null && !session.isClosed())
		 {
			 // Closing this way also discards the cached token information, so the next login has
			 // to authorize again.
			 session.closeAndClearTokenInformation();
			 Session.setActiveSession(null);
			 Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		}
	}
    
    /**
     * Fetches the user's own profile and, on success, passes a JSON object with accesstoken,
     * username, name, email, fbid and firstname to completeLogin. A missing field is sent as an
     * empty string and logged.
     */
    void getdata(Session session){

    	accessToken = session.getAccessToken();
    	
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					JSONObject param = new JSONObject();	
					username = user.getUsername();
					name =  user.getName();
					Email = (String) user.getProperty("email");
					String firstname = user.getFirstName();
					
					fbid = user.getId();
					
					try {
						param.put("accesstoken", accessToken);

						if (username!= null)
							param.put("username", username);	
						else{
							param.put("username", "");
							Log.e("FACEBOOK-Final", "FB username is null");	
						}
							if (name != null)
							param.put("name", name);	
						else{
							param.put("name", "");
							Log.e("FACEBOOK-Final", "FB name is null");								
						}
							if (Email != null)
							param.put("email", Email);
						else{
							param.put("email", "");
							Log.e("FACEBOOK-Final", "FB Email is null");									
						}
							if (fbid != null)
							param.put("fbid", fbid);	
						else{
							param.put("fbid", "");
							Log.e("FACEBOOK-Final", "FB ID is null");									
						}
							if (firstname != null)
							param.put("firstname", firstname);	
						else {
							param.put("firstname", "");
							Log.e("FACEBOOK-Final", "FB first name is null");									
						}
											
					} catch (JSONException e) {
						// A JSON error is only printed, and the object built so far is still
						// passed on.
						e.printStackTrace();
					}

					// Only reached when the user is non-null.
					completeLogin(param);
				} else {
					// The request failed: the login is reported with its error.
					CloudBuilder.FacebookData("Profile request failed: " + response, new JSONObject());
				}
			}
		});
	
    }
    
    /**
     * An empty error text marks a successful login for CloudBuilder.FacebookData. The failure
     * paths pass a message with an empty object instead.
     */
    void completeLogin(JSONObject aDetails) {
        CloudBuilder.FacebookData("", aDetails);
	}
    
	/**
	 * Callback shape pairing an error code with result properties.
	 */
	interface OperationHandler
	{    
		public void onDone(EErrorCode errorCode, JSONObject properties);
	}    
	
    /**
     * True when every element of subset is in superset, so an empty subset gives true. Only
     * membership is tested, so duplicates make no difference.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
	/**
	 * A login counts as valid only if email is among the granted permissions. user_friends, also
	 * requested by retreiveData, is not checked.
	 */
	private boolean getPermissions(Session session){
        	List<String> permissions = session.getPermissions();	           
	        String[] requiredPermissions= { "email" };
	        return isSubsetOf(Arrays.asList(requiredPermissions), permissions);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * Set once a login has reached getdata, so that a later closed state reports the retry
		 * message once. Closed events before any such login stay silent.
		 */
		private boolean mProcessLogout = false;
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// A pending write request takes the event whatever its state. The flag is cleared
			// first so that later events go back to login handling.
			if (inWriteRequest){
                Log.d("FACEBOOK", "\t\tCallback in write Request");				
    			inWriteRequest = false;
				if (exception != null) {
					Log.e("FACEBOOK", "\t\t\t" + exception.getLocalizedMessage());
					// Errors travel as text with an empty token; success sends an empty error text
					// with the session's token.
					CloudBuilder.FacebookWriteToken(exception.getLocalizedMessage(), "");
				}
				else{
				    Log.d("FACEBOOK", "\t\t\tNo exception)");
					CloudBuilder.FacebookWriteToken("", session.getAccessToken());
				}
    		}
            else{
				if (exception != null) {
					Log.e("FACEBOOK", "\t\t" + exception.getLocalizedMessage());
					JSONObject param = new JSONObject();
					CloudBuilder.FacebookData(exception.getLocalizedMessage(), param);
				}else if (state.isOpened()) {
	                Log.d("FACEBOOK", "\t\tLogged in...");	           
	                // Without the email permission, the session is closed through logout and the
	                // login is reported as failed.
	                if (getPermissions(session))
	                {
	                    Log.d("FACEBOOK", "\t\t\tHas permission...");	
		                mProcessLogout = true;
	        			getdata(session);
	                }
	                else
	                {
	                    Log.d("FACEBOOK", "\t\t\tHas no permission...");	
	            		logout();
	            		JSONObject param = new JSONObject();
	                	CloudBuilder.FacebookData("Connection to Facebook opened but no permission acquired", param);	
	                }
				} else if (state.isClosed()) {
	                Log.d("FACEBOOK", "\t\tLogged out...");
	                if (mProcessLogout){
	                		JSONObject param = new JSONObject();
	                		CloudBuilder.FacebookData("Logged out; Retry login", param);
	                		mProcessLogout = false;
	                	}	                	
				} else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)){
			        Log.d("FACEBOOK", "\t\tGet Authorize...");
			        if (getPermissions(session)){
		                Log.d("FACEBOOK", "\t\t\tReceive permission..."); 
		                mProcessLogout = true;
		                getdata(session);
			        }
	                else
	                {
	                    Log.d("FACEBOOK", "\t\t\tReceive no permission..."); 
	            		logout();
	            		JSONObject param = new JSONObject();
	                	CloudBuilder.FacebookData("No permission for current session", param);	
	                }
				}
			}
		}
	}
	/**
	 * Static entry used with a native handle; it needs init to have set self.
	 */
	public static void Publish(String to, String link, String picture, String name, String dialog_text, long nativeHandler) {
		self.publishStory(to, link, picture, name, dialog_text, nativeHandler);
	}	
	
	/**
	 * Reset by terminate.
	 */
	boolean pendingPublishReauthorization = false;

	/**
	 * On the UI thread, first lets the activity react through a public no-argument
	 * willOpenFacebookDialog method found by reflection, then shows a feed dialog on the active
	 * session. Reflection failures are only logged, so the dialog still opens when the activity
	 * lacks that method.
	 */
	public void publishStory(final String to, final String link, final String picture, final String name, final String description, final long nativeHandler) {
    		mainActivity.runOnUiThread(new Runnable() { 
            @Override 
            public void run() { 
                try {
                    Log.e("FACEBOOK method", "try get method");
                    Method m = mainActivity.getClass().getMethod("willOpenFacebookDialog");
                    Log.e("FACEBOOK method", "try invoke");
                     m.invoke(mainActivity);
                    Log.e("FACEBOOK method", "invoked");
                } catch (SecurityException e) {
                    Log.e("FACEBOOK method", e.getMessage());
                } catch (NoSuchMethodException e) {
                    Log.e("FACEBOOK method", e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e("FACEBOOK method", e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e("FACEBOOK method", e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e("FACEBOOK method", e.getMessage());
                }                
        	       
                Bundle postParams = new Bundle();
                // A non-empty to makes this an invite. For example, to="123" adds a to parameter
                // and routes the result to didPublishTribe, while null or "" routes it to
                // didPublishUser.
                final boolean isInvite = to != null && to.length() > 0;
                if (isInvite)
                    postParams.putString("to", to); // Notice that this is the user's id
                postParams.putString("name", name);
                // The same name fills both the name and the caption parameters.
                postParams.putString("caption", name);
                postParams.putString("description", description);
                if (link != null && link.length() > 0)
                	postParams.putString("link", link);
                if (picture != null && picture.length() > 0)
                	postParams.putString("picture", picture);

                WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(mainActivity,
                        Session.getActiveSession(),
                        postParams))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values,
                                FacebookException error) {
                                    // Empty on success, otherwise one of canceled, canceled closed
                                    // or error.
                                    String result;
                                    if (error == null) {
                                        // A post id means the story was posted
                                        final String postId = values.getString("post_id");
                                        if (postId != null) {                             
                                                Log.e("FACEBOOK Publish", "Done !");  
                                                result = "";
                                        } else {
                    	   Log.e("FACEBOOK Publish", "Cancel !");
                    	   
                    	   result = "canceled";
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User closed the dialog
                    Log.e("FACEBOOK Publish", "Cancel by Closing!");
                    result = "canceled closed";
                                    } else {
                                        // Generic, ex: network error
                    Log.e("FACEBOOK Publish", "Error!");
                    result = "error";
                                    }
                                    
                                    if (isInvite){
                                    	didPublishTribe(result, nativeHandler);
                                    }
                                    else
                                    	didPublishUser(result, nativeHandler);
                            }
                        })
                        .build();
                feedDialog.show();
            } 
    }); 	    
}      
	/**
	 * Implemented in native code. Each receives the outcome text and the handle that was given to
	 * publishStory.
	 */
	private static native int didPublishUser(String result, long nativeHandler);
	private static native int didPublishTribe(String result, long nativeHandler);	
}
