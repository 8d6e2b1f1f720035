/*
 * Wraps Adjust event tracking behind a lazily created singleton: each sendTracking call builds an
 * AdjustEvent from the given token and submits it, and the two-argument form first attaches its
 * second argument as a partner parameter named value.
 */
package com.selterix.api;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustProxy {

    public void sendTracking(String sTrackingCode) {

        AdjustEvent event = new AdjustEvent(sTrackingCode);
        Adjust.trackEvent(event);
    }


    public void sendTracking(String sTrackingCode, String sValue) {

        AdjustEvent event = new AdjustEvent(sTrackingCode);
        event.addPartnerParameter("value", sValue);
        Adjust.trackEvent(event);
    }


    public static AdjustProxy getInstance() {
        if (s_instance == null) {
            s_instance = new AdjustProxy();
        }

        return s_instance;
    }

    private static AdjustProxy s_instance = null;

}
