/*
 * Thin wrappers over android.util.Log that put each SDK message under one tag, with an optional
 * Throwable for the stack trace; log() does nothing.
 */
package com.calnevel.assxqx4;

import android.util.Log;

final class AdLogger {
    private static final String TAG = "CalnevelSdk";

    static void log() {
    }

    static void debug(String msg) { Log.d(TAG, msg); }
    static void debug(String msg, Throwable t) { Log.d(TAG, msg, t); }
    static void warn(String msg) { Log.w(TAG, msg); }
    static void warn(String msg, Throwable t) { Log.w(TAG, msg, t); }
    static void error(String msg) { Log.e(TAG, msg); }
    static void error(String msg, Throwable t) { Log.e(TAG, msg, t); }
}
