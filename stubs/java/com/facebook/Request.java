package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Request: "me" and "my friends" answer from the session's
 * signed-in account (as its login gave it), later on the main thread.
 */
public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		Response r = new Response(session, session.me);
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(
				r.json instanceof JSONObject me ? new GraphUser(me) : null, r));
	}

	public static void executeMyFriendsRequestAsync(Session session, GraphUserListCallback callback) {
		Response r = new Response(session, session.friends);
		new Handler(Looper.getMainLooper()).post(() -> {
			List<GraphUser> users = null;
			if (r.json instanceof JSONArray friends) {
				users = new ArrayList<GraphUser>();
				for (int i = 0; i < friends.length(); i++)
					if (friends.optJSONObject(i) != null)
						users.add(new GraphUser(friends.optJSONObject(i)));
			}
			callback.onCompleted(users, r);
		});
	}
}
