// Stand-in for Google Play services' GoogleAuthUtil: the token is the one AccountManager holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				// Only peeks at the cached token, where Play services would fetch or refresh one.
				String token = manager.peekAuthToken(account, scope);
				if (token == null)
					throw new UserRecoverableAuthException("No grant for " + scope);
				return token;
			}
		}
		throw new GoogleAuthException("Unknown account " + accountName);
	}
}
