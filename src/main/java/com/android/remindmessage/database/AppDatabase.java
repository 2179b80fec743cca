package com.android.remindmessage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the pushes and the tracking events.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "remind_message.db";
    private static final int DB_VERSION = 1;
    static final String TABLE_PUSH = "push";
    public static final String TABLE_TRACKER = "tracker";

    private static volatile AppDatabase INSTANCE;

    private final PushTableDao pushTableDao = new PushTableDao(this);

    private AppDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public PushTableDao getPushTableDao() {
        return pushTableDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PUSH + " (push_id INTEGER PRIMARY KEY,"
                + " push_bean_str TEXT, show_count INTEGER NOT NULL DEFAULT 0,"
                + " is_done INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_TRACKER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " push_id INTEGER, event_id TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
