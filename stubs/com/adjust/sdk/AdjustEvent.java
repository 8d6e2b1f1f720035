/*
 * Stand-in for the Adjust SDK's AdjustEvent (ad attribution is a service, not rebuilt here): an
 * event token with an optional revenue and partner parameters.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    public AdjustEvent(String sEventToken) {
        m_sEventToken = sEventToken;
    }

    public void addPartnerParameter(String sKey, String sValue) {
        m_partnerParameters.put(sKey, sValue);
    }

    public void setRevenue(double revenue, String sCurrency) {
        m_revenue = revenue;
        m_sCurrency = sCurrency;
    }

    @Override
    public String toString() {
        String sText = "event " + m_sEventToken;
        if (m_sCurrency != null) {
            sText += " revenue " + m_revenue + " " + m_sCurrency;
        }
        if (!m_partnerParameters.isEmpty()) {
            sText += " partner " + m_partnerParameters;
        }
        return sText;
    }

    private final String m_sEventToken;
    private final Map<String, String> m_partnerParameters = new LinkedHashMap<String, String>();
    private double m_revenue = 0;
    private String m_sCurrency = null;
}
