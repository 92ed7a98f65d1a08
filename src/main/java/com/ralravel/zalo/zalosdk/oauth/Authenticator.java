/*
 * Runs the SDK's sign-in flows and keeps the resulting OAuth code, user id and display name in
 * TrackingStorage. Each entry method stores the caller's OAuthCompleteListener in a shared field.
 * It then starts one of: an intent to the companion app, the ZaloWebLoginGateway dialog, a Google
 * or Facebook token fetch, or an AsyncTask that posts to a server endpoint. Results come back
 * through onActivityResult (which the host activity must forward), onWebLoginResult, or the tasks'
 * onPostExecute on the UI thread. Because one listener field serves every flow, a second flow
 * started before the first reports takes over the first flow's result.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralravel.zalo.devicetrackingsdk.model.TrackingStorage;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.core.helper.AppInfo;
import com.ralravel.zalo.zalosdk.core.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.facebook.DialogError;
import com.ralravel.zalo.zalosdk.facebook.Facebook;
import com.ralravel.zalo.zalosdk.facebook.FacebookError;
import com.ralravel.zalo.zalosdk.facebook.SessionEvents;
import com.ralravel.zalo.zalosdk.facebook.SessionStore;
import com.ralravel.zalo.zalosdk.net.frakbot.accounts.chooser.AccountChooser;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebLoginCallback so the web login dialog created in sendOAuthRequest can hand its
 * outcome back through onWebLoginResult. Instances hold per-session state, while isGetZaloOAuth is
 * static and shared by all instances.
 */
class Authenticator  implements ZaloWebLoginGateway.WebLoginCallback {

    /**
     * Persisted session store: OAuth code with its channel, access token, user id, display name,
     * and the guest and protection flags. isAuthenticate and the validation task read it later.
     */
    private TrackingStorage mStorage;
    /**
     * Receives the outcome of the current main flow. Each entry method replaces it after a null
     * check, and AuthenticateTask sets it to null once it has reported.
     */
    private OAuthCompleteListener listener;
    private Context mContext;
    /**
     * Created on the first Facebook login and reused afterwards. onActivityResult forwards request
     * code 32665 to it only when it is non-null.
     */
    private Facebook mFacebook;
    private LocalizedString mLocalizedString;

    /**
     * Separate target for the certificate, protect and recovery tasks. Those form flows report
     * here and leave the main listener untouched.
     */
    private OAuthCompleteListener loginFormlistener;

    /**
     * Written only by the receiver, from the broadcast's loginSuccessful extra. receiveOAuthData
     * reads it when the app answers with error 4, to decide whether to retry.
     */
    private boolean bIsZaloLoginSuccessful = false;
    /**
     * Set when launching the app fails or checkZaloVersionSupport finds it missing or too old.
     * Cleared only at the start of an app login in sendOAuthRequest.
     */
    private boolean bIsZaloOutOfDate = false;
    /**
     * True from launching the app authorization intent until its result, a launch failure or a
     * failed version check. Being static, the value is shared across instances.
     */
    static boolean isGetZaloOAuth = false;

    /**
     * The listener starts as a plain OAuthCompleteListener, so callbacks fired before any entry
     * method runs still have a non-null target.
     */
    Authenticator(Context ctx, TrackingStorage storage, LocalizedString localizedString) {
        this.mContext = ctx;
        this.mStorage = storage;
        this.mLocalizedString = localizedString;
        this.listener = new OAuthCompleteListener();
    }

    protected OAuthCompleteListener getOAuthCompleteListener() {
        return this.listener;
    }

    /**
     * Rejects a null listener before any state changes. The stored listener is the one
     * receiveOAuthData passes back in when it retries an app login.
     */
    void authenticate(Activity activity,
                      ZaloOAuth.LoginVia loginVia,
                      OAuthCompleteListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OAuthCompleteListener must be set.");
        }
        this.listener = listener;
        sendOAuthRequest(activity, loginVia);
    }

    // --------------------------------------------------------------------------------------------
    // ZALO WEBLOGIN FORM
    // --------------------------------------------------------------------------------------------

    private void sendOAuthRequest(Activity activity, ZaloOAuth.LoginVia loginVia) {
        // Only APP and APP_OR_WEB try the installed app first. Any other LoginVia value goes
        // straight to the web dialog.
        boolean needLoginViaWeb = false;
        if (loginVia != ZaloOAuth.LoginVia.APP && loginVia != ZaloOAuth.LoginVia.APP_OR_WEB) {
            needLoginViaWeb = true;
        }

        if (!needLoginViaWeb) {
            // The app branch runs only when the package is installed. Otherwise the choice below
            // depends on whether web fallback is allowed.
            if (AppInfo.isPackageExists(activity, "com.ralravel.zalo")) {
                try {
                    isGetZaloOAuth = true;
                    bIsZaloOutOfDate = false;

                    // Unregistering first keeps the receiver from being registered twice across
                    // repeated logins. Android throws when the receiver isn't registered, and that
                    // exception is ignored here.
                    try {
                        activity.unregisterReceiver(receiver);
                    } catch (Exception ex) {

                    }

                    IntentFilter intentFilter = new IntentFilter(
                            "com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP");
                    // The receiver must be listening before the app comes to the front, so that
                    // the login-success broadcast is seen while the user is in the app.
                    activity.registerReceiver(receiver, intentFilter);

                    // setPackage makes the intent explicit, so only that package can resolve it.
                    // The SDK's app id travels in EXTRA_UID.
                    Intent i = new Intent("com.ralravel.zalo.intent.action.THIRD_PARTY_APP_AUTHORIZATION");
                    i.setPackage("com.ralravel.zalo");
                    i.putExtra(Intent.EXTRA_UID,
                            ZaloSDKApplication.appID);
                    // onActivityResult matches request code 64725 and hands the returned intent to
                    // receiveOAuthData.
                    activity.startActivityForResult(i, 64725);
                } catch (ActivityNotFoundException | SecurityException ex) {
                    // Reached when the app has no matching activity or refuses the caller. The
                    // pending flag is dropped, the out-of-date flag makes any late result be
                    // ignored, and the receiver registered above is removed before the listener
                    // hears onZaloOutOfDate.
                    isGetZaloOAuth = false;
                    bIsZaloOutOfDate = true;
                    try {
                        activity.unregisterReceiver(receiver);
                    } catch (Exception e) {

                    }
                    listener.onZaloOutOfDate(activity);
                }
            } else {
                // With the app missing, APP reports onZaloNotInstalled and stops. APP_OR_WEB sets
                // needLoginViaWeb, so the web branch below still runs in this same call.
                if (loginVia == ZaloOAuth.LoginVia.APP) {
                    isGetZaloOAuth = false;
                    listener.onZaloNotInstalled(activity);
                } else {
                    needLoginViaWeb = true;
                }
            }
        }

        // Also reached through the APP_OR_WEB fallback. When the device is offline only a toast is
        // shown, and the listener receives no callback.
        if (needLoginViaWeb) {
            if (Utils.isOnline(activity)) {
                // The gateway reports back through onWebLoginResult on this instance, which may
                // itself restart an app login.
                ZaloWebLoginGateway loginGateway = new ZaloWebLoginGateway(activity, this);
                loginGateway.show();
            }
            else {
                Toast.makeText(activity, mLocalizedString.getNoNetworkMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs out both remotely and locally. The code is copied into the task before storage is
     * cleared; reading it later would send an empty value. The server call only starts when a code
     * exists. Local clearing does not wait for it, and any exception is swallowed.
     */
    void unauthenticate() {
        try {
            UnauthenticateTask task = new UnauthenticateTask();
            task.oauthCode = mStorage.getOAuthCode();

            if (!TextUtils.isEmpty(task.oauthCode)) {
                task.execute();
            }
            // Clearing happens whether or not a server logout was started, so the local session
            // ends at once.
            mStorage.setAccessToken("");
            mStorage.setOAuthCode("", "");
            mStorage.setZaloId(0L);
            mStorage.setZaloDisplayName("");

            //remove FACEBOK session
            SessionStore.clear(mContext);

        } catch (Exception e) {

        }
    }

    /**
     * Returns true as soon as a non-empty code is stored, without waiting for the server. With a
     * callback, the server check reports later through ValidateOAuthCodeTask. With no code, the
     * callback gets NO_OAUTH_CODE, uid -1 and a null code synchronously.
     */
    boolean isAuthenticate(ZaloOAuth.ValidateOAuthCodeCallback callback) {
        String code = mStorage.getOAuthCode();
        if (code != null && code.length() != 0) {
            if (callback != null) {
                ValidateOAuthCodeTask task = new ValidateOAuthCodeTask(callback);
                task.execute();
            }
            return true;
        } else {
            if (callback != null) {
                callback.onValidateComplete(false, ZaloOAuthResultCode.NO_OAUTH_CODE.id, -1L, null);
            }

            return false;
        }
    }

    /**
     * Routes results by request code and returns true when the SDK consumed one. The Facebook code
     * 32665 is forwarded but still returns false. The Google code 64727 returns true only when
     * data arrived. A cancel or failure reports through the listener and returns false.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                    Intent data) {
        Context ctx = activity.getApplicationContext();
        if (requestCode == 32665) {
            if (mFacebook != null) {
                mFacebook.authorizeCallback(requestCode, resultCode, data);
            }
            return false;
        }

        else if (requestCode == 64725) {
            receiveOAuthData(activity, data);
            return true;
        }

        else if (requestCode == 64726) {
            receivePermissionData(activity, data);
            return true;
        }

        else if (requestCode == 64727) {
            // Data is checked before resultCode, so any result that carries an intent starts a
            // token fetch. If the account name extra is missing, the task sees a null name, gets
            // no token and reports nothing beyond the loading callbacks.
            if (data != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // GoogleAuthUtil takes an "oauth2:" prefix followed by space-separated scope URLs;
                // this one asks for profile and email.
                String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

                // The weak reference keeps the background task from holding the activity alive.
                // The application context is kept for the server exchange that follows.
                GetAccessTokenGooglePlusTask task = new GetAccessTokenGooglePlusTask(new WeakReference<Activity>(activity), ctx, accountName, SCOPE);
                task.execute();
                return true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onAuthenError(ZaloOAuthResultCode.CANCELLED.id, "");
            } else {
                listener.onAuthenError(ZaloOAuthResultCode.GOOGLE_LOGIN_FAILED.id,
                    "Không thể đăng nhập Google.");
            }
        }

        return false;
    }

    /**
     * Handles the app's reply on request code 64725. It first clears the pending flag and the
     * receiver. An error extra of 0 (including a missing extra) means success, 4 means retry if
     * the login broadcast arrived, and anything else is mapped to an SDK code and reported.
     */
    void receiveOAuthData(Activity activity, Intent data) {
        isGetZaloOAuth = false;
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception ex) {
            
        }
        // While bIsZaloOutOfDate is set, app results are ignored. A new app login clears it.
        if (!bIsZaloOutOfDate) {
            mStorage.setAccessToken(""); // Xoa trang thai thong tin access token lien quan den facebook
            if (data != null) {
                // A reply without an error extra defaults to 0 and is treated as success.
                int error = data.getIntExtra(
                        "error", 0);
                if (error == 0) {
                    long id = data
                            .getLongExtra("uid", 0);
                    String oauth = data
                            .getStringExtra("code");

                    // The code and id are saved before the optional profile parse, so a malformed
                    // data extra still leaves a usable session.
                    mStorage.setOAuthCode(ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO.toString(), oauth);
                    mStorage.setZaloId(id);

                    // The nested data.data JSON is optional. Any failure to read display_name only
                    // logs, and the listener still receives success.
                    try {
                        //Parse data to JSONObject
                        String jsData = data.getStringExtra("data");
                        JSONObject exData = new JSONObject(jsData).getJSONObject("data");
                        //Get data
                        String displayname = exData.getString("display_name");
                        // optInt yields 0 when zprotect is absent, so storage records the account
                        // as not protected.
                        int zprotect = exData.optInt("zprotect");
                        //set zprotect = true/false
                        mStorage.setIsProtected(zprotect);
                        mStorage.setZaloDisplayName(displayname);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    listener.onGetOAuthComplete(
                            new OauthResponse(id, oauth, ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO));
                } else if (error == 4){
                    // retry once Zalo has broadcast a successful login
                    if (bIsZaloLoginSuccessful) {
                        // The retry passes LoginVia.APP with the same listener. When no success
                        // broadcast was received, this result produces no callback at all.
                        authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
                    }
                } else {
                    // findById translates the app's error number into the SDK's own result code.
                    int e = ZaloOAuthResultCode.findById(error);

                    // The fixed message is used unless the data extra holds a non-empty errorMsg.
                    // A parse failure keeps the default and only logs.
                    String errorMsg = "Không thể đăng nhập Zalo.";
                    try {
                        String jsData = data.getStringExtra("data");
                        String msg = new JSONObject(jsData).getString("errorMsg");
                        if (msg != null && msg.length() > 0) {
                            errorMsg = msg;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    listener.onAuthenError(e, errorMsg);
                }
            } else {
                listener.onAuthenError(ZaloOAuthResultCode.NO_RESULT_DATA.id, "");
            }
        }
    }

    /**
     * Registered in sendOAuthRequest and unregistered when the result arrives or the launch fails.
     * It reacts only to the login-success action, and a missing extra counts as false.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP".equals(action)) {
                bIsZaloLoginSuccessful = intent.getBooleanExtra("loginSuccessful", false);
            }
        }
    };

    /**
     * Outcome of the web dialog. 0 stores the session and reports success. 203 switches to an
     * app-only login, so a missing app ends in onZaloNotInstalled rather than another web dialog.
     * Other codes are mapped and reported with a fixed message.
     */
    @Override
    public void onWebLoginResult(Activity activity, int error, long uid, String oauth, String phone, String name) {
        if (error == 0) {
            // A storage failure is logged and success is still reported, so the listener may hear
            // of a code that was not saved.
            try {
                mStorage.setOAuthCode(ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO.toString(), oauth);
                mStorage.setAccessToken(""); // xoa old access token
                mStorage.setZaloId(uid);
                mStorage.setZaloDisplayName(name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            listener.onGetOAuthComplete(new OauthResponse(uid, oauth, ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO));
        } else if (error == 203){
            sendOAuthRequest(activity, ZaloOAuth.LoginVia.APP);
        } else {
            int e = ZaloOAuthResultCode.findById(error);
            listener.onAuthenError(e, "Không thể đăng nhập Zalo.");
        }
    }

    /**
     * Posts the logout to the server in the background. The reply is parsed and discarded, and no
     * caller is told the outcome.
     */
    private class UnauthenticateTask extends AsyncTask<Void, Void, String> {
        /**
         * Filled by unauthenticate before execute, because storage is emptied right after the task
         * starts.
         */
        String oauthCode;

        @Override
        protected String doInBackground(Void... arg0) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, "https://oauth.zaloapp.com/v2/zalo/oauth_logout");
            request.addParams("appId", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("oauthCode", oauthCode);
            request.addParams("frm", "sdk");

            //Parameter for data field
            JSONObject dataJsonObject = new JSONObject();
            // The data parameter is a small JSON object naming the platform and SDK version. A
            // JSONException here only logs, and the empty or partial object is sent anyway.
            try {
                dataJsonObject.put("pl", "android");
                dataJsonObject.put("sdkv", ZaloOAuth.Instance.getVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addParams("data", dataJsonObject.toString());

            // getText runs on the background thread. Its string goes to onPostExecute on the UI
            // thread.
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The error value is read and dropped. A null or malformed reply throws, and the
                // exception is swallowed.
                new JSONObject(result).getInt("error");
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Replaces the main listener without the null check that the entry methods perform.
     */
    void setOAuthCompleteListener(OAuthCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the package is installed with versionCode at or above the given
     * minimum. With a minimum of 90, an installed 85 triggers onZaloOutOfDate and returns false,
     * while 90 returns true. A missing package is handled the same way as an old one.
     */
    private boolean checkZaloVersionSupport(Context ctx, int versionCode) {
        boolean result = false;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    "com.ralravel.zalo", 0);

            if (packageInfo.versionCode < versionCode) {
                isGetZaloOAuth = false;
                bIsZaloOutOfDate = true;
                listener.onZaloOutOfDate(ctx);
            }
            else {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isGetZaloOAuth = false;
            bIsZaloOutOfDate = true;
            listener.onZaloOutOfDate(ctx);
        }
        return result;
    }

    void requestPermissions(Activity activity,
                            Enum<ZaloOAuth.Permissions> permission,
                            OAuthCompleteListener listener) {
        // The listener is set before the version check, so an old or missing app is reported to
        // it even after a finished login has cleared the previous one.
        if (listener == null) {
            throw new IllegalArgumentException(
                    "OAuthCompleteListener must be set.");
        }
        this.listener = listener;
        // When this check fails, checkZaloVersionSupport has already reported to the listener set
        // above and no intent is sent.
        if (checkZaloVersionSupport(activity, 90)) {
            Context ctx = activity.getApplicationContext();

            // Explicit intent to the app's permission action, targeting the same package as the
            // login intent.
            Intent i = new Intent("com.ralravel.zalo.intent.action.THIRD_PARTY_REQ_PERM");
            i.setPackage("com.ralravel.zalo");

            // The app id is sent as a string. The OAuth code, the caller's package name, its
            // signing hash, the SDK version and the permission name go with it.
            i.putExtra("app_id", "" + ZaloOAuth.Instance.getAppID());
            i.putExtra("oauth", ZaloOAuth.Instance.getOAuthCode());
            i.putExtra("pkg_name", AppInfo.getPackageName(ctx));
            i.putExtra("sign_key", AppInfo.getApplicationHashKey(ctx));
            i.putExtra("sdk_version", ZaloOAuth.Instance.getVersion());
            i.putExtra("permission", permission.toString());

            // Request code 64726 routes the reply to receivePermissionData via onActivityResult.
            activity.startActivityForResult(i, 64726);
        }
    }

    /**
     * Reports the permission outcome through onGetPermissionData. No data gives NO_RESULT_DATA,
     * and a missing error extra defaults to 0 before being mapped by findById.
     */
    void receivePermissionData(Activity activity, Intent data) {
        if (data != null) {
            int error = data.getIntExtra(
                    "error", 0);
            int e = ZaloOAuthResultCode.findById(error);
            listener.onGetPermissionData(e);
        } else {
            listener.onGetPermissionData(ZaloOAuthResultCode.NO_RESULT_DATA.id);
        }
    }

    // --------------------------------------------------------------------------------------------
    // OAuth Validator
    // --------------------------------------------------------------------------------------------
    private class ValidateOAuthCodeTask extends AsyncTask<Void, Void, String> {
        /**
         * Target of the result. The constructor rejects null, and isAuthenticate only builds this
         * task when a callback exists.
         */
        ZaloOAuth.ValidateOAuthCodeCallback callback;

        ValidateOAuthCodeTask(ZaloOAuth.ValidateOAuthCodeCallback callback) {
            if (callback == null) {
                throw new IllegalArgumentException("callback can't be null");
            }
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, "https://oauth.zaloapp.com/v2/mobile/validate_oauth_code");
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            // The code is read from storage when the task runs, not when it is built, so a logout
            // in between sends the cleared value.
            request.addParams("code", mStorage.getOAuthCode());
            request.addParams("version", ZaloOAuth.Instance.getVersion());
            request.addParams("frm", "sdk");
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // On error 0, the guest-certificate and protection flags are stored and the stored
                // code is echoed back with the server's uid. Other server error codes reach the
                // callback unmapped, with uid -1.
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                if (errorCode == 0) {
                    JSONObject data = object.getJSONObject("data");
                    long id = data.getLong("uid");
                    int zcert = data.optInt("zcert");
                    int zprotect = data.optInt("zprotect");
                    //set zprotect = true/false
                    mStorage.setIsGuestCertificated(zcert);
                    mStorage.setIsProtected(zprotect);

                    String oauth = mStorage.getOAuthCode();
                    callback.onValidateComplete(true, 0, id, oauth);
                } else {
                    callback.onValidateComplete(false, errorCode, -1l, null);
                }
            } catch (Exception ex) {
                // Any failure to parse the reply also runs unauthenticate, so a request that
                // returns no readable JSON clears the local session before UNEXPECTED_ERROR is
                // reported.
                unauthenticate();
                callback.onValidateComplete(false, ZaloOAuthResultCode.UNEXPECTED_ERROR.id, -1l, null);
            }
        }

    }

    // --------------------------------------------------------------------------------------------
    // Login with GOOGLE Account
    // --------------------------------------------------------------------------------------------

    void authenticateWithGooglePlus(Activity activity, OAuthCompleteListener listener) {
        // Google login. Offline reports an error at once. Several accounts open the chooser, whose
        // result returns through onActivityResult on request code 64727. Exactly one account
        // fetches its token directly. With no account, neither branch runs and the listener hears
        // nothing.
        if (listener == null) {
            throw new IllegalArgumentException("OAuthCompleteListener must be set.");
        }
        this.listener = listener;
        Context ctx = activity.getApplicationContext();
        if (!Utils.isOnline(ctx)) {
            listener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            try {
                Account[] accounts =
                    AccountManager.get(ctx).getAccountsByType("com.google");

                // More than one Google account: the user picks one in AccountChooser, and the
                // token fetch starts from onActivityResult.
                if (accounts.length > 1) {
                    Intent intent = AccountChooser.newChooseAccountIntent(
                        null,
                        null,
                        new String[]{"com.google"},
                        true,
                        null,
                        null,
                        null,
                        null,
                        ctx);
                    activity.startActivityForResult(intent, 64727);
                } else if (accounts.length == 1) {
                    // A single account skips the chooser and uses the same scope and token task as
                    // the chooser path.
                    String accountName = accounts[0].name;
                    String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

                    GetAccessTokenGooglePlusTask task = new GetAccessTokenGooglePlusTask(new WeakReference<Activity>(activity), ctx, accountName, SCOPE);
                    task.execute();
                }
            } catch (Exception ex) {
                // If the account lookup throws, the chooser is shown instead, so the user can
                // still pick an account.
                Intent intent = AccountChooser.newChooseAccountIntent(
                    null,
                    null,
                    new String[]{"com.google"},
                    true,
                    null,
                    null,
                    null,
                    null,
                    activity);
                activity.startActivityForResult(intent, 64727);
            }
        }
    }

    // Get Token Google plus
    private class GetAccessTokenGooglePlusTask extends
            AsyncTask<Void, Void, String> {

        /**
         * Account name used for the token. When it is null the fetch is skipped and the task ends
         * with no token.
         */
        private String name;
        private WeakReference<Activity> weakActivity;
        private String scope;
        private Context ctx;

        public GetAccessTokenGooglePlusTask(WeakReference<Activity> weakActivity,
                     Context ctx, String name, String scope) {
            this.name = name;
            this.weakActivity = weakActivity;
            this.scope = scope;
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with onFinishLoading in onPostExecute, which runs whether or not a token was
            // obtained.
            if (listener != null)
                listener.onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The token stays null on every failure path. A null result makes onPostExecute stop
            // after onFinishLoading, with no error callback.
            String token = null;
            if (name != null) {
                // If the activity is gone, no token is requested, since GoogleAuthUtil needs a
                // live context here and the recovery UI below needs an activity.
                final Activity act = weakActivity.get();
                if (act != null) {
                    try {
                        token = GoogleAuthUtil.getToken(act, name, scope);
                    } catch (final GooglePlayServicesAvailabilityException e) {
                        // doInBackground runs off the UI thread, so the Play Services error dialog
                        // is posted to it. The dialog uses request code 64727, so its outcome
                        // comes back through the Google branch of onActivityResult.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity is fetched again because it may have been destroyed
                                // between the failure and this runnable.
                                Activity act = weakActivity.get();
                                if (act != null) {
                                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(e
                                                    .getConnectionStatusCode(), act,
                                            64727);
                                    dialog.show();
                                }
                            }
                        });
                    } catch (final UserRecoverableAuthException e) {
                        // The user must grant consent first. The exception's intent is launched
                        // with request code 64727, so that branch runs again once the user
                        // answers.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity act = weakActivity.get();
                                if (act != null) {
                                    act.startActivityForResult(e.getIntent(),
                                            64727);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Network, auth and runtime failures only log, leaving the token null.
                        e.printStackTrace();
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            return token;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (listener != null)
                    listener.onFinishLoading();
            } catch (Exception ex) {
                
            }
            // A token is exchanged for a session code by AuthenticateWithGooglePlusTask, which
            // uses the application context kept by the constructor.
            if (result != null) {
                try {
                    AuthenticateWithGooglePlusTask task = new AuthenticateWithGooglePlusTask(ctx, result);
                    task.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Reached only if building or starting the exchange task throws. The failure
                    // is then reported as UNEXPECTED_ERROR.
                    listener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Có lỗi xảy ra. Xin vui lòng thử lại.");
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // Login with FACEBOOK Account
    // --------------------------------------------------------------------------------------------

    void authenticateWithFacebook(Activity context, OAuthCompleteListener listener) {
        // Facebook login. It stops with an error when offline or when no Facebook app id was
        // configured. Otherwise it authorizes through mFacebook and exchanges the resulting access
        // token at the server.
        if (listener == null) {
            throw new IllegalArgumentException("OAuthCompleteListener must be set.");
        }

        this.listener = listener;

        final Context ctx = context.getApplicationContext();

        if (!Utils.isOnline(ctx)) {
            listener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            // The Facebook app id must come from the manifest meta-data named in the message.
            // Without it the flow ends before any Facebook object is created.
            if (ZaloSDKApplication.facebookAppID == null || ZaloSDKApplication.facebookAppID.length() == 0) {
                listener.onAuthenError(ZaloOAuthResultCode.FACEBOOK_LOGIN_FAILED.id, "Không tìm thấy meta-data com.facebook.sdk.ApplicationId");
                return;
            }

            // Built once and restored from SessionStore so a saved session can be reused. Later
            // calls keep this instance even if facebookAppID changes.
            if (mFacebook == null) {
                mFacebook = new Facebook(ZaloSDKApplication.facebookAppID);
                SessionStore.restore(mFacebook, mContext);
            }

            // Request code 32665 must match onActivityResult so the Facebook result is forwarded
            // to authorizeCallback. Public profile, email and friends permissions are requested.
            mFacebook.authorize(new WeakReference<Activity>(context), new String[]{"public_profile", "email", "user_friends"},
                    32665, new Facebook.DialogListener() {
                        @Override
                        public void onFacebookError(FacebookError error) {
                            SessionEvents.onLoginError(error.getMessage());
                            // Inside these callbacks, listener is this method's parameter, not the
                            // field. Errors therefore reach the caller of this call even if the
                            // field has since changed.
                            listener.onAuthenError(ZaloOAuthResultCode.FACEBOOK_LOGIN_FAILED.id, "Không thể đăng nhập Facebook.");
                        }

                        @Override
                        public void onError(DialogError error) {
                            SessionEvents.onLoginError(error.getMessage());
                            listener.onAuthenError(ZaloOAuthResultCode.FACEBOOK_LOGIN_FAILED.id, "Không thể đăng nhập Facebook.");
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            SessionEvents.onLoginSuccess();

                            // The access token is read from mFacebook after authorization
                            // completes. The task reports to the listener field, not the captured
                            // parameter.
                            AuthenticateWithFacebookTask task = new AuthenticateWithFacebookTask(ctx, mFacebook.getAccessToken());
                            task.execute();
                        }

                        @Override
                        public void onCancel() {
                            SessionEvents.onLoginError("Action Canceled");
                            // A cancel is reported with CANCELLED and an empty message, the same
                            // way the Google chooser cancel is reported.
                            listener.onAuthenError(ZaloOAuthResultCode.CANCELLED.id, "");
                        }
                    });
        }
    }

    // --------------------------------------------------------------------------------------------
    // Login with Zing ME
    // --------------------------------------------------------------------------------------------
    void authenticateWithZingMe(Context context,
                                String username,
                                String password,
                                OAuthCompleteListener listener) {
        // Login with the username and password passed in. After the online check, they are posted
        // by AuthenticateWithZingMeTask under the keys "u" and "p".
        if (listener == null) {
            throw new IllegalArgumentException("OAuthCompleteListener must be set.");
        }

        this.listener = listener;

        Context ctx = context.getApplicationContext();
        if (!Utils.isOnline(ctx)) {
            listener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            AuthenticateWithZingMeTask task = new AuthenticateWithZingMeTask(ctx, username, password);
            task.execute();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Login with GUEST (Create ZALO ID with default info of device)
    // --------------------------------------------------------------------------------------------
    void authenticateWithGuest(Context context, OAuthCompleteListener listener) {
        // Guest login sends the stored guest id. On success, AuthenticateTask stores the zgId the
        // server returns in its place.
        if (listener == null) {
            throw new IllegalArgumentException("OAuthCompleteListener must be set.");
        }

        this.listener = listener;

        Context ctx = context.getApplicationContext();
        if (!Utils.isOnline(ctx)) {
            listener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            String deviceId = mStorage.getGuestDeviceId();
            AuthenticateWithGuestTask task = new AuthenticateWithGuestTask(ctx, deviceId);
            task.execute();
        }
    }

    /**
     * Shared shape of the server logins. doInBackground adds the common parameters, then the
     * subclass URL and extra parameters. onPostExecute parses the common reply, stores the session
     * under the task's channel, lets customizeResponse add extras and reports once.
     */
    private abstract class AuthenticateTask extends AsyncTask<Void, Void, String> {
        protected Context context;
        protected ZaloOAuth.ZALO_LOGIN_CHANNEL channel;

        protected AuthenticateTask(Context context, ZaloOAuth.ZALO_LOGIN_CHANNEL channel) {
            this.context = context;
            this.channel = channel;
        }

        @Override
        protected void onPreExecute() {
            // onStartLoading here and onFinishLoading in onPostExecute bracket the request. Both
            // are skipped when the listener field is null.
            if (listener != null) listener.onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            // authenticateUrl and customizeParam are called on the background thread, so subclass
            // overrides must not touch UI.
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, authenticateUrl());
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("version", ZaloOAuth.Instance.getVersion());
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("frm", "sdk");

            // Subclass parameters are added after the common ones, so a subclass can add fields
            // such as the access token or credentials.
            customizeParam(request);

            return request.getText();
        }

        protected abstract String authenticateUrl();

        protected abstract void customizeParam(HttpClientRequest request);

        @Override
        protected void onPostExecute(String result) {
            try {
                if (listener != null) listener.onFinishLoading();
            } catch (Exception ex) {

            }

            try {
                // A null or non-JSON reply throws here and lands in the catch, which reports
                // UNEXPECTED_ERROR.
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                // errorMsg is read with getString, so a reply without it fails as UNEXPECTED_ERROR
                // even when error is 0.
                String errorMsg = object.getString("errorMsg");
                if (errorCode == 0) {
                    // zgId and zcert are read from the top level of the reply, while code, uid,
                    // display_name and zprotect come from its data object.
                    String zgId = object.optString("zgId");

                    JSONObject data = object.getJSONObject("data");
                    String oauth = data.getString("code");
                    long uid = data.getLong("uid");
                    String name = data.getString("display_name");
                    int zcert = object.optInt("zcert");
                    int zprotect = data.optInt("zprotect");
                    //set zprotect = true/false

                    mStorage.setOAuthCode(channel.toString(), oauth);
                    mStorage.setAccessToken("");
                    mStorage.setZaloId(uid);
                    mStorage.setZaloDisplayName(name);
                    mStorage.setIsProtected(zprotect);

                    // Only the guest task stores the returned zgId and certification flag. Other
                    // channels leave the saved guest id as it was.
                    if (this instanceof AuthenticateWithGuestTask){
                        //set isCertificated = True if login as guest
                        mStorage.setGuestDeviceId(zgId);
                        mStorage.setIsGuestCertificated(zcert);
                    }

                    OauthResponse response = new OauthResponse();
                    response.setuId(uid);
                    response.setOauthCode(oauth);
                    response.setChannel(channel);
                    // Hook for channel-specific fields, applied before the listener sees the
                    // response.
                    customizeResponse(response);
                    listener.onGetOAuthComplete(response);
                } else {
                    int e = ZaloOAuthResultCode.findById(errorCode);
                    listener.onAuthenError(e, errorMsg);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                listener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }

            // Cleared after each reply, success or failure. A following flow must supply a fresh
            // listener through one of the entry methods.
            listener = null;
        }

        /**
         * Default adds nothing. Only the Facebook task overrides it.
         */
        protected void customizeResponse(OauthResponse response) {

        }
    }

    /**
     * Exchanges a Facebook access token for a session code under the FACEBOOK channel.
     */
    private class AuthenticateWithFacebookTask extends AuthenticateTask{

        private String accessToken;

        public AuthenticateWithFacebookTask(Context context, String accessToken) {
            super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.FACEBOOK);
            this.accessToken = accessToken;
        }

        @Override
        protected String authenticateUrl() {
            return "https://oauth.zaloapp.com/v2/mobile/facebook";
        }

        @Override
        protected void customizeParam(HttpClientRequest request) {
            request.addParams("access_token", accessToken);
        }

        @Override
        protected void customizeResponse(OauthResponse response) {
            // The token and expiry are read from mFacebook when the reply arrives, not from the
            // token sent in the request.
            response.setFacebookAccessToken(mFacebook.getAccessToken());
            response.setFacebookExpireTime(mFacebook.getAccessExpires());
        }
    }

    /**
     * Exchanges a Google token for a session code under the GOOGLE channel. It adds only
     * access_token to the common parameters.
     */
    private class AuthenticateWithGooglePlusTask extends AuthenticateTask {
        private String accessToken;

        public AuthenticateWithGooglePlusTask(Context context, String accessToken) {
            super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.GOOGLE);
            this.accessToken = accessToken;
        }

        @Override
        protected String authenticateUrl() {
            return "https://oauth.zaloapp.com/v2/mobile/google";
        }

        @Override
        protected void customizeParam(HttpClientRequest request) {
            request.addParams("access_token", accessToken);
        }
    }

    /**
     * Sends username and password under the ZINGME channel.
     */
    private class AuthenticateWithZingMeTask extends AuthenticateTask {
        private String username;
        private String password;

        AuthenticateWithZingMeTask(Context context, String username, String password) {
            super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.ZINGME);
            this.username = username;
            this.password = password;
        }

        @Override
        protected String authenticateUrl() {
            return "https://oauth.zaloapp.com/v2/mobile/zing";
        }

        @Override
        protected void customizeParam(HttpClientRequest request) {
            request.addParams("u", username);
            request.addParams("p", password);
        }
    }

    /**
     * Guest login under the GUEST channel. The server answers with the zgId that is then kept in
     * storage.
     */
    private class AuthenticateWithGuestTask extends AuthenticateTask {
        private String deviceId;

        public AuthenticateWithGuestTask(Context context, String deviceId) {
            super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST);
            this.deviceId = deviceId;
        }

        @Override
        protected String authenticateUrl() {
            return "https://oauth.zaloapp.com/v2/mobile/guest";
        }

        @Override
        protected void customizeParam(HttpClientRequest request) {
            request.addParams("zgId", deviceId);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Login Form
    // --------------------------------------------------------------------------------------------

    void requestCertificateGuest(Context context,String email, String pass, OAuthCompleteListener listener) {
        // Form flow for certifying a guest. It reports through loginFormlistener, which is not
        // null-checked before the offline callback. It sends the stored guest id together with the
        // email and password.
        loginFormlistener = listener;
        Context ctx = context.getApplicationContext();

        if (!Utils.isOnline(ctx)) {
            loginFormlistener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            String zgId = mStorage.getGuestDeviceId();
            RequestCertificateGuestTask task = new RequestCertificateGuestTask(ctx, email, pass, zgId);

            task.execute();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Account Form
    // --------------------------------------------------------------------------------------------

    void protectAcc(Context context, String cmnd, OAuthCompleteListener listener) {
        // Form flow that sends the current OAuth code with the given cmnd value as govId, and
        // reports through loginFormlistener.
        loginFormlistener = listener;
        Context ctx = context.getApplicationContext();

        if (!Utils.isOnline(ctx)) {
            loginFormlistener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            ProtectAccTask task = new ProtectAccTask(ctx, cmnd);

            task.execute();
        }
    }

    /**
     * Form flow that signs back in as a guest with email and password. On success it replaces the
     * stored session under the GUEST channel.
     */
    void recoveryGuest(Context context, String email, String pass, OAuthCompleteListener listener) {
        loginFormlistener = listener;
        Context ctx = context.getApplicationContext();

        if (!Utils.isOnline(ctx)) {
            loginFormlistener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Mạng không ổn định, vui lòng thử lại sau");
        } else {
            RecoveryGuestTask task = new RecoveryGuestTask(ctx, email, pass);

            task.execute();
        }
    }

    /**
     * Posts the certificate request. Its outcome, success or not, goes to onRequestAccountProtect
     * rather than the login callbacks.
     */
    private class RequestCertificateGuestTask extends AsyncTask<Void, Void, String>{
        private String url = "https://oauth.zaloapp.com/v2/mobile/req-cert-guest";
        private Context context;
        String email;
        String zgId;
        String pass;
        public RequestCertificateGuestTask(Context context, String email, String pass, String zgId) {
            this.context = context;
            this.email = email;
            this.zgId = zgId;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loginFormlistener != null) loginFormlistener.onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);

            // Add params
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("email", email);
            request.addParams("zgId", zgId);
            request.addParams("passwd",pass);

            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            try {
                if (loginFormlistener != null) loginFormlistener.onFinishLoading();
            } catch (Exception ex) {

            }

            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                // errorMsg must be present. Without it the reply is treated as unreadable and
                // reported as UNEXPECTED_ERROR.
                String errorMsg = object.getString("errorMsg");

                // Both zero and non-zero server codes arrive here unmapped. Only unreadable
                // replies use onAuthenError.
                if (loginFormlistener != null) {
                    loginFormlistener.onRequestAccountProtect(errorCode, errorMsg);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (loginFormlistener != null)
                    loginFormlistener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id,
                            "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }

    /**
     * Posts the account-protection request and reports like the certificate task, through
     * onRequestAccountProtect.
     */
    private class ProtectAccTask extends AsyncTask<Void, Void, String> {
        private String url = "https://oauth.zaloapp.com/v2/mobile/protect-account";
        private Context context;
        String cmnd;

        public ProtectAccTask(Context context, String cmnd) {
            this.context = context;
            this.cmnd = cmnd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loginFormlistener != null) loginFormlistener.onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);

            // Add params
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            // The OAuth code is read from ZaloOAuth.Instance when the task runs, so it reflects
            // the session at send time.
            request.addParams("code", ZaloOAuth.Instance.getOAuthCode());
            request.addParams("govId", cmnd);

            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (loginFormlistener != null) loginFormlistener.onFinishLoading();
            } catch (Exception ex) {

            }

            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                String errorMsg = object.getString("errorMsg");

                if (loginFormlistener != null) {
                    // The server's code and message are passed through unmapped. The caller tells
                    // success from failure by the error value.
                    loginFormlistener.onRequestAccountProtect(errorCode, errorMsg);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (loginFormlistener != null)
                    loginFormlistener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id,
                    "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }

    /**
     * Posts the recovery request. On success it stores a full guest session as the guest login
     * does, reporting through loginFormlistener.
     */
    private class RecoveryGuestTask extends  AsyncTask<Void, Void, String> {
        private String url = "https://oauth.zaloapp.com/v2/mobile/recover-guest";
        private Context context;
        String email;
        String pass;

        public RecoveryGuestTask(Context context, String email, String pass) {
            this.context = context;
            this.email = email;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loginFormlistener != null) loginFormlistener.onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);

            // Add params
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("email", email);
            request.addParams("passwd", pass);

            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (loginFormlistener != null) loginFormlistener.onFinishLoading();
            } catch (Exception ex) {

            }

            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                String errorMsg = object.getString("errorMsg");

                // On error 0 the same fields as AuthenticateTask are stored, including the
                // returned zgId and certification flag, but under the fixed GUEST channel.
                if (errorCode == 0){
                    String zgId = object.optString("zgId");

                    JSONObject data = object.getJSONObject("data");
                    String oauth = data.getString("code");
                    long uid = data.getLong("uid");
                    String name = data.getString("display_name");
                    int zcert = object.optInt("zcert");
                    int zprotect = data.optInt("zprotect");
                    //set zprotect = true/false

                    mStorage.setOAuthCode(ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST.toString(), oauth);
                    mStorage.setAccessToken("");
                    mStorage.setZaloId(uid);
                    mStorage.setZaloDisplayName(name);
                    mStorage.setIsProtected(zprotect);
                    mStorage.setGuestDeviceId(zgId);
                    //set isCertificated = True if login as guest
                    mStorage.setIsGuestCertificated(zcert);


                    // Success goes to loginFormlistener. The main listener is neither called nor
                    // cleared by this flow.
                    loginFormlistener.onGetOAuthComplete(new OauthResponse(uid, oauth, ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST));
                } else {
                    // The server's error code is passed as is, without the findById mapping that
                    // AuthenticateTask applies.
                    loginFormlistener.onAuthenError(errorCode, errorMsg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Unreadable replies, or failures while storing, report UNEXPECTED_ERROR when a
                // form listener is set.
                if (loginFormlistener != null) loginFormlistener.onAuthenError(ZaloOAuthResultCode.UNEXPECTED_ERROR.id, "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }
}
