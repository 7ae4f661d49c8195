/*
 * Reads and writes boolean settings in one private preferences file, fetched on each call from
 * PApp's instance. The fullscreen flag is one such setting, kept under its own key with false as
 * its default.
 */
package com.alsadex.partition.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsadex.partition.define.PApp;

/**
 * App-wide settings in one preferences file, reached through PApp's instance so callers need no
 * Context.
 */
public class SharedPrefUtil {
    private static final String FULLSCREEN = "fullscreen";

    private static SharedPreferences getPref() {
        return PApp.getInstance().getSharedPreferences("partition", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // commit writes before it returns, so a read straight after sees the value.
        getPref().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }

    public static void saveFullscreen(boolean fullscreen) {
        putBoolean(FULLSCREEN, fullscreen);
    }

    public static boolean getFullsreen() {
        return getBoolean(FULLSCREEN, false);
    }
}
