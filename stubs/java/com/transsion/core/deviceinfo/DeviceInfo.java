/*
 * Stand-in for the outside core library's DeviceInfo: reads the SIM's subscriber id from the
 * platform's TelephonyManager.
 */
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;

public class DeviceInfo {

    /**
     * Null when there is no SIM or the id can't be read, for example without phone permission.
     */
    public static String getIMSI() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) CoreUtil.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
