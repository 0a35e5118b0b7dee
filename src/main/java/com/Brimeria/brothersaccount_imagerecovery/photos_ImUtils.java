/*
 * Static helpers that read and write string and int values in the app's default SharedPreferences,
 * plus one that stores a map as JSON text. Each save uses commit, so the write finishes before the
 * method returns. Missing keys read as an empty string or 0.
 */
package com.Brimeria.brothersaccount_imagerecovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.HashMap;

public class photos_ImUtils {
    
    public static String getPreferences(String key,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when key is absent.
        return pref.getString(key,"");
    }

    public static boolean savePreferences(String key,String value,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        // commit writes synchronously; its result is ignored and true is always returned.
        editor.commit();
        return true;
    }
    /**
     * Stores the map under key as JSON text, which getPreferences(key) returns.
     */
    public static boolean savePreferenceshash(String key,HashMap value,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,new JSONObject(value).toString());
        editor.commit();
        return true;
    }

    public static int getPreferencesInt(String key,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when key is absent.
        return pref.getInt(key,0);
    }
    public static boolean savePreferencesInt(String key,int value,Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key,value);
        // Unlike the string savers, this returns commit's own success flag.
        return editor.commit();
    }
}
