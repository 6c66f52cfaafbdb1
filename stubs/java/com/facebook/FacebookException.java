package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException: an error of a login, request or dialog. */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
