/*
 * Looks up localized UI text saved under lowercased keys, falling back to a given default.
 */
package com.alvonia.wovo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvonia.wovo.WovoApplication;

public class ResourceUtility
{
    public static String getString(String key, String defaultStr)
    {
        String exam = "";
        try
        {
            SharedPreferences mSharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("MAIN_RESOURCE", Context.MODE_PRIVATE);
            // The key is lowercased first, so getString("NewMsg", "New Message") reads newmsg and
            // returns New Message when that entry is absent or when reading the preferences
            // throws.
            exam = mSharedPreferences.getString(key.toLowerCase(),defaultStr);

        }
        catch (Exception r)
        {
            r.printStackTrace();
            exam = defaultStr;
        }
        return exam;
    }
}
