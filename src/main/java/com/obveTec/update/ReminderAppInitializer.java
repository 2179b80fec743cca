/*
 * Sets the CS server and log debug flags, then starts the reminder job; with a null context it
 * does nothing at all.
 */
package com.obveTec.update;

import android.content.Context;

import com.android.remindmessage.log.CS;
import com.android.remindmessage.service.ReminderJobService;

public class ReminderAppInitializer
{
    public static void init(Context context, boolean debugServer, boolean debugLog) {
        if (context != null) {
            CS.setDebugServer(debugServer);
            CS.setDebugLog(debugLog);
            // Hands over the application context rather than the context the caller passed in.
            ReminderJobService.startJob(context.getApplicationContext());
        }
    }
}
