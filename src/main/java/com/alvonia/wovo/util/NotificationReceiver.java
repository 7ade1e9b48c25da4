/*
 * Turns an incoming push payload into either a local in-app broadcast or a system notification
 * whose tap opens the matching screen. processData works out the login state and parses the JSON,
 * first unwrapping the Base64-encoded Baidu form when that channel is active. It stores the type
 * and the ids on the instance, then calls triggerNotificationMessage, which builds the
 * notification and gets its target intent and extras from getIntent. Because type, isLoggedIn and
 * the id fields are instance state written by processData and read later, processData must run
 * before a notification is built.
 */
package com.alvonia.wovo.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.CalendarActivity;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.MessageActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewsLetterInfoActivity;
import com.alvonia.wovo.activities.PayslipInfoActivity;
import com.alvonia.wovo.activities.SurveyMain;
import com.alvonia.wovo.database.DatabaseHelper;
import com.alvonia.wovo.database.DbUtil;

import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class NotificationReceiver {

    /**
     * Set only for payslip pushes, and sent to the payslip screen under the companyPostId extra
     * rather than a key of its own.
     */
    private int documentId;
    /**
     * Day, month and year are filled only by CalendarEvent pushes and passed on as extras to the
     * calendar screen.
     */
    private int day;
    private int month;
    private int year;
    private SQLiteDatabase db;
    private DatabaseHelper mDbHelper;
    /**
     * Id from a connect push; a value of 0 means the notification gets no tap target.
     */
    private int caseID;
    /**
     * Holds the pushed id for newsletter, areyousafe, survey, broadcast and CalendarEvent pushes,
     * and getIntent reads it back as the companyPostId extra.
     */
    private int companyPostId;
    /**
     * Written by processData and read by triggerNotificationMessage and getIntent to choose the
     * tap action and extras; it stays null until processData has parsed a payload.
     */
    private String type;
    DbUtil dbUtil;
    ContentValues values;
    RequestQueue queue;
    boolean isClosed;
    boolean isSurveyCompleted;
    /**
     * createSslSocketFactory runs for each new instance and returns null if the TLS context cannot
     * be set up.
     */
    final HurlStack stack = new HurlStack(null, createSslSocketFactory());
    Context context;
    String regexPattern;
    /**
     * Refreshed on each processData call; connect11 and areyousafe pushes are broadcast in-app
     * only when this and isLoggedIn are both true.
     */
    boolean isAppInForeground = false;
    /**
     * Copied from processData's local result so that triggerNotificationMessage and getIntent see
     * the same login state.
     */
    boolean isLoggedIn = false;

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }



    public int getCaseID()
    {
        return caseID;
    }

    public void setCaseID(int caseID)
    {
        this.caseID = caseID;
    }

    public boolean isClosed()
    {
        return isClosed;
    }

    public void setClosed(boolean closed)
    {
        isClosed = closed;
    }

    public boolean isSurveyCompleted()
    {
        return isSurveyCompleted;
    }

    public void setSurveyCompleted(boolean surveyCompleted)
    {
        isSurveyCompleted = surveyCompleted;
    }

    /**
     * The given context is used for the foreground check and local broadcasts, while notifications
     * are built with the application-wide context from WovoApplication.
     */
    public NotificationReceiver(Context context)
    {
        this.context = context;
        regexPattern = "(?<!http)(https?:\\/{2}\\S+)";
    }

    public int getCompanyPostId()
    {
        return companyPostId;
    }

    /**
     * Expects a JSON string with message, type and id fields; unknown types fall through every
     * branch and show nothing, and any parse or number error is caught and printed, so a malformed
     * payload produces no notification.
     */
    public void processData(String msgContents)
    {
        boolean isLoggedIn = false;

        // The user counts as logged in if the current session says so or if the keepLogged
        // preferences hold logged as true; otherwise a tap will route to the login screen.
        if(WovoApplication.getInstance().isUserLoggedIn())
        {
            isLoggedIn = true;
        }
        else
        {
            if(!WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getBoolean("logged", false))
            {
                isLoggedIn = false;
            }
            else
            {
                isLoggedIn = true;
            }
        }

        this.isLoggedIn = isLoggedIn;

        Bundle intentData = new Bundle();
        intentData.putString("message_string", msgContents);

        AppUtils appUtils = new AppUtils(context);
        // Checked before parsing so that each branch can choose between an in-app broadcast and a
        // system notification.
        isAppInForeground = appUtils.isAppInForeground();

        try
        {
            String strId, strMessage;
            JSONObject messageJSON;
            // Baidu payloads carry a description field that holds another JSON string, whose
            // message and id are Base64-encoded; they are decoded and rebuilt into the same flat
            // shape that other channels send.
            if(WovoApplication.getChannel().equalsIgnoreCase("baidu"))
            {
                JSONObject jsonObject = new JSONObject(msgContents);
                String jsonMessage = jsonObject.getString("description");
                JSONObject messageObject = new JSONObject(jsonMessage);
                strMessage = messageObject.getString("message");
                strId = messageObject.getString("id");
                strMessage = decodeBase64String(strMessage);
                strId = decodeBase64String(strId);
                messageJSON = new JSONObject();
                messageJSON.put("message", strMessage);
                messageJSON.put("id", strId);
                messageJSON.put("type", messageObject.getString("type"));
            }
            else
            {
                messageJSON = new JSONObject(msgContents);
            }

            strMessage = messageJSON.getString("message");
            // The message is URL-encoded in both forms, so for example "Hello+there%21" becomes
            // "Hello there!".
            strMessage = URLDecoder.decode(strMessage, "UTF-8");
            type = messageJSON.getString("type");
            strId = messageJSON.getString("id");

            if(type.equalsIgnoreCase("connect11"))
            {

                // connect11 shows no payload text: the running, logged-in app gets only the type
                // by broadcast, and otherwise a fixed text is shown.
                if(isAppInForeground && isLoggedIn)
                {
                    Intent intent = new Intent("notification-event");
                    intent.putExtra("type", type);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                else
                {
                    triggerNotificationMessage("New Connect notification", MessageActivity.class);
                }
            }
            else if(type.equalsIgnoreCase("connect"))
            {
                // getInt accepts a numeric id or a numeric string; a non-numeric id throws and the
                // push is dropped by the catch below.
                setCaseID(messageJSON.getInt("id"));
                if(getCaseID() == 0){
                    triggerNotificationMessage(strMessage, null);
                }
                else{
                    triggerNotificationMessage(strMessage, MessageActivity.class);
                }

            }
            else if(type.equalsIgnoreCase("newsletter"))
            {
                setCompanyPostId(messageJSON.getInt("id"));
                triggerNotificationMessage(strMessage, NewsLetterInfoActivity.class);
            }
            else if(type.equalsIgnoreCase("areyousafe"))
            {
                // Parsed from the string form of id, which is also what the in-app broadcast
                // carries, while the notification path passes it on as an int.
                int notificationId = Integer.parseInt(strId);
                setCompanyPostId(notificationId);

                Intent intent = new Intent("notification-event");
                intent.putExtra("type", type);
                if (isAppInForeground && isLoggedIn) {
                    intent.putExtra("companyPostId", strId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                else
                {
                    triggerNotificationMessage(strMessage, HomeActivity.class);
                }
            }
            else if(type.equalsIgnoreCase("survey"))
            {
                setCompanyPostId(messageJSON.getInt("id"));
                triggerNotificationMessage(strMessage, SurveyMain.class);
            }
            else if(type.equalsIgnoreCase("broadcast"))
            {
                setCompanyPostId(messageJSON.getInt("id"));
                triggerNotificationMessage(strMessage, HomeActivity.class);
            }
            else if(type.equalsIgnoreCase("message"))
            {
                triggerNotificationMessage(strMessage, null);
            }
            else if(type.equalsIgnoreCase("CalendarEvent"))
            {
                // Here id is itself a JSON string, such as
                // {"day":"5","month":"3","year":"2024","id":"17"}, and each field is a string that
                // must parse to an int.
                String calendarInfo = messageJSON.getString("id");
                JSONObject detailJSON = new JSONObject(calendarInfo);
                setDay(Integer.parseInt(detailJSON.getString("day")));
                setMonth(Integer.parseInt(detailJSON.getString("month")));
                setYear(Integer.parseInt(detailJSON.getString("year")));
                setCompanyPostId(Integer.parseInt(detailJSON.getString("id")));
                triggerNotificationMessage(strMessage, CalendarActivity.class);
            }
            else if(type.equalsIgnoreCase("payslip"))
            {
                setDocumentId(messageJSON.getInt("id"));
                triggerNotificationMessage(strMessage, PayslipInfoActivity.class);
            }
            else if(type.equalsIgnoreCase("appUpdate"))
            {
                triggerNotificationMessage(strMessage, null);
            }
            else if(type.equalsIgnoreCase("generic"))
            {
                triggerNotificationMessage(strMessage, null);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void triggerNotificationMessage(String data, Class<? extends Activity> activityToLaunch) {

        // Falls back to 2 if formatting or parsing fails, so all such notifications share one id.
        int intentId = 2;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
            Date date = new Date();
            // The id is day, hour, minute and second as digits, so 15th at 14:05:09 gives
            // 15140509; the largest value, 31235959, still fits in an int, and two pushes within
            // the same second share an id, so the second replaces the first.
            intentId = Integer.parseInt(sdf.format(date));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(WovoApplication.getInstance().getContext())
                .setSmallIcon(R.drawable.wovo_logo)
                .setContentTitle(ResourceUtility.getString("NewMsg", "New Message"))
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(data))
                .setLargeIcon(getLargeIcon())
                .setSound(getNotificationSound())
                .setAutoCancel(true)
                .setColor(0xff00aeef)
                .setContentText(data)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // A tap target exists only for types that pass an activity; appUpdate opens the store
        // instead, and all other types get no content intent.
        if (activityToLaunch != null) {

            Class<? extends Activity> activty = activityToLaunch;
            // A logged-out user is sent to the login screen, and getIntent marks the intent with
            // the original type so that screen can see where the tap came from.
            if(!isLoggedIn){
                activty = NewLoginActivity.class;
            }

            Intent targetIntent = getIntent(activty, isLoggedIn);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(WovoApplication.getInstance().getContext());
            // Adds the target's declared parent activities, so Back from the opened screen returns
            // through them rather than leaving the app.
            stackBuilder.addParentStack(activty);
            stackBuilder.addNextIntent(targetIntent);
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and its own target.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(intentId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setOngoing(false);

            // Reads the saved language code, defaulting to en-US, and applies the right-to-left
            // check before the screen is opened.
            SharedPreferences mSharedPreferences = WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            String sLanguageCode = mSharedPreferences.getString("current_language", "en-US");
            AppUtils.checkForRTLLanguage(WovoApplication.getInstance().getContext(), sLanguageCode);
        }
        else if(type.equalsIgnoreCase("appUpdate")){
            // The firebase channel opens the store page for one package and every other channel
            // opens the page for the .chinese package.
            String package_name = WovoApplication.getChannel().equalsIgnoreCase("firebase") ? "market://details?id=com.alvonia.wovo" : "market://details?id=com.alvonia.wovo.chinese";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(package_name));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(WovoApplication.getInstance().getContext());
            stackBuilder.addNextIntent(intent);
            // Request code 0 is fixed here, so every update notification shares one PendingIntent,
            // which FLAG_UPDATE_CURRENT refreshes in place.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setOngoing(false);
        }

        if((activityToLaunch == null) && !(type.equalsIgnoreCase("appUpdate")))
        {
            notificationBuilder.setOngoing(false);
        }

        NotificationManager notificationManager = (NotificationManager) WovoApplication.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a channel is required; re-creating a channel with the same id on each
        // call leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel(
                    "YOUR_CHANNEL_ID", "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(androidChannel);
            notificationBuilder.setChannelId(androidChannel.getId());
        }

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(intentId, notificationBuilder.build());
    }

    /**
     * Every known type adds notification as true along with the id it needs; a logged-out user
     * also gets the raw type under activity, and types not listed here, such as connect11, get
     * only those login extras.
     */
    private Intent getIntent(Class<? extends Activity> activity, boolean isLoggedIn)
    {
        Intent intent = new Intent(WovoApplication.getInstance().getContext(), activity);

        if(!isLoggedIn)
        {
            intent.putExtra("notification", true);
            intent.putExtra("activity", type);
        }

        if(type.equalsIgnoreCase("connect")){

            intent.putExtra("notification", true);
            intent.putExtra("type", "connect");
            intent.putExtra("caseID",getCaseID());
        }
        else if(type.equalsIgnoreCase("areyousafe")){

            intent.putExtra("notification", true);
            intent.putExtra("companyPostId", getCompanyPostId());
            intent.putExtra("type", "areyousafe");
        }
        else if(type.equalsIgnoreCase("newsletter")){

            intent.putExtra("notification", true);
            intent.putExtra("companyPostId", getCompanyPostId());
        }

        else if(type.equalsIgnoreCase("survey")){

            intent.putExtra("notification", true);
            intent.putExtra("companyPostId", getCompanyPostId());
        }
        else if(type.equalsIgnoreCase("broadcast")){

            intent.putExtra("notification", true);
            intent.putExtra("type", type);
            intent.putExtra("companyPostId", getCompanyPostId());
        }
        else if(type.equalsIgnoreCase("CalendarEvent")){

            intent.putExtra("notification", true);
            intent.putExtra("type", type);
            intent.putExtra("companyPostId", getCompanyPostId());
            intent.putExtra("day", getDay());
            intent.putExtra("month", getMonth());
            intent.putExtra("year", getYear());
        }
        else if(type.equalsIgnoreCase("payslip")){

            // The payslip screen receives the document id under the companyPostId key.
            intent.putExtra("companyPostId", getDocumentId());
            intent.putExtra("notification", true);
        }

        return intent;
    }

    private Bitmap getLargeIcon()
    {
        return BitmapFactory.decodeResource(WovoApplication.getInstance().getContext().getResources(), R.drawable.notification_icon);
    }

    private Uri getNotificationSound()
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return defaultSoundUri;
    }


    /**
     * Returns a TLS socket factory with default key managers and a fresh SecureRandom, or null if
     * the context cannot be created or set up.
     */
    private static SSLSocketFactory createSslSocketFactory()
    {
        SSLContext sslContext = null;
        SSLSocketFactory sSLSocketFactory = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Default trust managers: certificates are validated against the system trust store
            sslContext.init(null, null, new SecureRandom());
            sSLSocketFactory = sslContext.getSocketFactory();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
        }

        return sSLSocketFactory;
    }

    public void setCompanyPostId(int companyPostId)
    {
        this.companyPostId = companyPostId;
    }

    /**
     * Decodes standard Base64 and builds the string with the platform default charset, so "aGk="
     * becomes "hi"; input that is not valid Base64 throws, and the caller's catch then drops the
     * push.
     */
    public String decodeBase64String(String input)
    {
        byte[] data = Base64.decode(input.getBytes(), Base64.DEFAULT);
        String decodedStr = new String(data);
        return decodedStr;
    }
}
