package com.ralravel.zalo.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A stand-in for the token step of Google Play services, which can't run here: a Robolectric
 * shadow of GoogleAuthUtil.getToken, registered in robolectric.properties. It returns the token
 * the platform's AccountManager holds for that Google account and scope; with none, the user
 * has to consent first, so it throws UserRecoverableAuthException with a consent intent.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    public static final String CONSENT_ACTION = "com.ralravel.zalo.stubs.GOOGLE_CONSENT";

    @Implementation
    public static String getToken(Context context, String accountName, String scope)
            throws UserRecoverableAuthException {
        Account account = new Account(accountName, "com.google");
        String token = AccountManager.get(context).peekAuthToken(account, scope);
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent(CONSENT_ACTION));
        }
        return token;
    }
}
