// Stand-in for Google Play services' PendingResult: the result reaches its callback later, on the main
// thread, unless its client disconnects first.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

	private final GoogleApiClient mClient;
	private final int mConnection;
	private final R mResult;

	public PendingResult(GoogleApiClient client, R result) {
		mClient = client;
		mConnection = client.mConnection;
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mClient.mConnection == mConnection)
					callback.onResult(mResult);
			}
		});
	}
}
