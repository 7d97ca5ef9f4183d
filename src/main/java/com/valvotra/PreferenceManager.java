/*
 * Static key-value helpers over one app-private SharedPreferences file. Each call fetches that
 * file again through the passed Context, so the class keeps no state of its own and any Context of
 * the app reaches the same values.
 */
package com.valvotra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one private SharedPreferences file. Unset strings read null,
 * unset booleans false, and unset ints and longs -1.
 */
public class PreferenceManager {

    private static final String PREFERENCES_NAME = "valvotra";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A stored -1 reads the same as an unset key.
        return getPreferences(context).getInt(key, -1);
    }

    public static void setLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, -1L);
    }
}
