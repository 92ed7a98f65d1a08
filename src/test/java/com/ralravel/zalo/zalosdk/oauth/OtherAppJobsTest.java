/*
 * Tests logins that go through another app by playing that app's side in Robolectric.
 * installMessenger registers a messenger package of a chosen version, started() takes the next
 * activity the SDK launched for a result, and answer() feeds a result back through
 * sdk.onActivityResult and idles the looper. Each test checks the request code and extras sent,
 * the sequence of listener events, and the stored code or channel of completed logins.
 */
package com.ralravel.zalo.zalosdk.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ralravel.zalo.devicetrackingsdk.model.TrackingStorage;
import com.ralravel.zalo.stubs.ShadowGoogleAuthUtil;
import com.ralravel.zalo.zalosdk.facebook.Facebook;
import com.ralravel.zalo.zalosdk.facebook.SessionStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The jobs that go through another app: the messenger app, Google accounts and Facebook. */
public class OtherAppJobsTest extends SdkTestBase {

    /**
     * Auth-token type under which addGoogleAccount stores tokens for the test accounts.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

    private void installMessenger(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ralravel.zalo";
        // The version code decides outcomes: 100 passes every check, while 89 makes
        // requestPermissions report out of date.
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private IntentForResult started() {
        // Returns null when nothing has been started since the last call, which the tests use to
        // show that no request went out.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Account addGoogleAccount(String name, String token) {
        Account account = new Account(name, "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        // A null token leaves the account without one, which the chooser test uses to force the
        // consent step.
        if (token != null) {
            AccountManager.get(activity).setAuthToken(account, SCOPE, token);
        }
        return account;
    }

    private void answer(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
        idle();
    }

    @Test
    public void loginThroughTheMessengerApp() {
        installMessenger(100);
        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
        IntentForResult request = started();
        // Every messenger login here uses this request code, and the UID extra carries 1234567,
        // the same value the permission request sends as app_id.
        assertEquals(64725, request.requestCode);
        assertEquals(1234567L, request.intent.getLongExtra("android.intent.extra.UID", 0));

        // A successful answer carries uid and code as extras, while the data extra holds JSON with
        // display_name and zprotect.
        answer(64725, Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "app-code")
                .putExtra("data", "{\"data\":{\"display_name\":\"An\",\"zprotect\":1}}"));
        assertEquals(List.of("complete ZALO"), listener.events);
        assertEquals(42L, listener.response.getuId());
        assertEquals("app-code", sdk.getOAuthCode());
    }

    @Test
    public void messengerAppMissingOrFailing() {
        // With no messenger app installed, APP reports not installed, while APP_OR_WEB opens the
        // web login form instead.
        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP_OR_WEB, listener);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZaloWebLoginGateway);

        installMessenger(100);
        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
        // An error answer is reported with its code and the errorMsg taken from the data JSON.
        answer(64725, Activity.RESULT_OK, new Intent().putExtra("error", -1114)
                .putExtra("data", "{\"errorMsg\":\"Denied\"}"));
        // A cancelled result with no data is expected as -1111 with an empty message.
        answer(64725, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("not installed", "error -1114 Denied", "error -1111 "), listener.events);
    }

    @Test
    public void error4RetriesOnceTheAppSaidLoginSuccessful() {
        installMessenger(100);
        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
        started();
        // Without the login-successful broadcast, error 4 starts no new request.
        answer(64725, Activity.RESULT_OK, new Intent().putExtra("error", 4));
        assertNull(started());

        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
        started();
        // This broadcast marks the messenger login as successful, after which error 4 is expected
        // to start the same request again.
        activity.sendBroadcast(new Intent("com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP")
                .putExtra("loginSuccessful", true));
        idle();
        answer(64725, Activity.RESULT_OK, new Intent().putExtra("error", 4));
        assertEquals(64725, started().requestCode);
    }

    @Test
    public void permissionRequest() {
        installMessenger(90);
        // Seeds a stored code, which the permission request must send as the oauth extra.
        new TrackingStorage(activity).setOAuthCode("ZALO", "app-code");
        sdk.requestPermissions(activity, ZaloOAuth.Permissions.ACCESS_FRIEND_LIST, listener);
        IntentForResult request = started();
        assertEquals(64726, request.requestCode);
        assertEquals("1234567", request.intent.getStringExtra("app_id"));
        assertEquals("app-code", request.intent.getStringExtra("oauth"));
        assertEquals("ACCESS_FRIEND_LIST", request.intent.getStringExtra("permission"));

        // A permission answer is expected as a permission event carrying only the error code.
        answer(64726, Activity.RESULT_OK, new Intent().putExtra("error", -1114));
        assertEquals(List.of("permission -1114"), listener.events);
    }

    @Test
    public void permissionNeedsMessengerVersion90() {
        // A finished guest login has cleared the listener; the one passed in gets the report.
        sdk.authenticateWithGuest(activity, listener);
        idle();
        sdk.requestPermissions(activity, ZaloOAuth.Permissions.ACCESS_FRIEND_LIST, listener);
        // Version 89 is below what requestPermissions accepts, so it is reported out of date just
        // like a missing app.
        installMessenger(89);
        sdk.requestPermissions(activity, ZaloOAuth.Permissions.ACCESS_FRIEND_LIST, listener);
        assertNull(started());

        // Once the app is updated, its login result is read again.
        installMessenger(100);
        sdk.authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
        answer(64725, Activity.RESULT_OK, new Intent().putExtra("uid", 42L).putExtra("code", "app-code"));
        assertEquals(List.of("complete GUEST", "out of date", "out of date", "complete ZALO"), listener.events);
    }

    @Test
    public void googleLoginWithOneAccount() {
        // With one account that already holds a token, the login is expected to complete after
        // idling, with no result fed back.
        addGoogleAccount("an@gmail.com", "google-token");
        sdk.authenticateWithGooglePlus(activity, listener);
        idle();
        assertEquals(ZaloOAuth.ZALO_LOGIN_CHANNEL.GOOGLE, listener.response.getChannel());
        assertTrue(server.knows(sdk.getOAuthCode()));
    }

    @Test
    public void googleChooserConsentAndCancel() {
        addGoogleAccount("an@gmail.com", "google-token");
        Account second = addGoogleAccount("binh@gmail.com", null);
        sdk.authenticateWithGooglePlus(activity, listener);
        // Two accounts make the SDK open the account chooser.
        assertEquals(64727, started().requestCode);
        answer(64727, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("error -1114 "), listener.events);

        Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "binh@gmail.com");
        // Choosing the second account, which has no token yet, is expected to start a consent
        // screen under the same request code.
        answer(64727, Activity.RESULT_OK, chosen);
        IntentForResult consent = started();
        assertEquals(64727, consent.requestCode);
        assertEquals(ShadowGoogleAuthUtil.CONSENT_ACTION, consent.intent.getAction());

        AccountManager.get(activity).setAuthToken(second, SCOPE, "second-token");
        // Once a token exists, answering the consent request with the same account completes the
        // login.
        answer(64727, Activity.RESULT_OK, chosen);
        assertEquals(ZaloOAuth.ZALO_LOGIN_CHANNEL.GOOGLE, listener.response.getChannel());
    }

    @Test
    public void facebookLoginThenLogoutClearsTheSession() {
        // Registering ProxyAuth lets resolveActivity in Facebook.authorize succeed, so the intent
        // is started.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        sdk.authenticateWithFacebook(activity, listener);
        IntentForResult request = started();
        assertEquals(32665, request.requestCode);
        assertEquals("7654321", request.intent.getStringExtra("client_id"));

        long now = System.currentTimeMillis();
        // expires_in is sent as a String; authorizeCallback parses it, so 3600 seconds becomes at
        // least now plus 3,600,000 ms.
        answer(32665, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("expires_in", "3600"));
        assertEquals(ZaloOAuth.ZALO_LOGIN_CHANNEL.FACEBOOK, listener.response.getChannel());
        assertEquals("fb-token", listener.response.getFacebookAccessToken());
        assertTrue(listener.response.getFacebookExpireTime() >= now + 3600 * 1000);

        sdk.unauthenticate();
        // A fresh session restored from the file shows whether logout wiped the saved token.
        Facebook saved = new Facebook("7654321");
        SessionStore.restore(saved, activity);
        assertNull(saved.getAccessToken());
    }

    @Test
    public void facebookErrors() {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        sdk.authenticateWithFacebook(activity, listener);
        // Cancelling in the Facebook app is expected as -1114 with an empty message.
        answer(32665, Activity.RESULT_CANCELED, null);

        // Clearing the Facebook app id is expected to fail the login with -1105 and a message
        // naming the meta-data key.
        ZaloSDKApplication.facebookAppID = null;
        sdk.authenticateWithFacebook(activity, listener);
        assertEquals(List.of("error -1114 ", "error -1105 Không tìm thấy meta-data com.facebook.sdk.ApplicationId"),
                listener.events);
    }
}
