/*
 * Drives Google Sign-In through a lazily created singleton that also acts as the GoogleApiClient's
 * connection listener. initSDK, run once after ApiClient holds an Activity, builds a client using
 * the default sign-in options plus email and starts connecting; onConnected records the
 * connection. login signs out and launches the sign-in intent under kRequestCode_Login. When
 * ApiClient routes that activity result back here, a successful result gives the LoginListener the
 * account id and any other result counts as a cancel, while a connection failure is reported as an
 * error.
 */
package com.selterix.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selterix.api.util.LogUtil;

public class GoogleProxy implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private GoogleProxy() {

    }


    public interface LoginListener {
        void onSuccess(String sUserId);

        void onCancel();

        void onError(String sErrorMessage);
    }


    public boolean sdkInitialized() {
        return m_bSDKInitialized;
    }


    public void setLoginListener(LoginListener listener) {
        m_loginListener = listener;
    }


    /**
     * Becomes true in onConnected; nothing in this class sets it back to false, not even
     * onConnectionSuspended.
     */
    public boolean isConnected() { return m_bIsConnected; }


    public void initSDK() {
        LogUtil.d(this.getClass().getName() + ".initSDK");

        // Repeat calls return early, so only one client is built and connected.
        if (m_bSDKInitialized) {
            return;
        }


        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        m_googleApiClient = new GoogleApiClient.Builder(ApiClient.getInstance().getActivity().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        // connect is asynchronous, so the flag below is set before onConnected or
        // onConnectionFailed reports the outcome.
        m_googleApiClient.connect();


        m_bSDKInitialized = true;
    }


    public void login() {

        LogUtil.d(this.getClass().getName() + " connected.");


        // Sign out first so the account picker is shown every time
        Auth.GoogleSignInApi.signOut(m_googleApiClient);

        // The request code passed here is the one onActivityResult matches to recognize this
        // result.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(m_googleApiClient);
        ApiClient.getInstance().getActivity().startActivityForResult(signInIntent, kRequestCode_Login);
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(this.getClass().getName() + ".onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);

        boolean bHandled = false;

        // Only kRequestCode_Login is claimed; any other code returns false so ApiClient can report
        // it unhandled.
        switch (requestCode) {
            case kRequestCode_Login: {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                bHandled = true;
                break;
            }

            default:
                break;
        }

        return bHandled;
    }


    private void handleSignInResult(GoogleSignInResult result) {
        LogUtil.d(this.getClass().getName() + ".handleSignInResult : isSuccess = " + result.isSuccess());
        LogUtil.d("status = " + result.getStatus());

        // Any unsuccessful result, whether the user backed out or sign-in failed, goes to
        // onCancel; the listener's onError is reached only through onConnectionFailed.
        if (result.isSuccess()) {
            GoogleLogin_onSuccess(result.getSignInAccount());
        } else {
            GoogleLogin_onCancel();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.d(this.getClass().getName() + ".onConnected");

        m_bIsConnected = true;
    }


    /**
     * Only logs; the connected flag keeps its current value.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        LogUtil.d(this.getClass().getName() + ".onConnectionSuspended");
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called as the client's failed-connection listener, which can happen with no login in
        // progress, yet the failure still reaches the login listener.
        LogUtil.e(this.getClass().getName() + ".onConnectionFailed : " + result);

        GoogleLogin_onError(result.getErrorMessage());
    }


    private void GoogleLogin_onSuccess(GoogleSignInAccount signInAccount) {
        LogUtil.d(this.getClass().getName() + ".GoogleLogin_onSuccess");


        // Passes the account's id, not its email, even though email was requested in initSDK.
        m_loginListener.onSuccess(signInAccount.getId());
    }


    private void GoogleLogin_onCancel() {
        LogUtil.d(this.getClass().getName() + ".GoogleLogin_onCancel");


        m_loginListener.onCancel();
    }


    private void GoogleLogin_onError(String sErrorMessage) {
        LogUtil.d(this.getClass().getName() + ".GoogleLogin_onError");


        m_loginListener.onError(sErrorMessage);
    }



    public static GoogleProxy getInstance() {
        if (s_instance == null) {
            s_instance = new GoogleProxy();
        }

        return s_instance;
    }


    private static GoogleProxy s_instance = null;


    private boolean m_bSDKInitialized = false;
    private GoogleApiClient m_googleApiClient = null;
    private boolean m_bIsConnected = false;

    private LoginListener m_loginListener = null;

    /**
     * onActivityResult claims any result carrying this code, so it must differ from other request
     * codes the Activity uses.
     */
    public static final int kRequestCode_Login = 9001;
}
