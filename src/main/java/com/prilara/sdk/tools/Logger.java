/*
 * Wraps android.util.Log under one tag; while isLogger is false every message is dropped rather
 * than kept, so nothing logged earlier appears after logging is switched on.
 */
package com.prilara.sdk.tools;

import android.util.Log;

/**
 * The SDK's log, written only while isLogger is on.
 */
public class Logger {

    private static final String TAG = "PrilaraSDK";

    public static boolean isLogger = false;

    public static void info(String msg) {
        if (isLogger) Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (isLogger) Log.d(TAG, msg);
    }

    public static void error(String msg) {
        if (isLogger) Log.e(TAG, msg);
    }
}
