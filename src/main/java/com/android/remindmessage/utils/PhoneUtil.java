package com.android.remindmessage.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

import com.android.remindmessage.R;
import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.log.CS;
import com.transsion.core.CoreUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneUtil {
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.
                getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // Level 20 is where isInteractive exists; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        return isScreenOn;
    }

    public static boolean isCalling(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and an active call both count as calling; only idle returns false.
        return TelephonyManager.CALL_STATE_OFFHOOK ==
                telephonyManager.getCallState() ||
                TelephonyManager.CALL_STATE_RINGING ==
                        telephonyManager.getCallState();
    }

    public static boolean isScreenLock(Context context) {
        KeyguardManager mKeyguard = (KeyguardManager) context.
                getSystemService(Context.KEYGUARD_SERVICE);

        // A missing keyguard service reads as unlocked.
        return mKeyguard != null ? mKeyguard.isKeyguardLocked() : false;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        if (null != tz) {

            // Short standard-time name, ignoring daylight saving, for example "GMT+08:00" style
            // names.
            return tz.getDisplayName(false, TimeZone.SHORT);
        } else {
            return "";
        }
    }

    public static String getLanguage() {
        // Gives language and country joined by an underscore, for example "en_US"; an empty
        // country leaves "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault()
                .getCountry();
    }

    public static String getPlatform() {
        return "AndroidPhone";
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);

        // Height comes first and includes system bars because real metrics are used, for example
        // "2340x1080".
        return dm.heightPixels + "x" + dm.widthPixels;
    }

    /**
     * Returns the home app as [package, versionName]; either entry stays null when not found.
     */
    public static String[] getLaunchInfo(Context context) {
        String[] launchInfo = new String[2];
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            ResolveInfo res = context.getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
            // "android" is the system chooser package, which resolves when no default home is set,
            // so it is skipped.
            if (null != res && null != res.activityInfo &&
                    null != res.activityInfo.packageName && !TextUtils.equals(
                    "android", res.activityInfo.packageName)) {
                launchInfo[0] = res.activityInfo.packageName;

                // A lookup failure here is caught after launchInfo[0] is set, leaving a package
                // without a version and skipping the fallback.
                launchInfo[1] = context.getPackageManager().getPackageInfo(
                        launchInfo[0], 0).versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: take the first home activity whose package name contains "launcher",
        // case-insensitively.
        if (TextUtils.isEmpty(launchInfo[0])) {
            try {
                List<ResolveInfo> packageInfos = context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo res : packageInfos) {
                    if (null != res && null != res.activityInfo &&
                            null != res.activityInfo.packageName &&
                            !TextUtils.equals("android",
                                    res.activityInfo.packageName)) {
                        if (res.activityInfo.packageName.toLowerCase()
                                .contains("launcher")) {
                            launchInfo[0] = res.activityInfo.packageName;

                            launchInfo[1] = context.getPackageManager()
                                    .getPackageInfo(launchInfo[0], 0)
                                    .versionName;
                            // Stops at the first match so the result follows the order the package
                            // manager returns.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return launchInfo;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds to the nearest pixel, for example 10dp at density 2.75 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean hasShowDialogPermission() {
        PackageManager pm = CoreUtil.getContext().getPackageManager();
        try {
            int showDialog = pm.checkPermission(
                    "android.permission.SYSTEM_ALERT_WINDOW"
                    , CoreUtil.getContext().getPackageName());

            return PackageManager.PERMISSION_GRANTED == showDialog;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * OS type 1 uses the blue color; every other value uses green.
     */
    public static int getBrandColor() {
        int brand = SecurityUtil.getDeviceOsType();
        if (brand == SecurityUtil.HIOS) {

            return CoreUtil.getContext().getResources().getColor(
                    R.color.reminder_btn_color_blue);
        }

        return CoreUtil.getContext().getResources().getColor(
                R.color.reminder_btn_color_green);
    }

    /**
     * Same rule as getBrandColor: type 1 gets the blue-style background, others the green one.
     */
    public static void setBtnBgByBrand(Button button) {
        int brand = SecurityUtil.getDeviceOsType();
        if (brand == SecurityUtil.HIOS) {

            button.setBackground(CoreUtil.getContext().getResources().
                    getDrawable(R.drawable.btn_confirm_hios_bg));
        } else {

            button.setBackground(CoreUtil.getContext().getResources().
                    getDrawable(R.drawable.btn_confirm_xos_bg));
        }
    }

    /**
     * True if the package has a preferred home activity or no other home app is available to
     * choose.
     */
    public static boolean checkAppLauncherDefault(Context context,
                                                  String packageName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);
        List<ComponentName> preferredActivities = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        packageManager.getPreferredActivities(filters, preferredActivities,
                packageName);
        // Any preferred home activity registered by the package counts as default.
        if (preferredActivities != null && preferredActivities.size() > 0) {

            return true;
        } else if (isOnlyOneLauncher(packageManager)) {
            CS.log.d(Constant.TAG, "this is the only one launcher");

            return true;
        } else {

            return false;
        }
    }

    private static boolean isOnlyOneLauncher(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfoList =
                pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        int count = 0;
        for (ResolveInfo info : resolveInfoList) {
            // Negative-priority entries, such as fallback home activities, are not counted as
            // launchers.
            if (info.priority < 0) {
                continue;
            }
            ++count;
        }

        // Zero launchers also returns true.
        return count <= 1;
    }

    /**
     * Calls the hidden IPackageManager.setLastChosenActivity through reflection so the component
     * becomes the home choice; any failure is only logged.
     */
    public static void setLastChosenActivity(Context context
            , ComponentName componentName) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setComponent(componentName);
            Class appGlobalsClass = Class.forName("android.app.AppGlobals");
            Object pm = appGlobalsClass.getMethod("getPackageManager")
                    .invoke(appGlobalsClass);
            Method setLastChosenMethod = Class
                    .forName("android.content.pm.IPackageManager").getMethod(
                            "setLastChosenActivity", Intent.class, String.class
                            , int.class, IntentFilter.class, int.class
                            , ComponentName.class);
            // Match flags and filter must match a plain home intent with default category for the
            // choice to apply to home resolution.
            setLastChosenMethod.invoke(pm, intent, intent
                            .resolveTypeIfNeeded(context.getContentResolver())
                    , PackageManager.MATCH_DEFAULT_ONLY, filter
                    , IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter
                            .MATCH_ADJUSTMENT_NORMAL, intent.getComponent());
        } catch (Exception e) {
            CS.log.e(Constant.TAG, "setLastChosenActivity error:" + e);
        }
    }

    /**
     * Opens the system home chooser so the user can pick a default launcher.
     */
    public static void showHomeSelected(Context context) {
        CS.log.d(Constant.TAG, "setDefaultHome: ");
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setComponent(new ComponentName("android"
                    , "com.android.internal.app.ResolverActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception exception) {
            // If the system chooser cannot be started, a Huawei chooser is tried; note this intent
            // has no NEW_TASK flag, so a non-activity context will fail.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setComponent(new ComponentName(
                        "com.huawei.android.internal.app"
                        , "com.huawei.android.internal.app" +
                                ".HwResolverActivity"));
                context.startActivity(intent);
            } catch (Exception e) {
                CS.log.e(Constant.TAG, "setDefaultHome: "
                        + e.getLocalizedMessage());
            }
        }
    }
}
