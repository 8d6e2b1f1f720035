/*
 * Stand-in for Google Play services' GoogleSignInResult: the account on success, and a status
 * text that says how the sign-in ended.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    GoogleSignInResult(String sStatus, GoogleSignInAccount account) {
        m_sStatus = sStatus;
        m_account = account;
    }

    public boolean isSuccess() {
        return m_account != null;
    }

    public String getStatus() {
        return m_sStatus;
    }

    public GoogleSignInAccount getSignInAccount() {
        return m_account;
    }

    private final String m_sStatus;
    private final GoogleSignInAccount m_account;
}
