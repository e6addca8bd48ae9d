package com.syvivel.auto.network.refresher.classes;

import android.content.Context;

/**
 * The app's on/off settings, such as "NOTIFICATION" for the daily refresh reminder; off until set.
 */
public class PreferenceValues {

    private static final String PREFS_NAME = "settings";

    public static boolean getNotificationServiceOnOff(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setNotificationServiceOnOff(String key, boolean value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
