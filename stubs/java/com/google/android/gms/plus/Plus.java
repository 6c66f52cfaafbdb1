// Stand-in for Google Play services' Plus: the signed-in account and the people API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Plus {

	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final Accounts AccountApi = new Accounts();
	public static final People PeopleApi = new People();

	public static class PlusOptions {
		public static PlusOptions builder() {
			return new PlusOptions();
		}

		public PlusOptions build() {
			return this;
		}
	}

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.account == null ? null : client.account.name;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.account = null;
		}

		public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
			// Access is gone at once; the client goes on to the revoke's result.
			client.account = null;
			return new PendingResult<Status>(client, new Status(0));
		}
	}
}
