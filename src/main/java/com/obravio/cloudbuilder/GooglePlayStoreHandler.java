package com.obravio.cloudbuilder;

import android.app.Activity;
import android.content.Intent;

import com.obravio.cloudbuilder.iab.IabUtil;

/**
 * Hands the Play Store's billing answers to the native core: whether billing is there, and the
 * result of each purchase screen.
 */
public class GooglePlayStoreHandler {

	/** Request code of the store's purchase screen. */
	public static final int PURCHASE_REQUEST_CODE = 0xAB01;

	public static void InitGooglePlayStore(Activity activity) {
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		final int code = activity.getPackageManager().resolveService(billing, 0) != null ? 0 : 3;
		BillingSupported(code, IabUtil.getResponseDesc(code));
	}

	public static void HandleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return;
		}
		final int code = IabUtil.getResponseCodeFromIntent(data);
		if (code == 0) {
			PurchaseResult(code, IabUtil.getResponseDesc(code), data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} else {
			PurchaseResult(code, IabUtil.getResponseDesc(code), null, null);
		}
	}

	private static native void BillingSupported(int code, String description);

	private static native void PurchaseResult(int code, String description, String purchaseData, String signature);
}
