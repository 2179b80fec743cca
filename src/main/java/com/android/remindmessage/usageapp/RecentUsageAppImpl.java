package com.android.remindmessage.usageapp;

import android.content.Context;

import java.util.List;

/**
 * Source of recently used package names; setContext is called before getRecentUsageApp.
 */
public interface RecentUsageAppImpl {

    void setContext(Context ctx);

    List<String> getRecentUsageApp(boolean fromLock);

}
