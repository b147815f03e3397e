/*
 * Reads the widget's settings from one private preferences file, returning a fixed default when a
 * key is missing or holds 0. It also offers number parsers that swallow errors. Both the update
 * service and the configure screen read settings through these getters.
 */
package com.selnono.widget.couple;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class CommonUtils {

    static SharedPreferences prefs;

    /**
     * Returns 0 for null, empty or malformed text, so a real 0 and a failure look the same.
     */
    public static int parseInt(String strInt) {
        int d = 0;
        try {
            d = Integer.parseInt(strInt);
        } catch (Exception e) {

        }
        return d;
    }

    /**
     * Same contract as parseInt, with 0.0 on failure.
     */
    public static Double parseDouble(String strFloat) {
        Double d = 0.0;
        try {
            d = Double.parseDouble(strFloat);
        } catch (Exception e) {

        }
        return d;
    }

    static int getBackColor(Context context){
        int defaultColor = 4149685;
        int backColor = getSharedPreference(context).getInt(context.getString(R.string.PREF_BACK_COLOR_KEY), defaultColor);
        // A stored 0 counts as unset, so a colour of 0 is never returned.
        if(backColor==0){
            backColor = defaultColor;
        }
        return backColor;
    }

    static int getTextColor(Context context){
        int defaultColor = Color.WHITE;
        int textColor = getSharedPreference(context).getInt(context.getString(R.string.PREF_TEXT_COLOR_KEY), defaultColor);
        if(textColor==0){
            textColor = defaultColor;
        }
        return textColor;
    }

    static int getTransparency(Context context){
        // The configure screen's label shows 179 as 70%.
        int defaultTransparency = 179;
        int transparency = getSharedPreference(context).getInt(context.getString(R.string.PREF_BACK_TRANSPARENCY_KEY), defaultTransparency);
        if(transparency==0){
            transparency = defaultTransparency;
        }
        return transparency;
    }

    static SharedPreferences getSharedPreference(Context context){
        // Cached for the life of the process from the first context passed.
        if(prefs==null) {
            prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    static String getHisName(Context context){
        return getSharedPreference(context).getString(context.getString(R.string.PREF_HISNAME_KEY), "Him");
    }

    static String getHerName(Context context){
        return getSharedPreference(context).getString(context.getString(R.string.PREF_HERNAME_KEY), "Her");
    }
}
