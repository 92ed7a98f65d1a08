/*
 * Drives each SDK call that reaches the OAuth server against the per-test OAuthServerStub. Each
 * test checks the Recorder's events, the code the SDK keeps in getOAuthCode(), and whether the
 * server still holds that code as a live session. Where a test makes several calls, later ones
 * rely on server state left by earlier ones, such as an account made at first login or protection
 * set by protectAcc.
 */
package com.ralravel.zalo.zalosdk.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralravel.zalo.devicetrackingsdk.model.TrackingStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The jobs that talk to the OAuth server, through its stand-in. */
public class ServerJobsTest extends SdkTestBase {

    /**
     * What the listener records for a network failure: code -1000 and its message; the offline
     * test also compares the toast with the message part alone.
     */
    private static final String OFFLINE = "error -1000 Mạng không ổn định, vui lòng thử lại sau";

    private final List<String> validations = new ArrayList<>();
    /**
     * Records each result as "validated errorCode userId oauthCode", e.g. "false -1019 -1 null"
     * when no code is stored.
     */
    private final ZaloOAuth.ValidateOAuthCodeCallback callback = (validated, errorCode, userId, oauthCode) ->
            validations.add(validated + " " + errorCode + " " + userId + " " + oauthCode);

    private OauthResponse loginWithZingMe(String username, String password) {
        sdk.authenticateWithZingMe(activity, username, password, listener);
        idle();
        return listener.response;
    }

    private Dialog submitWebForm(String phone, String password) {
        sdk.authenticate(activity, ZaloOAuth.LoginVia.WEB, listener);
        Dialog form = ShadowDialog.getLatestDialog();
        // Assumes the form's content holds one ViewGroup whose first three children are the phone
        // field, the password field and the submit button, in that order.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(phone);
        ((EditText) fields.getChildAt(1)).setText(password);
        fields.getChildAt(2).performClick();
        idle();
        return form;
    }

    @Test
    public void startReadsTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZaloSDKApplication);
        assertEquals(1234567L, sdk.getAppID());
        assertEquals("7654321", ZaloSDKApplication.facebookAppID);
    }

    @Test
    public void guestLoginStoresTheCodeAndKeepsTheGuest() {
        sdk.authenticateWithGuest(activity, listener);
        idle();
        OauthResponse first = listener.response;
        assertEquals(ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST, first.getChannel());
        assertEquals(first.getOauthCode(), sdk.getOAuthCode());
        String guestId = new TrackingStorage(activity).getGuestDeviceId();
        assertFalse(guestId.isEmpty());

        // The server finds a guest by "guest:" plus zgId, so getting the same uid with a fresh
        // code shows the SDK sent the stored guest id back.
        sdk.authenticateWithGuest(activity, listener);
        idle();
        assertEquals(first.getuId(), listener.response.getuId());
        assertNotEquals(first.getOauthCode(), sdk.getOAuthCode());
        assertEquals(guestId, new TrackingStorage(activity).getGuestDeviceId());
    }

    @Test
    public void zingMeLogin() {
        OauthResponse response = loginWithZingMe("an", "secret");
        assertEquals(ZaloOAuth.ZALO_LOGIN_CHANNEL.ZINGME, response.getChannel());
        assertEquals(response.getOauthCode(), sdk.getOAuthCode());
        // On a fresh server the first login with a user name creates the account with that
        // password, so "an"/"secret" succeeds.
        assertTrue(server.knows(response.getOauthCode()));
    }

    @Test
    public void webFormLogin() {
        Dialog form = submitWebForm("0901234567", "secret");
        assertFalse(form.isShowing());
        assertEquals(ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO, listener.response.getChannel());
        assertEquals(listener.response.getOauthCode(), sdk.getOAuthCode());
        assertTrue(server.knows(sdk.getOAuthCode()));
    }

    @Test
    public void validateAfterLogin() {
        OauthResponse response = loginWithZingMe("an", "secret");
        // The result reaches the callback only after idle(), carrying the uid and code of the
        // login above.
        assertTrue(sdk.isAuthenticate(callback));
        idle();
        assertEquals(List.of("true 0 " + response.getuId() + " " + response.getOauthCode()), validations);
    }

    @Test
    public void logoutForgetsTheCode() {
        String code = loginWithZingMe("an", "secret").getOauthCode();
        sdk.unauthenticate();
        // The server drops the code only when the logout request runs, hence idle() before asking
        // it.
        idle();
        assertEquals("", sdk.getOAuthCode());
        assertFalse(server.knows(code));
    }

    @Test
    public void certifiedGuestIsRecovered() {
        sdk.authenticateWithGuest(activity, listener);
        idle();
        OauthResponse guest = listener.response;
        sdk.requestCertificateGuest(activity, "an@example.com", "secret", listener);
        idle();
        // Event 0 is the guest login's "complete GUEST"; certification reports through
        // onRequestAccountProtect, with 0 on success.
        assertEquals("protect 0", listener.events.get(1));

        sdk.recoveryGuest(activity, "an@example.com", "secret", listener);
        idle();
        // The server matches a certified account by email and password and opens a new session, so
        // the uid stays and the code changes.
        assertEquals(guest.getuId(), listener.response.getuId());
        assertNotEquals(guest.getOauthCode(), sdk.getOAuthCode());
        assertEquals(listener.response.getOauthCode(), sdk.getOAuthCode());
    }

    @Test
    public void protectAccount() {
        loginWithZingMe("an", "secret");
        sdk.protectAcc(activity, "012345678", listener);
        idle();
        assertEquals(List.of("complete ZINGME", "protect 0"), listener.events);
    }

    @Test
    public void offlineReportsNoNetworkAndSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        sdk.authenticateWithZingMe(activity, "an", "secret", listener);
        sdk.authenticateWithGuest(activity, listener);
        sdk.requestCertificateGuest(activity, "an@example.com", "secret", listener);
        sdk.protectAcc(activity, "012345678", listener);
        sdk.recoveryGuest(activity, "an@example.com", "secret", listener);
        sdk.authenticate(activity, ZaloOAuth.LoginVia.WEB, listener);
        // Six calls but five events: the web login adds no event and opens no dialog, and the
        // latest toast shows the message without its code.
        assertEquals(List.of(OFFLINE, OFFLINE, OFFLINE, OFFLINE, OFFLINE), listener.events);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(OFFLINE.substring("error -1000 ".length()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validateErrors() {
        assertFalse(sdk.isAuthenticate(callback));
        // With no stored code the check fails at once, with no request and no idle(): code -1019,
        // uid -1, no code.
        assertEquals(List.of("false -1019 -1 null"), validations);

        new TrackingStorage(activity).setOAuthCode("ZALO", "unknown");
        sdk.isAuthenticate(callback);
        idle();
        assertEquals("false 3 -1 null", validations.get(1));
        // A code the server rejects with error 3 is kept.
        assertEquals("unknown", sdk.getOAuthCode());

        server.stop();
        sdk.isAuthenticate(callback);
        idle();
        assertEquals("false -1000 -1 null", validations.get(2));
        // With the server stopped the request fails as a network error, -1000, and the stored code
        // is cleared.
        assertEquals("", sdk.getOAuthCode());
    }

    @Test
    public void serverErrorsReachTheListener() {
        loginWithZingMe("an", "secret");
        loginWithZingMe("an", "wrong");
        sdk.requestCertificateGuest(activity, "an@example.com", "secret", listener);
        idle();
        sdk.recoveryGuest(activity, "an@example.com", "wrong", listener);
        idle();
        // A wrong ZingMe password arrives as -1000 with the server's message; certifying a guest
        // this fresh server doesn't know gives protect 1; a failed recovery keeps the server's
        // code 2.
        assertEquals(List.of("complete ZINGME", "error -1000 Wrong password", "protect 1",
                "error 2 Wrong email or password"), listener.events);
    }

    @Test
    public void webError203TurnsToTheApp() {
        submitWebForm("0901234567", "secret");
        sdk.protectAcc(activity, "012345678", listener);
        idle();
        submitWebForm("0901234567", "secret");
        // protectAcc marks the account protected on the server, so the second web login gets error
        // 203, and the listener then gets onZaloNotInstalled instead of an error event.
        assertEquals(List.of("complete ZALO", "protect 0", "not installed"), listener.events);
    }
}
