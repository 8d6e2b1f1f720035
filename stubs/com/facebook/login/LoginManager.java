/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here). Login starts
 * a login screen for a result with this stand-in's own request code; the screen answers with
 * RESULT_OK and a user id, RESULT_CANCELED, or an error text, and the registered callback hears
 * onSuccess, onCancel or onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {

    public static final int kRequestCode_Login = 0xFB01;

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** Set by the login screen on RESULT_OK. */
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    /** Set by the login screen when the login failed. */
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (s_instance == null) {
            s_instance = new LoginManager();
        }
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(kRequestCode_Login, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String sError = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String sUserId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);

                if (sError != null) {
                    callback.onError(new FacebookException(sError));
                } else if (resultCode == Activity.RESULT_OK && sUserId != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(FacebookSdk.getApplicationId(), sUserId)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login screen answered " + resultCode + " without a user id."));
                }
            }
        });
    }

    // This stand-in keeps no session between logins, so there is nothing to end.
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized.");
        }

        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, kRequestCode_Login);
    }

    private static LoginManager s_instance = null;
}
