package com.alvonia.wovo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alvonia.wovo.WovoApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers over the app's preference file, the device id and the calendar's dates, all
 * reached through the application context so no Activity is needed.
 */
public class Helper {

    private static final String LOG_TAG = Helper.class.getSimpleName();

    /**
     * Entries of "keepLogged" that belong to the device rather than to the signed-in user, and so
     * survive clearSharedPreference: the tenant API address, the chosen language (and whether the
     * app was used before, which decides where the language comes from), the disclaimer answer
     * and the push registration.
     */
    private static final String[] DEVICE_KEYS = {
            Config.WOVO_API_URL,
            Config.CURRENT_LANGUAGE,
            Config.CURRENT_LANGUAGE_ID,
            Config.LOGGED_ONCE,
            Config.DISCLAIMER_SHOWN,
            Config.DEVICE_REGISTERED,
            Config.DEVICE_TOKEN
    };

    /**
     * Every preference helper here goes through this one private file, so reads and writes of a
     * key always meet.
     */
    private static SharedPreferences getPreferences() {
        return WovoApplication.getInstance().getContext().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes the signed-in user's data from "keepLogged" (session flags, token, user, company,
     * PIN and password entries, biometric opt-in, e-learning tokens, ...), keeping only the
     * device-level entries listed in DEVICE_KEYS. Written with commit, so the next screen reads
     * the cleared values.
     */
    public static void clearSharedPreference() {
        try {
            SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Removals are only queued on the editor and applied at commit, so walking the key set
            // here is not disturbed by them.
            for (String key : preferences.getAll().keySet()) {
                boolean keep = false;
                for (String deviceKey : DEVICE_KEYS) {
                    if (deviceKey.equals(key)) {
                        keep = true;
                        break;
                    }
                }
                if (!keep) {
                    editor.remove(key);
                }
            }
            editor.commit();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "clearSharedPreference : error : " + e.toString());
        }
    }

    /**
     * Gives defValue both when the key is missing and when reading fails, for example when the
     * stored value is not a String.
     */
    public static String getStoredPrefString(String key, String defValue) {
        try {
            return getPreferences().getString(key, defValue);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getStoredPrefString : error : " + e.toString());
            return defValue;
        }
    }

    public static void saveStringValueToPreferences(String key, String value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        getPreferences().edit().putString(key, value).apply();
    }

    /** The device's Settings.Secure.ANDROID_ID, as the registration calls send it. */
    public static String getDeviceId() {
        return Settings.Secure.getString(WovoApplication.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /** True when the stored app language is Georgian ("ka", e.g. "ka-GE"). */
    public static boolean isCurrentLngGeorgian(Context context) {
        // With no stored language this reads "en-US", so a fresh install counts as not Georgian.
        String language = context.getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(Config.CURRENT_LANGUAGE, "en-US");
        return language != null && (language.equalsIgnoreCase("ka") || language.toLowerCase(Locale.ROOT).startsWith("ka-")
                || language.toLowerCase(Locale.ROOT).startsWith("ka_"));
    }

    /**
     * True when the event day is before today. The date is "day-month-year" with a 0-based
     * month, as the calendar screens store it (5 March 2024 is "5-2-2024"). Events of today are
     * not past. An unreadable date counts as not past.
     */
    public static boolean isPastEvent(String ddMMYYYY) {
        try {
            // Calendar is lenient, so out-of-range parts roll over instead of failing: "32-0-2024"
            // becomes 1 February 2024.
            String[] parts = ddMMYYYY.trim().split("-");
            int day = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int year = Integer.parseInt(parts[2].trim());

            Calendar event = Calendar.getInstance();
            // clear zeroes the time fields, so only the day is compared and an event set for today
            // sits at midnight.
            event.clear();
            event.set(year, month, day);

            Calendar today = Calendar.getInstance();
            // Midnight of today, so an event of today is not before it and counts as not past.
            Calendar todayStart = Calendar.getInstance();
            todayStart.clear();
            todayStart.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

            return event.before(todayStart);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "isPastEvent : error : " + e.toString());
            return false;
        }
    }

    /**
     * "&lt;Month&gt; &lt;Year&gt;" in the app's language, month 0-based: getMonthYear(2, 2024, ctx)
     * gives "March 2024" in English. The month is its stand-alone name with any space removed,
     * so callers can split the result on the one space.
     */
    public static String getMonthYear(int month, int year, Context context) {
        Locale locale = getAppLocale(context);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // "LLLL" asks for the stand-alone month name, which in some languages differs from the
        // form used inside a date ("MMMM").
        String monthName = new SimpleDateFormat("LLLL", locale).format(calendar.getTime()).replace(" ", "");
        return monthName + " " + year;
    }

    /** The date written out in full in the app's language, month 0-based. */
    public static String getSelectedDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        // A null context makes getAppLocale use the application context.
        return DateFormat.getDateInstance(DateFormat.LONG, getAppLocale(null)).format(calendar.getTime());
    }

    /**
     * The day clamped to the length of the month (0-based) in that year: 31 in a 30-day month
     * gives 30, 30 in February 2023 gives 28.
     */
    public static int getMaxDays(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // The month is fixed before asking its length. After clear the year, month and day set
        // here alone decide it.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return Math.min(day, maxDays);
    }

    /**
     * Locale of the stored app language, built as the calendar builds its weekday names: "en-US"
     * gives language "en", country "US".
     */
    private static Locale getAppLocale(Context context) {
        Context ctx = context != null ? context : WovoApplication.getInstance().getContext();
        String langVal = ctx.getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(Config.CURRENT_LANGUAGE, "en-US");
        // An empty stored value gives plain English.
        if (langVal == null || langVal.isEmpty()) {
            return Locale.ENGLISH;
        }
        // Only the first two parts are used: "en-US" gives "en" and "US".
        if (langVal.contains("-")) {
            String[] langStrArr = langVal.split("-");
            return new Locale(langStrArr[0], langStrArr[1]);
        }
        return new Locale(langVal);
    }
}
