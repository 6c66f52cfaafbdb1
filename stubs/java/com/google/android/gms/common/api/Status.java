// Stand-in for Google Play services' Status: 0 is success.
package com.google.android.gms.common.api;

public class Status {

	private final int mCode;

	public Status(int code) {
		mCode = code;
	}

	public boolean isSuccess() {
		return mCode == 0;
	}

	public int describeContents() {
		return 0;
	}
}
