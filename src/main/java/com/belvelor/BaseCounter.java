/*
 * Static helpers that read and write ints and booleans in the default shared preferences of the
 * given context.
 */
package com.belvelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps counts and flags in the app's default shared preferences.
 */
public class BaseCounter {

    /**
     * They are protected, so only subclasses and this package reach them.
     */
    protected static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected static void putInt(final Context context, String key, int value) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    protected static void putBoolean(final Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Counts one more under key and returns the new count.
     */
    protected static int readCount(final Context context, String key) {
        // A missing key counts as 0, so the first call stores and returns 1, the next 2.
        int count = getPreferences(context).getInt(key, 0) + 1;
        putInt(context, key, count);
        return count;
    }
}
