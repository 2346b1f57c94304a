/*
 * Reads and writes strings, ints, booleans, longs and string sets in private SharedPreferences
 * files. Most methods choose one of two fixed files through the isImportant flag, and the short
 * overloads always use the normal file. The create/getSave methods and the name-taking getInt and
 * getBoolean open whatever file name the caller passes. The class keeps no state: each call
 * reopens its file through the Context, and every write ends with commit(), which writes
 * synchronously. Every write except clear returns commit()'s success flag.
 */
package com.elvano.sdk.gtarcade.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class PreferenceTools {

    /**
     * Uses the normal file. A missing key returns an empty string, so a stored empty string cannot
     * be told apart from an absent key.
     */
    public static final String getString(Context context, String key) {
        return getString(context, key, false);
    }

    public static final String getString(Context context, String key, boolean isImportant) {
        // isImportant only chooses which of the two fixed files is opened. A key of the same name
        // in the normal file and in the important file holds two separate values.
        SharedPreferences sharedPreferences = context.getSharedPreferences(isImportant ? "yz_grarcade_important"
                : "yz_grarcade_normal", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Uses the normal file and returns -1 for a missing key, so a stored -1 looks the same as no
     * value.
     */
    public static final int getInt(Context context, String key) {
        return getInt(context, key, false);
    }

    public static final int getInt(Context context, String key, boolean isImportant) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isImportant ? "yz_grarcade_important"
                : "yz_grarcade_normal", Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return sharedPreferences.getInt(key, -1);
    }

    public static final boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static final boolean getBoolean(Context context, String key, boolean isImportant) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isImportant ? "yz_grarcade_important"
                : "yz_grarcade_normal", Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean saveString(Context context, String key, String value) {
        return saveString(context, key, value, false);
    }

    public static boolean saveString(Context context, String key, String value, boolean isImportant) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isImportant ? "yz_grarcade_important"
                : "yz_grarcade_normal", Context.MODE_PRIVATE);
        // commit() blocks the calling thread until the file is written and returns false if the
        // write fails.
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public static boolean saveInt(Context context, String key, int value) {
        return saveInt(context, key, value, false);
    }

    public static boolean saveInt(Context context, String key, int value, boolean isImportant) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isImportant ? "yz_grarcade_important"
                : "yz_grarcade_normal", Context.MODE_PRIVATE);
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        return saveBoolean(context, key, value, false);
    }

    public static boolean saveBoolean(Context context, String key, boolean value, boolean isImportant) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isImportant ? "yz_grarcade_important"
                : "yz_grarcade_normal", Context.MODE_PRIVATE);
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Empties only the normal file. Entries in the important file and in any caller-named file are
     * kept.
     */
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("yz_grarcade_normal", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }


    /**
     * name may be any file name. Passing one of the two fixed names reaches the same file that the
     * isImportant methods use.
     */
    public static boolean createSaveString(Context context, String name, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public static boolean createSaveStringSet(Context context, String name, String key, Set<String> values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putStringSet(key, values).commit();
    }

    public static boolean createSaveLong(Context context, String name, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putLong(key, value).commit();
    }

    public static String getSaveString(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * setTime is the default, returned when the key is absent.
     */
    public static Set<String> getSaveStringSet(Context context, String name, String key, Set<String> setTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet(key, setTime);
    }

    /**
     * A missing key reads as 0, which is then boxed into a Long.
     */
    public static Long getSaveLong(Context context, String name, String key){
		SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, 0);
	}
	
    public static boolean createSaveInt(Context context, String name, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Reads the named file with the same -1 default as getInt(context, key). This overload differs
     * from the isImportant one only in the type of its third argument.
     */
    public static final int getInt(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, -1);
    }

    public static boolean createSaveBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Reads the named file. A missing key reads as false.
     */
    public static final boolean getBoolean(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

}
