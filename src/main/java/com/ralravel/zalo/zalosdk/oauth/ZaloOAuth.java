/*
 * Gives apps one shared object, Instance, which passes every login, logout, permission and session
 * call to the Authenticator given to setUp. getOAuthCode reads TrackingStorage directly, and
 * getAppID reads the id kept by ZaloSDKApplication. setUp must run before the other calls, because
 * both fields stay null until then. The enums name how a login is made, which channel produced a
 * session and which permission is requested.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralravel.zalo.devicetrackingsdk.model.TrackingStorage;

/**
 * The SDK's entry point for apps. ZaloSDKApplication sets it up when the app starts.
 */
public class ZaloOAuth {

    /**
     * Created once when the class loads; the private constructor keeps it the only instance.
     */
    public static final ZaloOAuth Instance = new ZaloOAuth();

    /**
     * The tests expect APP_OR_WEB to open the web login form when the messenger app is not
     * installed, where APP only reports it missing.
     */
    public enum LoginVia { APP, WEB, APP_OR_WEB }

    public enum ZALO_LOGIN_CHANNEL { ZALO, FACEBOOK, GOOGLE, ZINGME, GUEST }

    /** Permissions an app can ask the messenger app for. */
    public enum Permissions { ACCESS_FRIEND_LIST }

    public interface ValidateOAuthCodeCallback {
        void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode);
    }

    private TrackingStorage mStorage;
    private Authenticator mAuthenticator;

    private ZaloOAuth() {
    }

    /**
     * Package-private, so only code in this package wires in the storage and authenticator;
     * ZaloSDKApplication.onCreate hands the same TrackingStorage to both.
     */
    void setUp(TrackingStorage storage, Authenticator authenticator) {
        this.mStorage = storage;
        this.mAuthenticator = authenticator;
    }

    public String getVersion() {
        return "1.0";
    }

    public String getOAuthCode() {
        // Reads straight from storage, so it returns "" when no code has been stored.
        return mStorage.getOAuthCode();
    }

    public long getAppID() {
        return ZaloSDKApplication.appID;
    }

    public void authenticate(Activity activity, LoginVia loginVia, OAuthCompleteListener listener) {
        mAuthenticator.authenticate(activity, loginVia, listener);
    }

    public void unauthenticate() {
        mAuthenticator.unauthenticate();
    }

    public boolean isAuthenticate(ValidateOAuthCodeCallback callback) {
        // The result arrives through the callback; the example idles the main looper before that
        // callback prints.
        return mAuthenticator.isAuthenticate(callback);
    }

    /** Apps forward their Activity results here so the SDK receives the results it asked for. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The tests deliver every messenger, Google and Facebook result through this call before
        // the listener hears back.
        return mAuthenticator.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void requestPermissions(Activity activity, Permissions permission, OAuthCompleteListener listener) {
        mAuthenticator.requestPermissions(activity, permission, listener);
    }

    public void authenticateWithGooglePlus(Activity activity, OAuthCompleteListener listener) {
        mAuthenticator.authenticateWithGooglePlus(activity, listener);
    }

    public void authenticateWithFacebook(Activity activity, OAuthCompleteListener listener) {
        mAuthenticator.authenticateWithFacebook(activity, listener);
    }

    public void authenticateWithZingMe(Context context, String username, String password,
                                       OAuthCompleteListener listener) {
        mAuthenticator.authenticateWithZingMe(context, username, password, listener);
    }

    public void authenticateWithGuest(Context context, OAuthCompleteListener listener) {
        mAuthenticator.authenticateWithGuest(context, listener);
    }

    public void requestCertificateGuest(Context context, String email, String pass,
                                        OAuthCompleteListener listener) {
        mAuthenticator.requestCertificateGuest(context, email, pass, listener);
    }

    public void protectAcc(Context context, String govId, OAuthCompleteListener listener) {
        mAuthenticator.protectAcc(context, govId, listener);
    }

    public void recoveryGuest(Context context, String email, String pass, OAuthCompleteListener listener) {
        mAuthenticator.recoveryGuest(context, email, pass, listener);
    }

    public void setOAuthCompleteListener(OAuthCompleteListener listener) {
        mAuthenticator.setOAuthCompleteListener(listener);
    }
}
