package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's GraphUser: a user as the Graph answered it. */
public class GraphUser {
	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getFirstName() {
		return json.optString("first_name", null);
	}

	public String getLastName() {
		return json.optString("last_name", null);
	}

	public String getUsername() {
		return json.optString("username", null);
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
