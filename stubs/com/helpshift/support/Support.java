/*
 * Stand-in for the Helpshift SDK's Support (customer support is a service, not rebuilt here):
 * showFAQs logs that the FAQs were shown, with the custom metadata, under the tag "Helpshift".
 */
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

public class Support {

    public static final String kLogTag = "Helpshift";

    public static void showFAQs(Activity activity, ApiConfig config) {
        Log.i(kLogTag, "showFAQs on " + activity.getLocalClassName() + " metadata " + config.getCustomMetadata());
    }
}
