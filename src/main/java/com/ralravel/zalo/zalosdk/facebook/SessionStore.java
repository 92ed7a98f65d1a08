/*
 * Keeps a Facebook session's access token and expiry in the private preference file
 * facebook-session, so save, restore and clear all act on the same file.
 */
package com.ralravel.zalo.zalosdk.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook session in SharedPreferences.
 */
public class SessionStore {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
    }

    public static void save(Facebook session, Context context) {
        preferences(context).edit()
                .putString("access_token", session.getAccessToken())
                .putLong("expires", session.getAccessExpires())
                .apply();
    }

    public static void restore(Facebook session, Context context) {
        SharedPreferences saved = preferences(context);
        // With nothing saved, the token comes back null and the expiry 0, which Facebook reads as
        // never expiring.
        session.setAccessToken(saved.getString("access_token", null));
        session.setAccessExpires(saved.getLong("expires", 0));
    }

    public static void clear(Context context) {
        // Removes every key in the file, not only the two that save writes.
        preferences(context).edit().clear().apply();
    }
}
