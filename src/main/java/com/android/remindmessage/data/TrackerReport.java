package com.android.remindmessage.data;

import android.content.ContentValues;

import com.android.remindmessage.database.AppDatabase;
import com.transsion.core.CoreUtil;

/**
 * Stores each view and click of the dialogs and popups with its push id and time.
 */
public class TrackerReport {

    private static final TrackerReport INSTANCE = new TrackerReport();

    public static TrackerReport getInstance() {
        return INSTANCE;
    }

    public void saveInstallView(int pushId, String viewId) {
        save(pushId, viewId);
    }

    public void saveInstallEvent(int pushId, String eventId) {
        save(pushId, eventId);
    }

    private void save(int pushId, String id) {
        ContentValues values = new ContentValues();
        values.put("push_id", pushId);
        values.put("event_id", id);
        values.put("time", System.currentTimeMillis());
        AppDatabase.getDatabase(CoreUtil.getContext()).getWritableDatabase()
                .insert(AppDatabase.TABLE_TRACKER, null, values);
    }
}
