/*
 * Stand-in for Google Play services' GoogleSignInAccount: the signed-in user's id.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    GoogleSignInAccount(String sId) {
        m_sId = sId;
    }

    public String getId() {
        return m_sId;
    }

    private final String m_sId;
}
