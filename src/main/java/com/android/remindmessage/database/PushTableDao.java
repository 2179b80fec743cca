package com.android.remindmessage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PushTableDao {

    private static final String COLUMNS = "push_id, push_bean_str, show_count, is_done";

    private final AppDatabase database;

    PushTableDao(AppDatabase database) {
        this.database = database;
    }

    /**
     * Null when no row has this id.
     */
    public PushTable getPushByPushId(int pushId) {
        return queryOne("SELECT " + COLUMNS + " FROM " + AppDatabase.TABLE_PUSH
                + " WHERE push_id = ?", String.valueOf(pushId));
    }

    /**
     * The push that is up or due: the lowest-id push the user is not done with; null when none.
     */
    public PushTable getShowingPush() {
        return queryOne("SELECT " + COLUMNS + " FROM " + AppDatabase.TABLE_PUSH
                + " WHERE is_done = 0 ORDER BY push_id LIMIT 1");
    }

    /**
     * Stores the push only when its id is new; a known push keeps its count and state.
     */
    public void insertIfNew(int pushId, String pushBeanStr) {
        ContentValues values = new ContentValues();
        values.put("push_id", pushId);
        values.put("push_bean_str", pushBeanStr);
        database.getWritableDatabase().insertWithOnConflict(AppDatabase.TABLE_PUSH, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void addShowCount(int pushId) {
        database.getWritableDatabase().execSQL("UPDATE " + AppDatabase.TABLE_PUSH
                + " SET show_count = show_count + 1 WHERE push_id = ?", new Object[]{pushId});
    }

    public void markDone(int pushId) {
        database.getWritableDatabase().execSQL("UPDATE " + AppDatabase.TABLE_PUSH
                + " SET is_done = 1 WHERE push_id = ?", new Object[]{pushId});
    }

    private PushTable queryOne(String sql, String... args) {
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PushTable pushTable = new PushTable();
            pushTable.pushId = cursor.getInt(0);
            pushTable.pushBeanStr = cursor.getString(1);
            pushTable.showCount = cursor.getInt(2);
            pushTable.isDone = cursor.getInt(3) != 0;
            return pushTable;
        } finally {
            cursor.close();
        }
    }
}
