/*
 * Wraps Android SharedPreferences so that callers read and write single values by file name and
 * key. Every method opens the named file in private mode. Writes go through an editor with commit,
 * and reads fall back to a fixed default when the key is absent. Objects are stored as Gson JSON
 * text under a string key, so readObject must be given the same class that writeObject serialised.
 */
package com.dorvatra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public final class PreferencesUtils {

    /********************************************************
     *
     *  CONSTANTS VALUES
     *
     ********************************************************/
    public static final String TAG = "PreferencesUtils";

    /********************************************************
     *
     *  WRITE
     *
     ********************************************************/
    public static void writeString(Context mContext, String prefsName, String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        pref.edit().putString(key, value).commit();
    }

    public static void writeInt(Context mContext, String prefsName, String key, int value) {
        SharedPreferences pref = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).commit();
    }

    public static void writeBoolean(Context context, String prefsName, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).commit();
    }

    public static void writeFloat(Context context, String prefsName, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        pref.edit().putFloat(key, value).commit();
    }

    public static void writeLong(Context context, String prefsName, String key, Long value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // putLong takes a primitive, so a null Long throws NullPointerException on unboxing.
        pref.edit().putLong(key, value).commit();
    }

    /********************************************************
     *
     *  READ
     *
     ********************************************************/
    public static String readString(Context mContext, String prefsName, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns null when the key is missing, and readObject relies on that null to detect an
        // absent object.
        return pref.getString(key, null);
    }

    public static int readInt(Context mContext, String prefsName, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key reads as -1, the same as a stored -1, so callers cannot tell the two
        // apart; readFloat and readLong behave the same. A key holding a different type throws
        // ClassCastException.
        return pref.getInt(key, -1);
    }

    public static boolean readBoolean(Context mContext, String prefsName, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public static float readFloat(Context context, String prefsName, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getFloat(key, -1);
    }

    public static long readLong(Context context, String prefsName, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getLong(key, -1);
    }

    /********************************************************
     *
     *  OBJECTS WRITE/READ
     *
     ********************************************************/
    public static void writeObject(Context context, String prefsName, String key, Object object) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Passing the runtime class makes Gson serialise the object's actual fields rather than
        // those of a declared type; a null object throws NullPointerException at getClass.
        String strObject = new Gson().toJson(object, object.getClass());

        // Stored objects may hold tokens or profile data, so their content is not logged
        Log.d(TAG, "strObject to write for key : "+key);

        pref.edit().putString(key, strObject).commit();
    }

    public static Object readObject(Context context, String prefsName, String key, Class<?> className) {
        String strObject = readString(context, prefsName, key);

        Log.d(TAG, "strObject to read for key : "+key);

        if(strObject != null) {
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException if the stored text is not valid JSON for className,
            // and the caller must cast the returned Object.
            return gson.fromJson(strObject, className);
        } else {
            return null;
        }


    }

    /********************************************************
     *
     *  REMOVE VALUES
     *
     ********************************************************/
    public static void remove(Context context, String prefsName, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Removes the key, so later reads return their defaults.
        pref.edit().remove(key).commit();
    }

}
