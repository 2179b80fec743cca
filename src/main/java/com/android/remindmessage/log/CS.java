package com.android.remindmessage.log;

import android.util.Log;

/**
 * The SDK's switches, set by ReminderAppInitializer.init, and its log.
 */
public class CS {

    public static boolean DEBUG_LOG = false;

    /**
     * Picks the reminder server: the debug address while true, else the release one.
     */
    public static boolean DEBUG_SERVER = false;

    public static final Logger log = new Logger();

    public static void setDebugLog(boolean debugLog) {
        DEBUG_LOG = debugLog;
    }

    public static void setDebugServer(boolean debugServer) {
        DEBUG_SERVER = debugServer;
    }

    public static class Logger {

        /**
         * Prints only while DEBUG_LOG is on.
         */
        public void d(String tag, String msg) {
            if (DEBUG_LOG) {
                Log.d(tag, String.valueOf(msg));
            }
        }

        public void e(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
