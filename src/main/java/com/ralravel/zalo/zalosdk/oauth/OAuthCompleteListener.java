package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;

/**
 * Receives the results of the SDK's calls. An app overrides the methods it needs.
 */
public class OAuthCompleteListener {

    public void onGetOAuthComplete(OauthResponse response) {
    }

    public void onAuthenError(int errorCode, String message) {
    }

    public void onZaloNotInstalled(Context context) {
    }

    public void onZaloOutOfDate(Context context) {
    }

    public void onGetPermissionData(int errorCode) {
    }

    public void onStartLoading() {
    }

    public void onFinishLoading() {
    }

    public void onRequestAccountProtect(int errorCode, String errorMsg) {
    }
}
