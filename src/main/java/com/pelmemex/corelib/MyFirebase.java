/*
 * Wraps two Firebase calls whose results arrive later through completion listeners: fetching the
 * messaging token, and a Google sign-in started from the activity in _act. Both report to an
 * optional ValueCallback; the sign-in sends a MyResponse serialised to JSON, so the page gets one
 * string.
 */
package com.pelmemex.corelib;

import android.app.Activity;
import android.util.Log;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * FCM token and Google sign-in through Firebase. A null callback is allowed.
 */
public class MyFirebase {
    /**
     * the activity the sign-in runs from; CoreMainActivity.Init sets it
     */
    public static Activity _act;

    /**
     * On failure only the error is logged and the callback is never called, so a caller waiting on
     * it gets no answer.
     */
    public void GetToken(final ValueCallback<String> callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.e(MyUtils.TAG, "GetToken failure: ", task.getException());
                return;
            }
            String token = task.getResult();
            Log.d(MyUtils.TAG, "FCM token: " + token);
            if (callback != null) {
                callback.onReceiveValue(token);
            }
        });
    }

    /**
     * The callback gets MyResponse JSON: uid, email and displayName on success, an error
     * response when the sign-in fails or is cancelled.
     */
    public void ShowLogin(final ValueCallback<String> callback) {
        // The provider id "google.com" selects Google sign-in through Firebase.
        OAuthProvider provider = OAuthProvider.newBuilder("google.com").build();
        // The sign-in screen is started from _act, so the field must hold a live activity before
        // this call.
        FirebaseAuth.getInstance().startActivityForSignInWithProvider(_act, provider).addOnCompleteListener(task -> {
            MyResponse response;
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult().getUser();
                JSONObject data = new JSONObject();
                data.put("uid", user.getUid());
                data.put("email", user.getEmail());
                data.put("displayName", user.getDisplayName());
                // Success carries code 0 and an empty msg, with the account's three fields as
                // data.
                response = MyResponse.CreateSuccess("", data);
            } else {
                Log.e(MyUtils.TAG, "ShowLogin failure: ", task.getException());
                // Failure gets code -1 and the exception's message, and data stays null.
                response = MyResponse.CreateError(-1, task.getException().getMessage());
            }
            if (callback != null) {
                callback.onReceiveValue(JSON.toJSONString(response));
            }
        });
    }
}
