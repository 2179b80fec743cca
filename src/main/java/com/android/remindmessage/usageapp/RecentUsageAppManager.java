package com.android.remindmessage.usageapp;

import android.content.Context;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.log.CS;

import java.util.List;

public class RecentUsageAppManager {

    public static final String USAGE_TAG = Constant.TAG;

    /**
     * With this false the manager always uses the file-based source.
     */
    public static final boolean USE_SYSTEM_RECORD = false;

    /**
     * Volatile so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile RecentUsageAppManager INSTANCE;

    private RecentUsageAppImpl impl = new FileRecordRecentUsageApp();

    /**
     * Only the first caller's context is used; later getInstance arguments are ignored.
     */
    private RecentUsageAppManager(Context ctx) {
        impl.setContext(ctx);
    }

    public static RecentUsageAppManager getInstance(Context ctx) {

        if (INSTANCE == null) {
            synchronized (RecentUsageAppManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecentUsageAppManager(ctx);
                }
            }
        }
        return INSTANCE;
    }

    public List<String> getRecentUsageApps(boolean fromLock) {
        if (CS.DEBUG_LOG) {
            if (impl instanceof SystemRecordRecentUsageApp) {
                CS.log.d(USAGE_TAG
                        , "get recent usage app info through by " +
                                "SystemRecordRecentUsageApp");
            } else {
                CS.log.d(USAGE_TAG
                        , "get recent usage app info through by " +
                                "FileRecordRecentUsageApp");
            }
        }
        // After onDestroy impl is null, so a caller still holding the old instance gets a
        // NullPointerException here.
        return impl.getRecentUsageApp(fromLock);
    }

    public void onDestroy() {
        impl = null;
        // Clearing the instance lets the next getInstance build a fresh manager with a new file
        // source.
        INSTANCE = null;
    }
}
