package com.android.remindmessage.usageapp;

import android.content.Context;
import android.text.TextUtils;

import com.android.remindmessage.bean.PackageInfo;
import com.android.remindmessage.bean.UsageAppCollection;
import com.android.remindmessage.log.CS;
import com.transsion.commonlib.util.FileUtil;
import com.transsion.json.Tson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Reads package names recorded in a file and consumes the file, so each record is returned by at
 * most one call.
 */
public class FileRecordRecentUsageApp implements RecentUsageAppImpl {

    public static final String RECENT_APP_USAGE_FILE = "recent_app_usage_file";
    private Context mContext;

    @Override
    public void setContext(Context ctx) {
        // Keeps the application context so a short-lived caller context is not held by the
        // singleton that owns this object.
        mContext = ctx.getApplicationContext();
    }

    @Override
    public List<String> getRecentUsageApp(boolean fromLock) {
        CS.log.d(RecentUsageAppManager.USAGE_TAG, "FileRecordRecentUsageApp getRecentUsageApp()");
        String recordStr = FileUtil.readRecordData(RECENT_APP_USAGE_FILE
                , mContext);
        CS.log.d(RecentUsageAppManager.USAGE_TAG, "FileRecordRecentUsageApp try to get recordStr");
        // The file is deleted only when it held data; a later call returns an empty list until the
        // file is written again.
        if (!TextUtils.isEmpty(recordStr)) {
            //deal with the data in file,delete the file
            FileUtil.deleteFile(mContext, RECENT_APP_USAGE_FILE);

            // The file is gone before parsing, so a record that fails to parse is lost rather than
            // retried.
            return analysisJson(recordStr);
        } else {
            CS.log.d(RecentUsageAppManager.USAGE_TAG,
                    "FileRecordRecentUsageApp recordStr is empty or null");

            // Returns a new mutable list, never null, when nothing was recorded.
            return new ArrayList<>();
        }
    }

    private List<String> analysisJson(String jsonStr) {
        CS.log.d(RecentUsageAppManager.USAGE_TAG, "FileRecordRecentUsageApp analysisJson()");
        UsageAppCollection usageAppCollection = Tson.fromJson(jsonStr
                , UsageAppCollection.class);

        return filterPkg(usageAppCollection);
    }

    private List<String> filterPkg(UsageAppCollection collection) {
        CS.log.d(RecentUsageAppManager.USAGE_TAG, "FileRecordRecentUsageApp filterPkg()");
        ArrayList<String> pkgNameArr = new ArrayList<>();
        // A null collection or null or empty data gives an empty list.
        if (collection != null && collection.data != null && collection.data.size() > 0) {
            for (PackageInfo packageInfo : collection.data) {
                CS.log.d(RecentUsageAppManager.USAGE_TAG
                        , "FileRecordRecentUsageApp packageName --> "
                                + packageInfo.packageName);
                // A null package name is added as it stands and stays in the result.
                pkgNameArr.add(packageInfo.packageName);
            }
        }
        //filter the same package name
        return new ArrayList<>(new HashSet<>(pkgNameArr));
    }
}
