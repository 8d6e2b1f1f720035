/*
 * Stand-in for the Facebook SDK's LoginResult: a successful login's access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    public LoginResult(AccessToken accessToken) {
        m_accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return m_accessToken;
    }

    private final AccessToken m_accessToken;
}
