/*
 * Stand-in for the Adjust SDK's Adjust (ad attribution is a service, not rebuilt here):
 * trackEvent logs the event with android.util.Log under the tag "Adjust" instead of sending it.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static final String kLogTag = "Adjust";

    public static void trackEvent(AdjustEvent event) {
        Log.i(kLogTag, event.toString());
    }
}
