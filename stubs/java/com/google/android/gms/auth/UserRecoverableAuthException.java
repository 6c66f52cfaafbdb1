// Stand-in for Google Play services' UserRecoverableAuthException: the account holds no grant yet.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
