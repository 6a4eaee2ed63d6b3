/*
 * Returns the TelephonyManager device ID, which the activities send as the MobileID request
 * parameter.
 */
package com.tordario.keithwang.logistics.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getImei(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
