/*
 * Wraps Android SharedPreferences reads and writes of boolean, float, long, int and String values,
 * plus a clear-all, behind static methods that each take a Context, an optional file name and a
 * key. Each method resolves its store the same way. A non-empty file name opens that private named
 * file, while null or empty falls back to the app's default preferences. So a value can only be
 * read back with the same file-name choice used to write it. Writers commit synchronously and
 * ignore whether the write succeeded.
 */
package com.android.byodclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Stateless; each call looks the store up again from the Context, so the preference files are the
 * only state shared between calls.
 */
public class SharedPreManager {
    /** Save the BOOL value **/
    public static void setBooleanValue(Context context, String fileName, String key, Boolean value) {
        SharedPreferences sharedPreferences;
        // Null or empty fileName selects the default preferences; any other name selects a private
        // file of that name.
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // dropped here, so a failed write goes unreported.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }
    /** Read the bool value, default value is default Value **/
    public static boolean getBooleanValue(Context context, String fileName, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // defaultValue is returned only when the key is absent; a key stored under another type
        // makes SharedPreferences throw ClassCastException.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /** Save the Float value **/
    public static void setFloatValue(Context context, String fileName, String key, float value) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Stored as a float, so the value must be read back with getFloatValue rather than the int
        // or long readers.
        sharedPreferences.edit().putFloat(key, value).commit();
    }
    /** in SharedPreferences reading float, defaultFloat is default value **/
    public static float getFloatValue(Context context, String fileName, String key, float defaultFloat) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A missing key yields defaultFloat; a key held as another type throws ClassCastException.
        return sharedPreferences.getFloat(key, defaultFloat);
    }

    /** Save the long value **/
    public static void setLongValue(Context context, String fileName, String key, long value) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Same resolution and synchronous commit as the other writers; an int stored earlier under
        // this key is overwritten with a long.
        sharedPreferences.edit().putLong(key, value).commit();
    }
    /** Read long, defaultLong is default value **/
    public static long getLongValue(Context context, String fileName, String key, long defaultLong) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // A value saved through setIntValue is not widened here; reading it as a long throws
        // ClassCastException.
        return sharedPreferences.getLong(key, defaultLong);
    }

    /** Save int value **/
    public static void setIntValue(Context context, String fileName, String key, int value) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Same store choice as the readers, so pass the identical fileName to getIntValue.
        sharedPreferences.edit().putInt(key, value).commit();
    }
    /** Read int  **/
    public static int getIntValue(Context context, String fileName, String key, int defaultInt) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // defaultInt is returned only when the key is absent in the chosen store.
        return sharedPreferences.getInt(key, defaultInt);
    }

    /** Save String **/
    public static void setStringValue(Context context, String fileName, String key, String value) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Overwrites any earlier value under this key in the chosen store, whatever its type.
        sharedPreferences.edit().putString(key, value).commit();
    }
    /** Reading String with default String **/
    public static String getStringValue(Context context, String fileName, String key, String defaultValue) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // May return null when defaultValue is null and the key is absent.
        return sharedPreferences.getString(key, defaultValue);
    }

    /** Clear all data **/
    public static void sharedPreferencesClear(Context context, String fileName) {
        SharedPreferences sharedPreferences;
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Removes every key in the chosen store, including keys not written through this class,
        // and commits synchronously; other stores are left untouched.
        sharedPreferences.edit().clear().commit();
    }

}
