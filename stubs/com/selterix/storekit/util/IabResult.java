/*
 * Stand-in for Google Play billing's IabResult (billing is a service, not rebuilt here): a
 * response code, 0 for success, and its message.
 */
package com.selterix.storekit.util;

public class IabResult {

    public IabResult(int nResponse, String sMessage) {
        m_nResponse = nResponse;
        m_sMessage = sMessage;
    }

    public int getResponse() {
        return m_nResponse;
    }

    public String getMessage() {
        return m_sMessage;
    }

    public boolean isFailure() {
        return m_nResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + m_sMessage + " (response: " + m_nResponse + ")";
    }

    private final int m_nResponse;
    private final String m_sMessage;
}
