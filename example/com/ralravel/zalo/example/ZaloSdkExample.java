/*
 * Runs one SDK session from end to end inside Robolectric. It makes a guest login, then a login
 * with a user name and password, then checks the stored code and logs out. After each call it
 * drains the main looper so that the reply arrives before the next call, and it prints what the
 * listener or callback received.
 */
package com.ralravel.zalo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralravel.zalo.stubs.OAuthServerStub;
import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host app's part, under Robolectric: logs in as a guest and with Zing Me against the OAuth
 * server's stand-in, checks the stored code, logs out, and prints what the SDK reported.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaloSdkExample {

    @Test
    public void run() throws Exception {
        OAuthServerStub server = new OAuthServerStub();
        // HttpClientRequest replaces the scheme and host of every SDK URL with this origin, so
        // requests reach the local server. It must be set before the first login.
        System.setProperty("zalosdk.server", server.origin());
        // AsyncTask work now runs at once on the calling thread, but its onPostExecute is still
        // posted to the main looper, which is why idle() follows each SDK call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        ZaloSDKApplication app = (ZaloSDKApplication) RuntimeEnvironment.getApplication();
        ZaloOAuth sdk = ZaloOAuth.Instance;
        System.out.println("started " + app.getClass().getSimpleName() + ", appID " + sdk.getAppID());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OAuthCompleteListener listener = new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                System.out.println("login " + response.getChannel() + ": uid " + response.getuId()
                        + ", code " + response.getOauthCode());
            }

            @Override
            public void onAuthenError(int errorCode, String message) {
                System.out.println("login error " + errorCode + ": " + message);
            }
        };

        sdk.authenticateWithGuest(activity, listener);
        idle();
        // The credentials come from the system properties example.user and example.password when
        // set, and from built-in defaults otherwise.
        sdk.authenticateWithZingMe(activity, System.getProperty("example.user", "an"),
                System.getProperty("example.password", "secret"), listener);
        idle();
        sdk.isAuthenticate((validated, errorCode, userId, oauthCode) -> System.out.println(
                "validated " + validated + ", error " + errorCode + ", uid " + userId));
        idle();
        sdk.unauthenticate();
        idle();
        System.out.println("logged out, stored code: \"" + sdk.getOAuthCode() + "\"");
        server.stop();
    }

    /**
     * Robolectric's paused main looper runs nothing posted to it until idled; this runs every task
     * that is due, so pending results reach the listener.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
