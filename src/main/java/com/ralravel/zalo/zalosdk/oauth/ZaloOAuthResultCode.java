package com.ralravel.zalo.zalosdk.oauth;

/**
 * The result codes the SDK reports to apps.
 */
public enum ZaloOAuthResultCode {
    SUCCESSFUL(0),
    UNEXPECTED_ERROR(-1000),
    NO_OAUTH_CODE(-1019),
    FACEBOOK_LOGIN_FAILED(-1105),
    NO_RESULT_DATA(-1111),
    CANCELLED(-1114),
    GOOGLE_LOGIN_FAILED(-1205);

    final int id;

    ZaloOAuthResultCode(int id) {
        this.id = id;
    }

    /** An error from the server or the messenger app: one of the SDK's codes, else -1000. */
    public static int findById(int id) {
        for (ZaloOAuthResultCode code : values()) {
            if (code.id == id) {
                return id;
            }
        }
        return UNEXPECTED_ERROR.id;
    }
}
