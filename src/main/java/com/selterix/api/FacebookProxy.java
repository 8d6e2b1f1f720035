/*
 * Drives Facebook login through a lazily created singleton. initSDK must run once after ApiClient
 * holds an Activity: it initializes the SDK and registers a callback manager whose success, cancel
 * and error results are forwarded to the LoginListener set through setLoginListener. login starts
 * a fresh read-permission login, and its outcome arrives when ApiClient routes onActivityResult
 * here.
 */
package com.selterix.api;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selterix.api.util.LogUtil;

import java.util.Arrays;

public class FacebookProxy {

    /**
     * On success the listener gets the access token's application id and user id; on error it gets
     * the exception's localized message.
     */
    public interface LoginListener {

        void onSuccess(String sApplicationId, String sUserId);

        void onCancel();

        void onError(String sErrorMessage);

    }


    private FacebookProxy() {

    }


    public boolean sdkInitialized() {
        return m_bSDKInitialized;
    }


    public void setLoginListener(LoginListener listener) {
        m_loginListener = listener;
    }


    public void initSDK(String sFacebookAppId) {
        LogUtil.d(this.getClass().getName() + ".initSDK");

        // Repeat calls return early, so the callback is registered with LoginManager only once.
        if (m_bSDKInitialized) {
            return;
        }

        // The Activity must already be stored in ApiClient, since its application context is read
        // here.
        FacebookSdk.sdkInitialize(ApiClient.getInstance().getActivity().getApplicationContext());
        FacebookSdk.setApplicationId(sFacebookAppId);


        // This manager is the one onActivityResult feeds, which is how the registered callback
        // sees login results.
        m_callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                m_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FacebookLogin_onSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        FacebookLogin_onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        FacebookLogin_onError(exception);
                    }
                }
        );


        m_bSDKInitialized = true;
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(this.getClass().getName() + ".onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Returns whether the callback manager recognized the request code; ApiClient stops
        // routing the result when this is true.
        return m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    private void FacebookLogin_onSuccess(LoginResult loginResult) {
        LogUtil.d(this.getClass().getName() + ".FacebookLogin_onSuccess");


        m_loginListener.onSuccess(loginResult.getAccessToken().getApplicationId(), loginResult.getAccessToken().getUserId());
    }


    private void FacebookLogin_onCancel() {
        LogUtil.d(this.getClass().getName() + ".FacebookLogin_onCancel");


        m_loginListener.onCancel();
    }


    private void FacebookLogin_onError(FacebookException exception) {
        LogUtil.d(this.getClass().getName() + ".FacebookLogin_onError(" + exception.getLocalizedMessage() + ")");


        m_loginListener.onError(exception.getLocalizedMessage());
    }



    public void login() {

        // Logging out first clears any current access token, so each call starts a new login
        // rather than reusing the last session.
        LoginManager.getInstance().logOut();

        // Requests only the public_profile and email read permissions, with the stored Activity
        // hosting the login flow.
        LoginManager.getInstance().logInWithReadPermissions(
                ApiClient.getInstance().getActivity(),
                Arrays.asList("public_profile", "email")
        );
    }


    public static FacebookProxy getInstance() {
        if (s_instance == null) {
            s_instance = new FacebookProxy();
        }

        return s_instance;
    }


    private static FacebookProxy s_instance = null;


    private boolean m_bSDKInitialized = false;
    private CallbackManager m_callbackManager = null;

    /**
     * Receives the forwarded results; it must be set before a login finishes, since the forwarding
     * methods call it directly.
     */
    private LoginListener m_loginListener = null;

}
