// Stand-in for Google Play services' GoogleApiClient: it connects to the device's Google account
// while the services' package is installed.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.Plus;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		/**
		 * Ignores the API, the options and the scope, unlike the library, which adds them to the
		 * client.
		 */
		public Builder addApi(String api, Plus.PlusOptions options) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	/** The signed-in account; null while not connected. */
	public Account account;
	/** Counts the disconnects: a result still pending at a disconnect is dropped. */
	int mConnection;

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
				int services = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				if (services != ConnectionResult.SUCCESS) {
					mFailedListener.onConnectionFailed(new ConnectionResult(services));
				} else if (accounts.length == 0) {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				} else {
					// Always connects to the device's first Google account rather than an account
					// the player chose.
					account = accounts[0];
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public Context getContext() {
		return mContext;
	}

	public void disconnect() {
		account = null;
		mConnection++;
	}
}
