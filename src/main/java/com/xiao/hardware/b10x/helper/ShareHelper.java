/*
 * Persists the chosen app language as an int in a private preferences file named after the package
 * plus ".config".
 */
package com.xiao.hardware.b10x.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiao.hardware.b10x.RAApplication;

public class ShareHelper {

    /**
     * Opened when the class is first used, so the application context must already exist by then.
     */
    private static final SharedPreferences share = RAApplication.getAppContext().getSharedPreferences(
            RAApplication.getAppContext().getPackageName() + ".config", Context.MODE_PRIVATE);

    private static final String SHARE_LANGUAGE_KEY = "share.language.key";

    public static RAConfig.LANGUAGE getLanguage() {
        int value = share.getInt(SHARE_LANGUAGE_KEY, -1);
        // A missing key reads -1 and, like any out-of-range ordinal, falls back to the system
        // language.
        if (value < 0 || value >= RAConfig.LANGUAGE.values().length)
            return XHelper.getSystemLanguage();
        return RAConfig.LANGUAGE.values()[value];
    }

    public static void setLanguage(RAConfig.LANGUAGE language) {
        share.edit().putInt(SHARE_LANGUAGE_KEY, language.ordinal()).commit();
    }

}
