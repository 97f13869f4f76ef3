/*
 * Looks up per-activity counts keyed by each Activity class's simple name, either through
 * BaseCounter's readCount or straight from its shared preferences with 0 when absent. Activities
 * with the same simple name in different packages share one count.
 */
package com.belvelor;

import android.app.Activity;
import android.content.Context;

/**
 * Reads counts keyed by an Activity's simple classname
 */
public class ActivityLaunchCounter extends BaseCounter {

    public static int getLaunchCount(final Activity activity) {
        return getLaunchCountFor(activity, activity.getClass());
    }

    public static int getLaunchCountFor(final Context context, Class<? extends Activity> clazz) {
        return readCount(context, clazz.getSimpleName());
    }

    public static int getStoredCountFor(final Context context, Class<? extends Activity> clazz) {
        return getPreferences(context).getInt(clazz.getSimpleName(), 0);
    }

    public static int getStoredCount(final Activity activity) {
        return getStoredCountFor(activity, activity.getClass());
    }
}
