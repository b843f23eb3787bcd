package com.zenbevio.unitysocial.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable ID for this device: ANDROID_ID where the device gives one, else a UUID made on the
 * first call and kept in SharedPreferences. Never null.
 */
public class DeviceIdentifier {
    public static String getId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }

        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID_STORE_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID_STORE_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEVICE_ID_STORE_DEVICE_ID, deviceId);
            editor.commit();
        }
        return deviceId;
    }

    private static final String DEVICE_ID_STORE_NAME = "unity_social_device_id_store";
    private static final String DEVICE_ID_STORE_DEVICE_ID = "device_id";
}
