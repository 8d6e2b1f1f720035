/*
 * Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Only the email request is kept, where Play services' options also carry ID, profile and token
 * requests.
 */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
            m_bRequestEmail = options.m_bRequestEmail;
        }

        public Builder requestEmail() {
            m_bRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(m_bRequestEmail);
        }

        private boolean m_bRequestEmail;
    }

    private GoogleSignInOptions(boolean bRequestEmail) {
        m_bRequestEmail = bRequestEmail;
    }

    public boolean isEmailRequested() {
        return m_bRequestEmail;
    }

    private final boolean m_bRequestEmail;
}
