/*
 * Stand-in for Google Play services' ConnectionResult (sign-in is a service, not rebuilt here):
 * why a GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public ConnectionResult(int nErrorCode, String sErrorMessage) {
        m_nErrorCode = nErrorCode;
        m_sErrorMessage = sErrorMessage;
    }

    public String getErrorMessage() {
        return m_sErrorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + m_nErrorCode + ", message=" + m_sErrorMessage + "}";
    }

    private final int m_nErrorCode;
    private final String m_sErrorMessage;
}
