package com.android.remindmessage.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.transsion.core.CoreUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProcessUtil {

    /**
     * The distinct packages moved to the foreground in the last given minutes, oldest first.
     */
    public static List<String> getPackagesForMin(int minutes) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) CoreUtil.getContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents usageEvents = usageStatsManager.queryEvents(now - minutes * 60 * 1000L, now);
        Set<String> packages = new LinkedHashSet<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packages.add(event.getPackageName());
            }
        }
        return new ArrayList<>(packages);
    }

    public static List<String> getPackagesForHalfHour() {
        return getPackagesForMin(30);
    }
}
