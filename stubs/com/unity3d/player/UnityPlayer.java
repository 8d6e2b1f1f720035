/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here. UnitySendMessage
 * logs "object.method: message" with android.util.Log under the tag "Unity", where tests and the
 * example read the plug-in's answers back.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String kLogTag = "Unity";

    public static void UnitySendMessage(String sObject, String sMethod, String sMessage) {
        Log.i(kLogTag, sObject + "." + sMethod + ": " + sMessage);
    }
}
