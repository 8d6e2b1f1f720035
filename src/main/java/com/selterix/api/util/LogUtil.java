/*
 * Thin static wrappers over android.util.Log that log every message under the single tag kTag, at
 * verbose, debug, info, warning and error levels. Each level also takes an optional Throwable,
 * which Log prints with the message. Each method returns Log's int result as is.
 */
package com.selterix.api.util;

import android.util.Log;

public class LogUtil
{
    /**
     * Changing this value moves every message logged through this class to a different logcat tag.
     */
    public static final String kTag = "Flyff";

    
    public static int
    v(
        String sMsg)
    {
        return
            Log.v(kTag, sMsg);
    }

    public static int
    v(
        String  sMsg,
        Throwable tr)
    {
        return
            Log.v(kTag, sMsg, tr);
    }

    public static int
    d(
            String sMsg)
    {
        return
            Log.d(kTag, sMsg);
    }

    public static int
    d(
            String  sMsg,
            Throwable tr)
    {
        return
            Log.d(kTag, sMsg, tr);
    }
    
    public static int
    i(
        String sMsg)
    {
        return
            Log.i(kTag, sMsg);
    }

    public static int
    i(
        String  sMsg,
        Throwable tr)
    {
        return
            Log.i(kTag, sMsg, tr);
    }

    public static int
    w(
        String sMsg)
    {
        return
            Log.w(kTag, sMsg);
    }

    public static int
    w(
        String  sMsg,
        Throwable tr)
    {
        return
            Log.w(kTag, sMsg, tr);
    }

    public static int
    e(
        String sMsg)
    {
        return
            Log.e(kTag, sMsg);
    }

    public static int
    e(
        String  sMsg,
        Throwable tr)
    {
        return
            Log.e(kTag, sMsg, tr);
    }
}
