/*
 * Writes Facebook login outcomes to the debug log under the tag SessionEvents; it keeps no state.
 */
package com.ralravel.zalo.zalosdk.facebook;

import android.util.Log;

public class SessionEvents {

    public static void onLoginSuccess() {
        Log.d("SessionEvents", "Facebook login successful");
    }

    public static void onLoginError(String error) {
        Log.d("SessionEvents", "Facebook login failed: " + error);
    }
}
