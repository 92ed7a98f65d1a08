/*
 * Shows a dialog, built in code, with phone and password fields and a login button. Each press
 * starts a WebLoginTask, which posts the fields together with the app id, signing-key digest and
 * package name. On the main thread it then parses the JSON reply, closes the dialog and passes
 * error, uid, code, phone and display name to the callback.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralravel.zalo.zalosdk.core.helper.AppInfo;
import com.ralravel.zalo.zalosdk.core.http.HttpClientRequest;

import org.json.JSONObject;

/**
 * The web login form: a phone number and a password, sent to the OAuth server. The result goes
 * to the callback; closing the form reports nothing.
 */
class ZaloWebLoginGateway extends Dialog {

    interface WebLoginCallback {
        void onWebLoginResult(Activity activity, int error, long uid, String oauth, String phone, String name);
    }

    private Activity mActivity;
    private WebLoginCallback mCallback;
    private EditText mPhone;
    private EditText mPassword;

    ZaloWebLoginGateway(Activity activity, WebLoginCallback callback) {
        super(activity);
        this.mActivity = activity;
        this.mCallback = callback;

        mPhone = new EditText(activity);
        mPhone.setHint("Số điện thoại");
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mPassword = new EditText(activity);
        mPassword.setHint("Mật khẩu");
        // Combining the text class with the password variation hides the characters as they are
        // typed.
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(activity);
        login.setText("Đăng nhập");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at press time, and each press starts a new task, so two
                // presses send two requests.
                new WebLoginTask(mPhone.getText().toString(), mPassword.getText().toString())
                        .execute();
            }
        });

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mPhone);
        layout.addView(mPassword);
        layout.addView(login);
        setContentView(layout);
    }

    private class WebLoginTask extends AsyncTask<Void, Void, String> {
        private String phone;
        private String password;

        WebLoginTask(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            // When zalosdk.server is set, this request goes to that origin with the same path.
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, "https://oauth.zaloapp.com/v2/mobile/weblogin");
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(mActivity));
            request.addParams("pkg_name", AppInfo.getPackageName(mActivity));
            request.addParams("frm", "sdk");
            request.addParams("phone", phone);
            request.addParams("passwd", password);
            // Returns null if the request fails, and onPostExecute turns that into an error.
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            int error;
            long uid = 0;
            String code = null;
            String name = null;
            try {
                // A null or non-JSON reply throws here and lands in the catch, which reports
                // -1000.
                JSONObject object = new JSONObject(result);
                error = object.getInt("error");
                // Only error 0 carries a data object; any other error is passed on as the server
                // sent it, with uid 0 and a null code and name.
                if (error == 0) {
                    JSONObject data = object.getJSONObject("data");
                    uid = data.getLong("uid");
                    code = data.getString("code");
                    // display_name is optional; when it is absent, optString makes name "" rather
                    // than null.
                    name = data.optString("display_name");
                }
            } catch (Exception ex) {
                // A missing data, uid or code field also ends here, so a reply of {"error":0}
                // alone reports -1000.
                error = ZaloOAuthResultCode.UNEXPECTED_ERROR.id;
            }
            // The dialog closes before the callback runs, whatever the outcome.
            dismiss();
            mCallback.onWebLoginResult(mActivity, error, uid, code, phone, name);
        }
    }
}
