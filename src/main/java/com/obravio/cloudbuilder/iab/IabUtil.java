/*
 * Handles in-app billing response codes. Two helpers read RESPONSE_CODE from a Bundle or from an
 * Intent's extras. They accept it as Integer or Long and narrow it to int. A missing code counts
 * as 0 (OK). An unexpected type gives -199 for a bundle but throws for an intent. getResponseDesc
 * turns a code into "code:message" text, using one table for billing codes and another for codes
 * at or below -1000.
 */
package com.obravio.cloudbuilder.iab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class IabUtil {
    private static final String TAG = "IabUtil";
    
    // Returns the response code from the Bundle, scrubbing it if need be 
    static int getResponseCodeFromBundle(Bundle extras) {
        // extras must not be null.
        Object code = extras.get("RESPONSE_CODE");
        if (code == null) {
            Log.v(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        }
        else if (code instanceof Integer) return ((Integer) code).intValue();
        else if (code instanceof Long) return (int)((Long)code).longValue();
        else {
            Log.e(TAG, "Unexpected type for bundle response code.");
            Log.e(TAG, code.getClass().getName());
            // -199 is in neither table, so getResponseDesc(-199) falls to the second branch and
            // gives "-199:Unknown".
            return -199; // Unknown error
        }
    }
    
    // Returns the response code from the intent, scrubbing it if need be
    public static int getResponseCodeFromIntent(Intent data) {
        // The intent must carry extras, since getExtras() is dereferenced directly.
        Object code = data.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            Log.e(TAG, "Intent with no response code, assuming OK (known issue)");
            return 0;
        }
        else if (code instanceof Integer) return ((Integer) code).intValue();
        else if (code instanceof Long) return (int)((Long)code).longValue();
        else {
            Log.e(TAG, "Unexpected type for intent response code.");
            Log.e(TAG, code.getClass().getName());
            // Unlike the bundle variant, no fallback code is returned here.
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }
    
    public static String getResponseDesc(int code) {
        // Each entry sits at the index equal to its code, so iab_msgs[code] is correct for 0 to 8.
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        // Entry k describes code -(1000+k). For example, -1003 gives index 3, "-1003:Purchase
        // signature verification failed". The table has 11 entries.
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                                   "-1002:Bad response received/" +
                                   "-1003:Purchase signature verification failed/" +
                                   "-1004:Send intent failed/" +
                                   "-1005:User cancelled/" +
                                   "-1006:Unknown purchase response/" +
                                   "-1007:Missing token/" +
                                   "-1008:Unknown error/" +
                                   "-1009:Subscriptions not available/" +
                                   "-1010:Invalid consumption attempt").split("/");

        if (code <= -1000) {
            // For example, -1011 gives index 11, which is past the end, so the result is
            // "-1011:Unknown IAB Helper Error".
            int index = -1000 - code;
            return (index >= 0 && index < iabhelper_msgs.length) ? iabhelper_msgs[index] :
            	String.valueOf(code) + ":Unknown IAB Helper Error";
        }
        else {
            // Positive codes past the table and negative codes above -1000 both end here. For
            // example, 9 gives "9:Unknown" and -5 gives "-5:Unknown".
            return (code >= 0 && code < iab_msgs.length) ? iab_msgs[code] :
            	String.valueOf(code) + ":Unknown";
        }
    }

}
