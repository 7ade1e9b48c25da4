/*
 * Gathers helpers for locale and layout direction, right-to-left detection, network state,
 * enabling views, file names and URL encoding. Most are static. Only isAppInForeground needs an
 * instance: its Context goes to a background task while the caller waits for the answer. isRTL
 * reads the stored language code through WovoApplication's preferences. checkForRTLLanguage
 * instead takes the code as an argument and changes both the process default Locale and the given
 * resources' configuration.
 */
package com.alvonia.wovo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.alvonia.wovo.WovoApplication;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class AppUtils {

    private Context context;
    /**
     * Holds the last answer of isAppInForeground; it starts false and keeps its old value when a
     * check fails.
     */
    boolean foregroud;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread on get() until the task finishes. After an interruption or a
     * failure inside the task, the previous value of foregroud is returned.
     */
    public boolean isAppInForeground()
    {
        try {
            foregroud = new ForegroundCheckTask().execute(context).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return foregroud;
    }

    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context contex) {
            ActivityManager activityManager = (ActivityManager) contex.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            // getRunningAppProcesses may give null, which counts as not in the foreground.
            if(appProcesses == null)
                return false;

            final String packageName = contex.getPackageName();
            for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
                // True only for a process whose name equals the package name and whose importance
                // is IMPORTANCE_FOREGROUND. A process of any other importance gives false.
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final String LOG_TAG = "AppUtils";
    /**
     * Both branches set the default Locale, the configuration locale and the layout direction from
     * the same locale, so the direction comes from the locale itself, not from the ur/ar test. Any
     * exception, such as one from a null code, is printed and swallowed.
     */
    public static void checkForRTLLanguage(Context context , String current_language) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            // For example, "en-US" becomes the language "en" and the country "US"; a code with no
            // dash is the language alone.
            String[] language = current_language.split("-");
            Locale locale = new Locale(language[0], language.length > 1 ? language[1] : "");
            // This is a substring test, not a prefix test. Any code containing "ur" or "ar"
            // anywhere takes the right-to-left branch.
            if (current_language.contains("ur") || current_language.contains("ar")) {
                Locale.setDefault(locale);
                configuration.locale = locale;
                configuration.setLayoutDirection(locale);
                resources.updateConfiguration(configuration, null);
            } else {
                    Locale.setDefault(locale);
                    configuration.locale = locale;
                configuration.setLayoutDirection(locale);
                resources.updateConfiguration(configuration, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static boolean isRTL() {
        // Falls back to "en-US" when no language is stored, which gives false; the same substring
        // test as checkForRTLLanguage decides the result.
        String current_language = WovoApplication.getInstance().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE).getString(Config.CURRENT_LANGUAGE, "en-US");
        if(current_language.contains("ur") || current_language.contains("ar")) {
          return true;
        } else {
           return false;
        }
    }

    public static boolean checkInternetConnection(Context context)
    {
        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network gives false before isAvailable or isConnected are reached; both
        // must be true for a connection to count.
        return connectivityManager.getActiveNetworkInfo()!=null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static void setElementsActive(LinearLayout parentView, Boolean status) {
        // Only direct children are changed, not their descendants; a null status throws when it is
        // unboxed.
        for(int i = 0; i < parentView.getChildCount(); i++) {
            parentView.getChildAt(i).setEnabled(status);
        }
    }

    public static String getRandomFileNameFromName(String orginalFileName) {
        String randomFileName = orginalFileName;
        try {
            // The extension runs from the last dot, inclusive: "photo.jpg" becomes a random UUID
            // plus ".jpg", and "a.tar.gz" keeps only ".gz". With no dot, lastIndexOf gives -1,
            // substring throws, and the original name is returned.
            String fileExtension = orginalFileName.substring(orginalFileName.lastIndexOf("."));
            randomFileName = UUID.randomUUID().toString() + fileExtension;
        } catch (Exception e) {
            Logger.log(LOG_TAG , "getRandomFileNameFromFile : error : "+ e.toString());
            e.printStackTrace();
        }
        return randomFileName;
    }

    public static String getEncodedUrl(String fileUrl) {
        String encodedUrl = fileUrl;
        try {
            // The last path segment is percent-encoded with URLEncoder. Its "+" for a space is
            // form encoding, which a path reads as a plus, so spaces become "%20": "a/b c.pdf"
            // gives "a/b%20c.pdf". A URL with no "/" is returned unchanged.
            String[] urls = fileUrl.split("/");
            if(urls.length > 1) {
                // split drops trailing empty strings, so for "a/b/" the last segment is "b".
                String fileName = urls[urls.length - 1];
                String encodedFileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
                // String.replace changes every occurrence of the file name anywhere in the URL,
                // not only the last segment.
                encodedUrl = encodedUrl.replace(fileName, encodedFileName);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG , "getEncodedUrl : error : "+ e.toString());
            e.printStackTrace();
        }
        return encodedUrl;
    }
}
