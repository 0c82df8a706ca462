/*
 * Logging helpers for the vpaid package, all under one tag; trace() has an empty body, so calls to
 * it log nothing.
 */
package com.adsdk.vpaid;

import android.util.Log;

final class SdkLog {
    private static final String TAG = "Vpaid";

    static void trace() {
    }

    static void debug(String msg) { Log.d(TAG, msg); }
    static void error(String msg) { Log.e(TAG, msg); }
    static void errorWithCause(String msg, Throwable t) { Log.e(TAG, msg, t); }
    static void debugWithCause(String msg, Throwable t) { Log.d(TAG, msg, t); }
}
