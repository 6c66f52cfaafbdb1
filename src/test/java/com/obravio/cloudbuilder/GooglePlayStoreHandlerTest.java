/*
 * Tests the billing bridge on the sushipop activity. It covers the billing check under
 * Robolectric, which purchase results reach the core, and how IabUtil reads and describes response
 * codes.
 */
package com.obravio.cloudbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.branetia.sushipop.BranetiaUnityActivity;
import com.obravio.cloudbuilder.iab.IabUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreHandlerTest {

	private BranetiaUnityActivity game;

	@Before
	public void start() {
		game = Robolectric.buildActivity(BranetiaUnityActivity.class).setup().get();
	}

	private static Intent purchase(Object code) {
		// The code is put in as a Serializable, so Integer, Long and String values can each be
		// tried.
		return new Intent().putExtra("RESPONSE_CODE", (java.io.Serializable) code);
	}

	@Test
	public void billingMissingIsReported() {
		// No billing service resolves under Robolectric, so InitGooglePlayStore reports code 3.
		assertTrue(UnityPlayer.messages.contains("CloudBuilder.BillingSupported(3|3:Billing Unavailable)"));
	}

	@Test
	public void purchaseResultsReachTheNativeCore() {
		UnityPlayer.messages.clear();
		Intent bought = purchase(0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\"}").putExtra("INAPP_DATA_SIGNATURE", "c2ln");
		game.onActivityResult(GooglePlayStoreHandler.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, bought);
		game.onActivityResult(GooglePlayStoreHandler.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, purchase(1));
		// A result under any other request code is ignored, so only two messages are expected; a
		// failed code sends null data and a null signature.
		game.onActivityResult(GooglePlayStoreHandler.PURCHASE_REQUEST_CODE + 1, Activity.RESULT_OK, bought);
		assertEquals(Arrays.asList("CloudBuilder.PurchaseResult(0|0:OK|{\"productId\":\"coins\"}|c2ln)",
				"CloudBuilder.PurchaseResult(1|1:User Canceled|null|null)"), UnityPlayer.messages);
	}

	@Test
	public void responseCodesAndDescriptions() {
		// A Long code is accepted, a missing RESPONSE_CODE reads as 0, and a String code throws.
		assertEquals(7, IabUtil.getResponseCodeFromIntent(purchase(7L)));
		assertEquals(0, IabUtil.getResponseCodeFromIntent(new Intent().putExtra("other", 1)));
		try {
			IabUtil.getResponseCodeFromIntent(purchase("7"));
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals("8:Item not owned", IabUtil.getResponseDesc(8));
		// Unknown positive codes are described as Unknown, and unknown negative ones as Unknown
		// IAB Helper Error.
		assertEquals("9:Unknown", IabUtil.getResponseDesc(9));
		assertEquals("-1003:Purchase signature verification failed", IabUtil.getResponseDesc(-1003));
		assertEquals("-1011:Unknown IAB Helper Error", IabUtil.getResponseDesc(-1011));
	}
}
