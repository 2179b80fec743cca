package com.android.remindmessage.constants;

public class Constant {

    public static final String TAG = "RemindMessage";

    public static final String PREF_UPGRADE_AUTO = "pref_upgrade_auto";
    public static final String PREF_UPGRADE_OPTION = "pref_upgrade_option";
    public static final String PREF_IS_SYSTEM_ICON_CACHED = "pref_is_system_icon_cached";

    /**
     * True while the reminder dialog is up.
     */
    public static boolean sDownloadDialogShow = false;

    /**
     * The reminder server's addresses; a host may set them before init. The defaults are
     * placeholders: debug points at a stand-in server on this machine.
     */
    public static String DEBUG_SERVER_URL = "http://localhost:8000/push.json";
    public static String RELEASE_SERVER_URL = "https://reminder.invalid/push.json";
}
