/*
 * Runs single sign-on through the installed Facebook app. authorize remembers the activity,
 * request code and listener, then starts the app's ProxyAuth activity for a result. The host later
 * passes that result to authorizeCallback, which matches the request code, stores the token and
 * its expiry, saves them through SessionStore and reports to the listener. authorize must come
 * first, because authorizeCallback ignores results while no listener is set.
 */
package com.ralravel.zalo.zalosdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Facebook login by single sign-on through the installed Facebook app.
 */
public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String mAppId;
    private String mAccessToken;
    private long mAccessExpires;

    /**
     * Held weakly, so the activity can be collected after it closes; in that case the session is
     * simply not saved.
     */
    private WeakReference<Activity> mActivity;
    private int mActivityCode;
    private DialogListener mListener;

    public Facebook(String appId) {
        this.mAppId = appId;
    }

    public void authorize(WeakReference<Activity> activity, String[] permissions, int activityCode,
                          DialogListener listener) {
        this.mActivity = activity;
        this.mActivityCode = activityCode;
        this.mListener = listener;

        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("client_id", mAppId);
        // Permissions travel as one comma-separated string: {"email","public_profile"} becomes
        // "email,public_profile".
        intent.putExtra("scope", TextUtils.join(",", permissions));

        Activity act = activity.get();
        // If no activity resolves for ProxyAuth, nothing is started and the listener gets a
        // DialogError at once.
        if (act == null || act.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new DialogError("The Facebook app is not installed."));
            return;
        }
        act.startActivityForResult(intent, activityCode);
    }

    /** Reads the Facebook app's result for the request code given to authorize. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != mActivityCode || mListener == null) {
            return;
        }
        if (data == null) {
            data = new Intent();
        }
        String error = data.getStringExtra("error");
        if (error == null) {
            // Either extra can name the error; "error" wins when both are present.
            error = data.getStringExtra("error_type");
        }

        if (resultCode == Activity.RESULT_OK) {
            String token = data.getStringExtra("access_token");
            if (error == null && token != null) {
                Object expiresIn = data.getExtras().get("expires_in");
                // expires_in may arrive as a String or as a number, so it is parsed from its text
                // form: "3600" gives 3600 seconds.
                long seconds = expiresIn == null ? 0 : Long.parseLong(String.valueOf(expiresIn));
                mAccessToken = token;
                // Zero means the token never expires; otherwise 3600 seconds becomes the current
                // time plus 3,600,000 ms.
                mAccessExpires = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
                Context context = mActivity.get();
                if (context != null) {
                    SessionStore.save(this, context);
                }
                mListener.onComplete(data.getExtras());
            } else if ("access_denied".equals(error)) {
                mListener.onCancel();
            } else {
                mListener.onFacebookError(new FacebookError(String.valueOf(error)));
            }
        } else if (error != null) {
            mListener.onError(new DialogError(error));
        } else {
            mListener.onCancel();
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        this.mAccessToken = token;
    }

    /** When the access token expires, in milliseconds since the epoch; 0 for never. */
    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        this.mAccessExpires = time;
    }
}
