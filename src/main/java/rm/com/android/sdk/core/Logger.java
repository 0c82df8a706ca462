/*
 * Writes SDK log lines under the single tag rm. Each method reads the current level from
 * UserSettings at call time, so a change to the level applies from the next call onward. error
 * needs a level of at least 1, info at least 2 and log at least 3.
 */
package rm.com.android.sdk.core;

import android.util.Log;

import rm.com.android.sdk.request.info.UserSettings;

/** The SDK's log, filtered by {@code Rm.setLogLevel}: 0 off, 1 errors, 2 info (default), 3 debug. */
public class Logger {

    private static final String TAG = "rm";

    public static void error(String message) {
        if (UserSettings.getInstance().getLogLevel() >= 1) Log.e(TAG, message);
    }

    public static void info(String message) {
        if (UserSettings.getInstance().getLogLevel() >= 2) Log.i(TAG, message);
    }

    public static void log(String message) {
        if (UserSettings.getInstance().getLogLevel() >= 3) Log.d(TAG, message);
    }
}
