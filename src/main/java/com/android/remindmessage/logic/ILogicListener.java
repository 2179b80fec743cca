package com.android.remindmessage.logic;

/**
 * What the reminder dialog hands back to its owner.
 */
public interface ILogicListener {

    void confirm();

    void close();
}
