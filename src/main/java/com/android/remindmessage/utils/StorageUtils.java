/*
 * Reports storage and formats sizes: free space on external storage and in the app's files
 * directory, the free share of external storage, and human-readable byte counts. It also holds a
 * reflective cleanup that clears InputMethodManager view fields pointing at a Context being
 * destroyed. Each method stands alone, with no shared state and no required call order.
 */
package com.android.remindmessage.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.log.CS;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

public class StorageUtils {

    /**
     * size is in bytes and must be strictly below the free external space; false whenever external
     * storage is not mounted.
     */
    public static boolean isAvailableToDownload(int size){
        boolean isAvailable = false;
        if (isExternalStorageMounted()){
            isAvailable = size < getAvailableExternalStorage();
        }
        return isAvailable;
    }

    public static boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableExternalStorage(){
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong()* stat.getBlockSizeLong();
    }

    /**
     * Despite its name, computes the percentage of external storage blocks still available,
     * truncated by integer division; e.g. 250 of 1000 blocks free gives 25.
     */
    public static long getUsagePercent() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong()* 100/stat.getBlockCountLong();
    }

    /**
     * Chooses the largest unit whose value is at least 0.1: 52428800 bytes is 0.049 GB, so it
     * becomes "50.00MB". The decimal separator follows the default locale.
     */
    public static String convertFromByte(int value) {
        double v = value/Math.pow(1024, 3);
        if (v >= 0.1) {
            return String.format(Locale.getDefault(), "%.2fGB", v);
        } else {
            v = value / Math.pow(1024, 2);
            if (v >= 0.1) {
                return String.format(Locale.getDefault(), "%.2fMB", v);
            } else {
                v = value / 1024.0;
                return String.format(Locale.getDefault(), "%.2fKB", v);
            }
        }
    }

    /**
     * 返回内部存储可用空间（MB）
     */
    public static long getAvailableInternalSpace(Context context) {
        File path = context.getFilesDir();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        long MB;
        // The long-returning StatFs getters exist only from API 18, so older devices use the int
        // getters, widened to long before multiplying.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
            CS.log.d(Constant.TAG, "path:" + path.getPath());
            MB = (availableBlocks * blockSize) / 1024 / 1024;
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
            CS.log.d(Constant.TAG, "path:" + path.getPath());
            MB = (availableBlocks * blockSize) / 1024 / 1024;
        }
        return MB;
    }

    /**
     * Compares the free percentage from getUsagePercent with percent; true when it is smaller, and
     * also true if reading it throws.
     */
    public static boolean isLessThanUsagePercent(long percent) {
        boolean result = true;
        try {
            long usagePercent = getUsagePercent();
            CS.log.d(Constant.TAG, "current usage percent = " + usagePercent);
            if (usagePercent < percent) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            CS.log.e(Constant.TAG, "getUsagePercent exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * 修复InputMethodManager泄漏
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Fields that can keep a View, and through it its Context, alive after that Context ends.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // A null or non-View field is skipped; a View whose Context is another one ends
                // the loop, so later fields stay untouched.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
