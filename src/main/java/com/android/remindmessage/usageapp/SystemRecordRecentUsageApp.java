package com.android.remindmessage.usageapp;

import android.content.Context;

import com.android.remindmessage.utils.ProcessUtil;

import java.util.List;

/**
 * Asks ProcessUtil for recent packages and needs no context.
 */
public class SystemRecordRecentUsageApp implements RecentUsageAppImpl {

    @Override
    public void setContext(Context ctx) {
        // do nothing.
    }

    @Override
    public List<String> getRecentUsageApp(boolean fromLock) {
        // From the lock path the window is 10 minutes, otherwise half an hour.
        return fromLock ? ProcessUtil.getPackagesForMin(10)
                : ProcessUtil.getPackagesForHalfHour();
    }
}
