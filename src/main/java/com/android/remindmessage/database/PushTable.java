package com.android.remindmessage.database;

/**
 * One stored push.
 */
public class PushTable {

    public int pushId;
    /**
     * The push as Tson writes it.
     */
    public String pushBeanStr;
    /**
     * How many times the reminder dialog has shown this push.
     */
    public int showCount;
    /**
     * True once the user has confirmed or closed the push.
     */
    public boolean isDone;
}
