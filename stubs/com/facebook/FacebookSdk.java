/*
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt here): it records
 * that the SDK was initialised and the application id that login tokens carry.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        s_applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return s_applicationContext != null;
    }

    public static void setApplicationId(String sApplicationId) {
        s_applicationId = sApplicationId;
    }

    public static String getApplicationId() {
        return s_applicationId;
    }

    private static Context s_applicationContext = null;
    private static String s_applicationId = null;
}
