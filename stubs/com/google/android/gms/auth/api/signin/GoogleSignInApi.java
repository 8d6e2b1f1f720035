/*
 * Stand-in for Google Play services' sign-in calls (sign-in is a service, not rebuilt here).
 * getSignInIntent is the sign-in screen's Intent; the screen answers with an account id in
 * EXTRA_ACCOUNT_ID when the user signed in, and without one when the sign-in was cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    /** Set by the sign-in screen when the user signed in. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";

    // The sign-in screen is asked for an account every time, so there is no session to end.
    public void signOut(GoogleApiClient client) {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);

        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options != null && options.isEmailRequested());
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String sAccountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (sAccountId == null) {
            return new GoogleSignInResult("SIGN_IN_CANCELLED", null);
        }

        return new GoogleSignInResult("SUCCESS", new GoogleSignInAccount(sAccountId));
    }
}
