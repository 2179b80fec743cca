/*
 * Gathers small static helpers used across the app: DES encryption of strings to and from Base64
 * text, a Base64 MD5 digest of a file, and reads of device state such as a system property, the
 * foreground package, the user id, an app-specific external directory, the brand family,
 * IMSI-derived codes and the serving cell. No method depends on another except the desEncrypt and
 * desDecrypt pairs, whose String forms wrap the byte forms. The only mutable state is the cached
 * UsageStatsManager. Most methods swallow failures and return a fallback ("", null, 0 or -1)
 * rather than throw.
 */
package com.android.remindmessage.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;

import com.android.remindmessage.constants.Constant;
import com.android.remindmessage.log.CS;
import com.transsion.core.deviceinfo.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurityUtil {

    /**
     * Key text used by the one-argument desEncrypt and desDecrypt, so text encrypted with the
     * default round-trips only through the default.
     */
    public static final String DEFAULT_PASSWORD = "CHANGEME";
    private static final String CUSTOM_BUILD_VERSION_PROPERTY = "ro.mediatek.version.release";

    // 解密数据
    public static String desDecrypt(String data, String passWord) throws Exception {
        // Expects the NO_WRAP Base64 produced by desEncrypt(String, String); decryption failures
        // such as a wrong key or bad padding propagate to the caller instead of yielding "".
        byte[] bt = Base64.decode(data, Base64.NO_WRAP);
        return new String(desDecrypt(bt, passWord), Charset.defaultCharset());
    }

    public static String desDecrypt(String data) throws Exception {
        return desDecrypt(data, DEFAULT_PASSWORD);
    }

    // 加密数据
    private static byte[] desEncrypt(byte[] data, String password) {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            return cipher.doFinal(data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of the byte-array desEncrypt with the same key derivation, so both sides must use the
     * same password; unlike the encrypt side, every exception is thrown to the caller.
     */
    private static byte[] desDecrypt(byte[] src, String password) throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 创建一个DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(password.getBytes());
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey key = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        // 正式执行解密操作
        return cipher.doFinal(src);
    }

    public static String desEncrypt(String plainText) {
        return desEncrypt(plainText, DEFAULT_PASSWORD);
    }

    public static String desEncrypt(String plainText, String passWord) {
        try {
            byte[] encryptByte = desEncrypt(plainText.getBytes(), passWord);
            // null when the key is refused, e.g. a password shorter than 8 bytes
            if (encryptByte == null) {
                return "";
            }
            // The Base64 output is ASCII, so decoding it as UTF-8 cannot alter it.
            return new String(Base64.encode(encryptByte, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns the 16-byte digest as NO_WRAP
     * Base64 (24 characters), not hex; null for a directory or missing path.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // digest is non-null once MD5 was obtained, even if reading later failed, so a read error
        // yields the digest of only the bytes read so far.
        if (digest != null) {
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } else {
            return null;
        }
    }

    /**
     * Reads a vendor system property through the hidden SystemProperties.get(key, default);
     * returns "" when the property is unset or the reflection fails.
     */
    public static String getBuildVersion() {
        String BuildVersion = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            BuildVersion = (String) (get.invoke(c, CUSTOM_BUILD_VERSION_PROPERTY, ""));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return BuildVersion;
    }

    /**
     * Cached from the first Context passed to getLauncherTopApp and reused for every later call.
     */
    private static UsageStatsManager sUsageStatsManager = null;
    /**
     * Brand-family codes shared by isBrandMatch and getDeviceOsType, where -1 means no family
     * matched.
     */
    public static final int HIOS = 1;
    public static final int XOS = 2;
    public static final int ITEL = 3;
    public static final int REMOVE_TASK_KILL_PROCESS = 0x0001;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getLauncherTopApp(Context context) {
        // Before Lollipop the top task of getRunningTasks(1) gives the foreground package
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
            if (null != appTasks && !appTasks.isEmpty()) {
                return appTasks.get(0).topActivity.getPackageName();
            }
        } else {
            long ts = System.currentTimeMillis();
            UsageEvents usageEvents = null;
            // Only usage events from the last 1000 ms are scanned, so if no app came to the
            // foreground in that second the method returns "".
            long past = ts - 1000;
            if (sUsageStatsManager == null) {
                sUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            }
            String topPkgName = "";
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents = sUsageStatsManager.queryEvents(past, ts);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    // Later events overwrite earlier ones, so the package of the most recent
                    // MOVE_TO_FOREGROUND in the window wins.
                    topPkgName = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(topPkgName)) {
                return topPkgName;
            }

        }
        return "";
    }

    /**
     * Calls Context.getUserId through reflection; if the method is missing or the call fails, the
     * default user 0 is returned.
     */
    public static int getUserId(Context context) {
        int userId = 0;
        try {
            Method getUserId = Context.class.getMethod("getUserId");
            try {
                userId = (Integer) getUserId.invoke(context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * 得到外部存储路径的统一入口，因为部分手机使用了非系统默认的路径，导致直接使用代码拿不到
     * 对于这些手机再使用反射型方式进行获取一次
     */
    public static String getExternalPath(Context context) {
        // Tries the public app-specific external files directory, then the external cache
        // directory, and only when both are null falls back to reflection.
        File path = context.getExternalFilesDir(null);
        if (path == null) {
            path = context.getExternalCacheDir();
        }
        if (path == null) {
            try {
                Class<?> clazz = Class.forName("android.os.Environment");
                Method method_initCurrentUser = clazz.getMethod("initForCurrentUser");
                method_initCurrentUser.setAccessible(true);
                // initForCurrentUser has to run first so that the sCurrentUser field read next is
                // populated.
                method_initCurrentUser.invoke(null);

                Field field = clazz.getDeclaredField("sCurrentUser");
                field.setAccessible(true);
                Object sCurrentUser = field.get(clazz);

                Class<?> clazz_inner = Class.forName("android.os.Environment$UserEnvironment");
                Method method_inner = clazz_inner.getMethod("getExternalStorageAppDataDirectory", String.class);
                method_inner.setAccessible(true);

                // Asks the current user's environment for this package's external app-data
                // directory; any reflection failure leaves path null, so the method returns null.
                path = (File) method_inner.invoke(sCurrentUser, context.getPackageName());
            } catch (Exception e) {
                CS.log.e(Constant.TAG, e.getLocalizedMessage());
            }
        }
        if (path != null) {
            return path.toString();
        } else {
            return null;
        }
    }

    /**
     * Compares the lowercased Build.BRAND against the fixed token for the given family; an unknown
     * brandIndex is false.
     */
    public static boolean isBrandMatch(int brandIndex) {
        boolean ret = false;
        String brand = android.os.Build.BRAND;
        if (brandIndex == HIOS) {
            ret = brand.toLowerCase().contains("tecno");
        } else if (brandIndex == XOS) {
            ret = brand.toLowerCase().contains("infinix");
        } else if (brandIndex == ITEL) {
            ret = brand.toLowerCase().contains("itel");
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Same token checks as isBrandMatch, tried in order HIOS, XOS, ITEL, so a brand containing two
     * tokens reports the first.
     */
    public static int getDeviceOsType() {
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) return -1;
        if (brand.toLowerCase().contains("tecno")) {
            return HIOS;
        } else if (brand.toLowerCase().contains("infinix")) {
            return XOS;
        } else if (brand.toLowerCase().contains("itel")) {
            return ITEL;
        } else {
            return -1;
        }
    }

    /**
     * Looks through at most the 5 most recent tasks, including excluded ones, removes the first
     * whose base intent belongs to pkgName, then stops.
     */
    public static void killApp(Context context, String pkgName) {
        try {
            //前面是获取到ActivityManager,这个是需要的 ，下面需要到列表
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(5,
                    ActivityManager.RECENT_WITH_EXCLUDED);
            for (ActivityManager.RecentTaskInfo rt : recentTasks) {
                if (am != null) {
                    String pkg = "";
                    if (rt.baseIntent != null) {
                        pkg = rt.baseIntent.getComponent().getPackageName();
                    }
                    CS.log.d("recent", "killApp: list---" + pkg);
                    // A null pkgName throws here and is swallowed by the outer catch, so nothing
                    // is removed.
                    if (pkgName.equals(pkg)) {
                        // Before Lollipop removeTask takes a flags argument, and
                        // REMOVE_TASK_KILL_PROCESS (1) asks for the process to be killed too;
                        // later releases expose only removeTask(int).
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            Method clearAll = am.getClass().getMethod(
                                    "removeTask", int.class, int.class);
                            clearAll.setAccessible(true);
                            clearAll.invoke(am, rt.persistentId,
                                    REMOVE_TASK_KILL_PROCESS);
                        } else {
                            Method clearAll = am.getClass().getMethod(
                                    "removeTask", int.class);
                            clearAll.setAccessible(true);
                            clearAll.invoke(am, rt.persistentId);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns IMSI characters 3 and 4 as a two-digit code; for an IMSI like "12345678901" that is
     * "45". An empty IMSI or one shorter than 5 characters yields "".
     */
    public static String getMNC() {
        String imsi;
        String result = "";
        imsi = DeviceInfo.getIMSI();
        try {
            if (TextUtils.isEmpty(imsi)) {
                return "";
            }
            result = imsi.substring(3, 5);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the first three IMSI characters, e.g. "123" for "12345678901", or "" when the IMSI
     * is empty or too short.
     */
    public static String getMCC() {
        String imsi;
        String result = "";
        imsi = DeviceInfo.getIMSI();
        try {
            if (!TextUtils.isEmpty(imsi)) {
                result = imsi.substring(0, 3);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns -1 unless fine or coarse location permission is granted; otherwise reads the GSM
     * cell id and, if that left -1, the CDMA base station id.
     */
    public static int getCid(Context context) {
        int cid = -1;
        TelephonyManager telephonyManager = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return cid;
        }
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // When the cell location is a CdmaCellLocation this cast throws, the exception is
            // ignored, and the finally block tries the CDMA branch.
            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
            cid = location.getCid();
        } catch (Exception e) {
        } finally {
            if (cid == -1)
                try {
                    CdmaCellLocation location_cdma = (CdmaCellLocation) telephonyManager.getCellLocation();
                    cid = location_cdma.getBaseStationId();
                } catch (Exception e) {
                }
        }
        return cid;
    }

    /**
     * Same permission check and GSM-then-CDMA fallback as getCid, returning the GSM location area
     * code or the CDMA network id, or -1.
     */
    public static int getLac(Context context) {
        int lac = -1;
        TelephonyManager telephonyManager = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return lac;
        }
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
            lac = location.getLac();
        } catch (Exception e) {
        } finally {
            if (lac == -1)
                try {
                    CdmaCellLocation location_cdma = (CdmaCellLocation) telephonyManager.getCellLocation();
                    lac = location_cdma.getNetworkId();
                } catch (Exception e) {
                }
        }
        return lac;
    }
}
