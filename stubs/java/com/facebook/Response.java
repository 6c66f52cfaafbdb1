package com.facebook;

import org.json.JSONException;
import org.json.JSONTokener;

/** Stand-in for the Facebook SDK's Response: a Graph answer of the signed-in account, or its error. */
public class Response {
	Object json;
	FacebookException error;

	Response(Session session, String body) {
		try {
			if (!session.isOpened() || body == null)
				error = new FacebookException("No open session with this answer");
			else
				json = new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			error = new FacebookException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "{Response: " + (error == null ? json : error.getMessage()) + "}";
	}
}
