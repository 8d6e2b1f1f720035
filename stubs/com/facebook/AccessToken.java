/*
 * Stand-in for the Facebook SDK's AccessToken: the application and user a login was made for.
 */
package com.facebook;

public final class AccessToken {

    public AccessToken(String sApplicationId, String sUserId) {
        m_sApplicationId = sApplicationId;
        m_sUserId = sUserId;
    }

    public String getApplicationId() {
        return m_sApplicationId;
    }

    public String getUserId() {
        return m_sUserId;
    }

    private final String m_sApplicationId;
    private final String m_sUserId;
}
