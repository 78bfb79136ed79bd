package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id: made once from ANDROID_ID, or a random UUID where that is blank, and kept in the
 * app's preferences.
 */
public class GetDevice {
    private static final String KEY = "device_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public static String readDeviceID(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.trim().isEmpty()) {
            id = UUID.randomUUID().toString();
        }
        prefs(context).edit().putString(KEY, id).apply();
        return id;
    }
}
