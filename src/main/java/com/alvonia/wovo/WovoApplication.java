/*
 * Application object that keeps a static reference to itself, so other classes can reach the
 * application context and the "keepLogged" preferences without a Context of their own. On start it
 * loads the native sqlcipher library and reads configuration from resources. It then restores the
 * saved token into Config.TOKEN when the user chose to stay logged in, starts Baidu analytics only
 * once the disclaimer flag is set, tags the analytics channel with the installer package and
 * builds the shared font crawler. The static getters depend on onCreate having run first; until
 * then instance is null.
 */
package com.alvonia.wovo;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDexApplication;

import com.baidu.mobstat.StatService;
import com.alvonia.wovo.model.Day;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.FontChangeCrawler;

import java.util.ArrayList;
import java.util.HashMap;

public class WovoApplication extends MultiDexApplication {

    public static final String FG_SERVICE_CHANNEL_ID = "exampleServiceChannel";

    private static WovoApplication instance;

    private static String channel = "pushy";


    private Context context;
    private SharedPreferences preferences;
    private Context activityContext;
    public static ArrayList<HashMap<String, Day[][]>> mMonthsCache;

    public static FontChangeCrawler fontChanger;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static WovoApplication getInstance() {
        return instance;
    }

    public static String getChannel() {
        return channel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        // Assigned before the steps below, because initLoginToken and the disclaimer check reach
        // the preferences through getInstance().
        instance = this;
        System.loadLibrary("sqlcipher");
        preferences = getSharedPreferences("keepLogged",MODE_PRIVATE);

        Config.initializeFromResources(this);
        initLoginToken();

        // Analytics starts here only when the disclaimer flag is already true; otherwise it stays
        // off until someone calls startAnalytics().
        if(getInstance().getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("disclaimer_shown", false)){
            startAnalytics();
        }

        // Any exception here is only printed, so startup goes on to the font setup without a
        // channel tag.
        try{
            StatService.setAppChannel(this, context.getPackageManager().getInstallerPackageName(context.getPackageName()),
            true);

        }catch (Exception e){
            e.printStackTrace();
        }
        initBurmeseFont();
    }

    public void startAnalytics(){
        Log.d(getClass().getSimpleName(), "Baidu Analytics initialized");
        StatService.start(this);
    }

    private void initBurmeseFont(){
         fontChanger = new FontChangeCrawler(getApplicationContext(), getApplicationContext().getAssets(),
                "fonts/Zawgyi-One-20051130.ttf",
                "fonts/Zawgyi-One-20051130.ttf",
                "fonts/Zawgyi-One-20051130.ttf",
                "fonts/Zawgyi-One-20051130.ttf");
    }

    private void initLoginToken() {
        try {
            boolean isLogged = getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getBoolean("logged", false);
            if (isLogged) {
                // A missing token yields an empty string rather than null.
                Config.TOKEN = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("token", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads "is_currently_logged", a different key from the "logged" flag that initLoginToken
     * checks.
     */
    public boolean isUserLoggedIn(){
        return preferences.getBoolean("is_currently_logged",false);
    }

    public boolean shouldReleaseNotesShown(){
        return preferences.getBoolean("show_release_notes",false);
    }

    /**
     * Stores into activityContext, not context, so getContext() keeps returning the application
     * context.
     */
    public void setContext(Context context){
        this.activityContext = context;
    }

    public Context getActivityContext(){
        return this.activityContext;
    }

    @Override
    public void onTerminate() {
        Log.d("MY_APP","App terminated");
        super.onTerminate();
    }

    /**
     * Builds a notification from a custom RemoteViews layout with low priority and secret
     * visibility, so it is hidden on the lock screen. getAppContext() requires onCreate to have
     * run.
     */
    public static Notification getFGServiceNotification(){
        NotificationCompat.Builder cBuilder = new NotificationCompat.Builder(getAppContext(),FG_SERVICE_CHANNEL_ID);
        RemoteViews remoteViews = new RemoteViews(getAppContext().getPackageName(),R.layout.fg_notification_layout);
        cBuilder.setContent(remoteViews);
        cBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        cBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        return cBuilder.build();
    }
}
