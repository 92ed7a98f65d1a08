/*
 * Keeps the login session as named values in the private preference file zalosdk_tracking. Each
 * setter writes with apply(), so the disk write happens in the background while reads in this
 * process see the new value at once. The getters return "" for a value that was never written.
 */
package com.ralravel.zalo.devicetrackingsdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's session, kept in the app's SharedPreferences.
 */
public class TrackingStorage {

    private SharedPreferences mPreferences;

    public TrackingStorage(Context ctx) {
        mPreferences = ctx.getSharedPreferences("zalosdk_tracking", Context.MODE_PRIVATE);
    }

    public String getOAuthCode() {
        return mPreferences.getString("oauth_code", "");
    }

    /**
     * Channel and code go in one edit, so they are committed together.
     */
    public void setOAuthCode(String channel, String code) {
        mPreferences.edit().putString("oauth_channel", channel).putString("oauth_code", code).apply();
    }

    public void setAccessToken(String token) {
        mPreferences.edit().putString("access_token", token).apply();
    }

    public void setZaloId(long id) {
        mPreferences.edit().putLong("zalo_id", id).apply();
    }

    public void setZaloDisplayName(String name) {
        mPreferences.edit().putString("display_name", name).apply();
    }

    public void setIsProtected(int isProtected) {
        mPreferences.edit().putInt("is_protected", isProtected).apply();
    }

    public void setIsGuestCertificated(int isCertificated) {
        mPreferences.edit().putInt("is_guest_certificated", isCertificated).apply();
    }

    public String getGuestDeviceId() {
        return mPreferences.getString("guest_device_id", "");
    }

    public void setGuestDeviceId(String deviceId) {
        mPreferences.edit().putString("guest_device_id", deviceId).apply();
    }
}
