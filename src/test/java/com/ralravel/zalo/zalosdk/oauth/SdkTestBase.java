/*
 * Base for Robolectric tests of the OAuth SDK. Before each test it starts a new OAuthServerStub on
 * a local port, points the SDK at it via the "zalosdk.server" property, and builds an Activity;
 * after each test it stops that server. A test calls the shared ZaloOAuth.Instance, runs idle() to
 * deliver what was posted to the main looper, then checks the Recorder.
 */
package com.ralravel.zalo.zalosdk.oauth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ralravel.zalo.stubs.OAuthServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Runs each test against a fresh OAuth server stand-in, with the app's Activity and listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    final ZaloOAuth sdk = ZaloOAuth.Instance;
    final Recorder listener = new Recorder();
    OAuthServerStub server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new OAuthServerStub();
        // Port 0 gives each test's server a different port, so the origin must be set again before
        // every test.
        System.setProperty("zalosdk.server", server.origin());
        // Work handed to AsyncTask's executor now runs at once on the calling thread instead of a
        // background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the Activity through create, start and resume, so it is live before a test
        // uses it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's listener: what it received, in order. */
    static class Recorder extends OAuthCompleteListener {
        final List<String> events = new ArrayList<>();
        OauthResponse response;

        @Override
        public void onGetOAuthComplete(OauthResponse response) {
            this.response = response;
            events.add("complete " + response.getChannel());
        }

        @Override
        public void onAuthenError(int errorCode, String message) {
            events.add("error " + errorCode + " " + message);
        }

        @Override
        public void onZaloNotInstalled(Context context) {
            events.add("not installed");
        }

        @Override
        public void onZaloOutOfDate(Context context) {
            events.add("out of date");
        }

        @Override
        public void onGetPermissionData(int errorCode) {
            events.add("permission " + errorCode);
        }

        @Override
        public void onRequestAccountProtect(int errorCode, String errorMsg) {
            // Only the code is kept, so tests compare strings such as "protect 0".
            events.add("protect " + errorCode);
        }
    }
}
