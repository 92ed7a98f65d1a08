/*
 * Static helpers that ask the PackageManager about packages: whether one is installed, the app's
 * own package name, and a digest of the app's signing certificate.
 */
package com.ralravel.zalo.zalosdk.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class AppInfo {

    public static boolean isPackageExists(Context ctx, String packageName) {
        try {
            // Only whether the lookup succeeds matters; flags 0 asks for no extra details, and
            // NameNotFoundException is the not-installed case.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /** Base64 of the SHA-1 of the app's first signing certificate; "" when it has none. */
    public static String getApplicationHashKey(Context ctx) {
        try {
            Signature[] signatures = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            // Lookup and digest failures also yield "".
            return "";
        }
    }
}
