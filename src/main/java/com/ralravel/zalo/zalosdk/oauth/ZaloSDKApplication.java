package com.ralravel.zalo.zalosdk.oauth;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralravel.zalo.devicetrackingsdk.model.TrackingStorage;

/**
 * The application class an app names in its manifest (or extends). It reads the app's ids from
 * the manifest meta-data and sets up ZaloOAuth.Instance.
 */
public class ZaloSDKApplication extends Application {

    static long appID;
    static String facebookAppID;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A number given in the manifest comes back as a number, not a String.
            appID = Long.parseLong(String.valueOf(metaData.get("appID")));
            Object facebookId = metaData.get("com.facebook.sdk.ApplicationId");
            facebookAppID = facebookId == null ? null : String.valueOf(facebookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TrackingStorage storage = new TrackingStorage(this);
        ZaloOAuth.Instance.setUp(storage, new Authenticator(this, storage, new LocalizedString()));
    }
}
