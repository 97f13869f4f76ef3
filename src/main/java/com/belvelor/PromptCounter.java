/*
 * Keeps prompt progress in BaseCounter's shared preferences under key names that decodeString
 * builds from keyTable, each optionally extended by a suffix. Per key set it tracks a count, set
 * by applyCounts from the item list size, and a stored position that applyCounts seeds and
 * addCountFor raises toward that count. A separate flag marks new additions until consumeFlag
 * clears it. Whether count and stored differ decides if RatingPrompt is shown, and getCurrentFor
 * turns the stored position into a 1-based item index.
 */
package com.belvelor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * This class helps manage invocation counts to determine prompt frequency
 */
public class PromptCounter<T> extends BaseCounter {
    /**
     * Signed byte steps read by decodeString; every preference key name depends on these entries,
     * so editing one renames the keys and earlier stored values are no longer read.
     */
    private static final byte[] keyTable = new byte[]{33,-37,4,21,5,-5,19,-11,7,2,-3,12,-8,6,1,9,-18,-5,5,-11,11,8,-11,};
    private static int seed=104;


    /**
     * Whole-number percent; applyCounts takes that share of the list, rounded down, away from the
     * list size.
     */
    private int percent;
    private List<T> items;
    /**
     * Stays null in this class, so applyCounts builds its keys with no suffix.
     */
    private String prefKey = null;
    private Context context;

    public PromptCounter(Context context)
    {
        this.context = context;
    }

    public PromptCounter<T> setItems(final List<T> items) {
        this.items = items;
        return this;
    }

    public PromptCounter setPercent(final int percent) {
        this.percent = percent;
        return this;
    }

    public static void incrementCount(Context context) {
        incrementCountFor(context, null);
    }

    public static void incrementCountFor(Context context, String prefKeySuffix) {
        addCountFor(context, 1, prefKeySuffix);
    }

    public static void addCount(Context context, int amount) {
        addCountFor(context, amount, null);
    }

    /**
     * The stored position defaults to the count when absent, gets the amount added, and is capped
     * at the count: count 10, stored 7, amount 5 gives 12, capped to 10; no lower bound is
     * applied.
     */
    public static void addCountFor(Context context, int amount, String prefKeySuffix) {
        final int totalCount = getCountFor(context, prefKeySuffix);
        SharedPreferences pref = getPreferences(context);

        byte ib = (byte)keyTable[2];
        byte ic = (byte)(ib|0x12);
        String decodedK = decodeString((short)ib,(short)ic,(int)keyTable[8]);

        String key = buildKey(prefKeySuffix, decodedK);
        int storedCount = pref.getInt(key, totalCount);
        storedCount += amount;
        storedCount = storedCount > totalCount ? totalCount : storedCount;

        ib = (byte)keyTable[2];
        ic = (byte)(ib|0x12);
        decodedK = decodeString((short)ib,(short)ic,(int)keyTable[8]);

        key = buildKey(prefKeySuffix, decodedK);
        putInt(context, key, storedCount);

        // The flag key is not passed through buildKey, so every suffix shares one flag.
        ib = (byte)keyTable[20];
        ic = (byte)(ib+4);
        decodedK = decodeString((short)ib,(short)ic,(int)keyTable[9]);

        // Flag for new counts
        putBoolean(context, decodedK, true);
    }

    /**
     * Read-and-clear: returns the flag, false if absent, and writes false back on every call.
     */
    public static boolean consumeFlag(Context context){
        SharedPreferences pref = getPreferences(context);
        byte ib = (byte)keyTable[20];
        byte ic = (byte)(ib+4);
        String decodedK = decodeString((short)ib,(short)ic,(int)keyTable[9]);

        boolean flag = pref.getBoolean(decodedK, false);

        ib = (byte)keyTable[20];
        ic = (byte)(ib+4);
        decodedK = decodeString((short)ib,(short)ic,(int)keyTable[9]);

        putBoolean(context, decodedK, false);
        return flag;
    }

    public PromptCounter apply() {
        return applyCounts(true);
    }

    public PromptCounter applyCounts(boolean prompt) {
        // Without setItems nothing is written or shown.
        if (items != null) {
            final int newCount = items.size();
            // Example: 20 items at 25 percent gives 20 - 500/100 = 15; 7 items at 50 percent
            // rounds the share down to 3, leaving 4.
            final int remaining = newCount - (percent * newCount / 100);
            byte ib = (byte)(keyTable[11]+1);
            byte ic = (byte)(ib-3);
            String decodedK = decodeString((short)ib,(short)ic,(int)keyTable[13]);

            String key = buildKey(prefKey, decodedK);
            putInt(context, key, remaining);

            // skip over resetting the count when there is no new data
            if (newCount != getCountFor(context, prefKey) || isFirstRun(context)) {
                // Reached when the list size differs from the saved count or no unsuffixed stored
                // key exists; the count key then takes the new size.
                ib = (byte)(keyTable[14]-1);
                ic = (byte)keyTable[3];
                decodedK = decodeString((short)ib,(short)ic,(int)keyTable[2]);

                key = buildKey(prefKey, decodedK);
                putInt(context, key, newCount);
                // Seeding happens only when the stored key is absent, so later size changes keep
                // the position; first run with 20 items at 25 percent leaves count 20, stored 15
                // and difference 5.
                if (!hasEntryFor(context, prefKey)) {
                    ib = (byte)keyTable[2];
                    ic = (byte)(ib|0x12);
                    decodedK = decodeString((short)ib,(short)ic,(int)keyTable[8]);

                    key = buildKey(prefKey, decodedK);
                    putInt(context, key, remaining);
                }
            }

            if (prompt) {
                // prepare runs whenever prompting is on; show follows only when count and stored
                // differ.
                RatingPrompt.prepare(context);
                if (hasDifferenceFor(context, prefKey)) {
                    RatingPrompt.show(context);
                }
            }
        }
        return this;
    }

    public static int getRemaining(Context context) {
        // Count minus (count minus stored) reduces to the stored position.
        return getCount(context) - getDifference(context);
    }

    public static int getRemainingFor(Context context, String prefKeySuffix) {
        return getCountFor(context, prefKeySuffix) - getDifferenceFor(context, prefKeySuffix);
    }

    public static int getCount(Context context) {
        return getCountFor(context, null);
    }

    public static int getCountFor(Context context, String prefKeySuffix) {
        byte ib = (byte)(keyTable[14]-1);
        byte ic = (byte)keyTable[3];
        String decodedK = decodeString((short) ib, (short) ic, (int) keyTable[2]);

        String key = buildKey(prefKeySuffix, decodedK);

        return getPreferences(context).getInt(key, 0);
    }

    public static int getDifference(Context context) {
        return getCount(context) - getStoredCount(context);
    }

    public static int getDifferenceFor(Context context, String prefKeySuffix) {
        return getCountFor(context, prefKeySuffix) - getStoredCountFor(context, prefKeySuffix);
    }

    public static int getStoredCount(Context context) {
        return getStoredCountFor(context, null);
    }

    public static int getStoredCountFor(Context context, String prefKeySuffix) {
        byte ib = (byte)keyTable[2];
        byte ic = (byte)(ib|0x12);
        String decodedK = decodeString((short)ib,(short)ic,(int)keyTable[8]);
        String key = buildKey(prefKeySuffix, decodedK);

        int totalCount = getCountFor(context, prefKeySuffix);
        // An absent stored key falls back to the count, so the difference is 0 and hasDifference
        // false until one is written.
        return getPreferences(context).getInt(key, totalCount);
    }

    public T getCurrent() {
        return getCurrentFor(null);
    }

    public T getCurrentFor(String prefKeySuffix) {
        // The stored position is a 1-based index: stored 15 gives items.get(14), while 0,
        // negatives or values above the list size give null; setItems must have run.
        int index = getRemainingFor(context, prefKeySuffix);
        return isValidIndex(index) ? items.get(index - 1) : null;
    }

    public static boolean hasDifferenceFor(Context context, String prefKeySuffix) {
        return getCountFor(context, prefKeySuffix) != getStoredCountFor(context, prefKeySuffix);
    }

    public static boolean hasDifference(Context context) {
        return hasDifferenceFor(context, null);
    }

    private static boolean isFirstRun(Context context) {
        return isFirstRunFor(context, null);
    }

    private static boolean isFirstRunFor(Context context, String prefKeySuffix) {
        SharedPreferences pref = getPreferences(context);
        byte ib = (byte)keyTable[2];
        byte ic = (byte)(ib|0x12);
        String decodedK = decodeString((short)ib,(short)ic,(int)keyTable[8]);
        String key = buildKey(prefKeySuffix,decodedK);
        // isFirstRunFor and hasEntryFor test the same stored key and return opposite results.
        return !pref.contains(key);
    }

    public static boolean hasEntryFor(Context context, String prefKeySuffix) {
        SharedPreferences pref = getPreferences(context);
        byte ib = (byte)keyTable[2];
        byte ic = (byte)(ib|0x12);
        String decodedK = decodeString((short)ib,(short)ic,(int)keyTable[8]);
        String key = buildKey(prefKeySuffix,decodedK);

        return pref.contains(key);
    }

    private boolean isValidIndex(int index) {
        return index > 0 && index <= items.size();
    }

    private static String buildKey(String prefKeySuffix, String key) {
        // A null suffix keeps the base key; otherwise a decoded separator and the suffix are
        // appended, giving each suffix its own keys.
        if (prefKeySuffix == null) {
            return key;
        }
        byte ib = (byte)keyTable[6];
        byte ic = (byte)(keyTable[14]-1);
        return key + decodeString((short)ib,(short)ic,(int)ic) + prefKeySuffix;
    }

    // Decodes a string from keyTable, starting at the given table offset and initial value
    private static String decodeString(short offset, short start, int length) {
        // Produces length + 1 characters: the first is start + 95, and each next one is the
        // previous minus the table entry at offset + 4 onward, one entry per step.
        int position = 0;
        int size = length + 1;
        int tableIndex = offset + 4;
        byte[] table = keyTable;
        int value = start + 95;
        byte[] bytes = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = last + -value;
            tableIndex++;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position++ == last) {
                // The constructor with high byte 0 maps each byte to the char of its unsigned
                // value, so -1 becomes U+00FF; intern returns the shared instance.
                return new String(bytes, 0).intern();
            }
            value += -table[tableIndex];
            tableIndex++;
        }
    }
}
