/*
 * Runs the startup sequence behind the splash layout. It fetches a remote config JSON, applies the
 * URLs in its "android" object and stores the JSON. When the config names a release notes URL, it
 * fetches and stores those notes as well. Each success, failure or exception on that path ends in
 * initOtherConfig, which picks a language and time zone, builds the routing runnable and asks the
 * presenter for resources. A successful resource load posts that runnable, which opens home or
 * login based on the "keepLogged" preferences. A separate path, started when the fingerprint
 * dialog is cancelled, signs the user out on the server and returns to login.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.GetResourcesPresenterImpl;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.ISplashScreenView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import me.pushy.sdk.Pushy;

import org.json.JSONObject;

public class SplashScreenActivity extends MainActivity implements ISplashScreenView{
    public static final String LOG_TAG = "SplashScreenActivity";
    private ImageView imageView;
    GetResourcesPresenterImpl getResourcesPresenter;
    /**
     * Set by getInitialDefaultLanguage and read by initOtherConfig for both the resource download
     * and the RTL check; timeZoneDefault is filled alongside it.
     */
    String languageDefault;
    TimeZone timeZoneDefault;

    Runnable r;
    /**
     * Built in setRunnable and posted from onGetResources, so it is null until initOtherConfig has
     * run.
     */
    Runnable skipr;

    Handler handler;
    /**
     * Exact Build.MODEL strings that hasOnePlusBiometricBug treats as unaffected; matching is
     * whole-string and case-sensitive.
     */
    private static final String[] onePlusModelsWithoutBiometricBug = new String[]{
            "A0001",
            "ONE A2001",
            "ONE A2003",
            "ONE A2005",
            "ONE E1001",
            "ONE E1003",
            "ONE E1005",
            "ONEPLUS A3000",
            "ONEPLUS SM-A3000",
            "ONEPLUS A3003",
            "ONEPLUS A3010",
            "ONEPLUS A5000",
            "ONEPLUS A5010",
            "ONEPLUS A6000",
            "ONEPLUS A6003"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pushy.listen(this);
        setContentView(R.layout.activity_splash_screen_new);
        imageView = (ImageView)findViewById(R.id.imageview_concentriccircles);
        getResourcesPresenter = new GetResourcesPresenterImpl(this);
        // Only starts the startup chain; the screen stays on the splash layout until the presenter
        // reports a resource result or an error.
        getDomainUrl();
    }

    /**
     * Reads android.update.version into a local, which stays 0 when either object is absent.
     * getInt throws if "version" is missing or not numeric, and the catch only prints the trace.
     */
    private void logOutUser(JSONObject jsonObject){
        try{
            JSONObject androidConfigJSON = null;
            androidConfigJSON = jsonObject.optJSONObject("android");
            JSONObject updateJSON = null;
            if(androidConfigJSON != null) {
                updateJSON = androidConfigJSON.optJSONObject("update");
            }
            int appStoreVersion = 0;
            if(updateJSON != null){
                appStoreVersion = updateJSON.getInt("version");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each outcome here leads to initOtherConfig: directly on a parse or storage failure, on a
     * request error or a setup exception, or through getReleaseNotes when a notes URL exists.
     */
    private void getDomainUrl(){
        try{
            RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.GET, Config.GET_DOMAIN, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject androidConfigJSON = jsonObject.optJSONObject("android");
                        if(androidConfigJSON != null){
                            // Applied only when the response has an "android" object; otherwise
                            // Config keeps the URLs it already holds.
                            Config.updateUrlsFromConfigJson(androidConfigJSON,false);
                        }

                        // Store the config JSON in shared prefs so that it can be accessed across the app
                        StorageUtils.setConfigJson(jsonObject);

                        logOutUser(jsonObject);
                        // Records that initOtherConfig has been handed to the release-notes
                        // callbacks, so it is not also started from this method.
                        boolean fetchingReleaseNotes = false;
                        try{
                            JSONObject updateJSON = null;
                            // If "android" is missing this throws a NullPointerException, which
                            // the inner catch swallows; initOtherConfig then runs below.
                            if(androidConfigJSON.optJSONObject("update") != null) {
                                updateJSON = androidConfigJSON.optJSONObject("update");

                                String releaseNotesURL = updateJSON.optString("release_notes_url","");

                                // With a release notes URL, initOtherConfig runs from
                                // getReleaseNotes' callbacks. Without one, it runs below.
                                if(!releaseNotesURL.isEmpty()){
                                    // Only if the URL is non-empty, fetch the contents of the URL and store it in shared pref.
                                    getReleaseNotes(updateJSON.optString("release_notes_url",""));
                                    fetchingReleaseNotes = true;
                                }

                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(!fetchingReleaseNotes){
                            initOtherConfig();
                        }

                    }catch(Exception e){
                        // A body that is not a JSON object, or a storage failure, lands here, and
                        // startup carries on with the URLs Config already holds.
                        initOtherConfig();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure still continues startup, just without the remote
                    // config.
                    initOtherConfig();
                    Log.d(LOG_TAG, "setWoVoApi : error : "+  error.getMessage());
                }
            });
            // Uses the retry policy from NetworkUtils, the same one getReleaseNotes and signoutApp
            // use.
            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            queue.add(request);
        }catch(Exception e){
            e.printStackTrace();
            initOtherConfig();
        }
    }

    /**
     * This method will be used to call the api and fetch the contents of release notes url and store it in shared preference file
     */
    private void getReleaseNotes(String urlVal){
        // All of the outcomes here call initOtherConfig: parsed notes, a bad body, a request error
        // and a setup exception.
        try{
            RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
            StringRequest request = new StringRequest(Request.Method.GET, urlVal, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        // The body must parse as a JSON object. Anything else throws before the
                        // flag update, and the catch still resumes startup.
                        StorageUtils.setReleaseNotesJSON(new JSONObject(response));
                        // The notes are due once, until the popup's OK marks them seen.
                        SharedPreferences keepLogged = getSharedPreferences("keepLogged", MODE_PRIVATE);
                        if (!keepLogged.contains(Config.SHOW_RELEASE_NOTES)) {
                            keepLogged.edit().putBoolean(Config.SHOW_RELEASE_NOTES, true).apply();
                        }
                        initOtherConfig();
                    }catch(Exception e){
                        initOtherConfig();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    initOtherConfig();
                    Log.d(LOG_TAG, "setWoVoApi : error : "+  error.getMessage());
                }
            });
            request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
            queue.add(request);
        }catch(Exception e){
            e.printStackTrace();
            initOtherConfig();
        }
    }
    /**
     * The order matters. The language must be resolved before downloadResources and the RTL check
     * read it, and skipr must exist before the presenter can call onGetResources.
     */
    private void initOtherConfig(){
        try {
            getInitialDefaultLanguage();

            setRunnable();

            downloadResources(languageDefault,timeZoneDefault);
            Context context = WovoApplication.getInstance().getContext();
            // Add for RTL
            AppUtils.checkForRTLLanguage(context, languageDefault);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes an already logged-in user to home only when both "logged" and "is_currently_logged"
     * are true and a non-empty token is stored; every other case goes to login.
     */
    private void setRunnable(){
        //user is already logged in
         skipr = new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("keepLogged",MODE_PRIVATE);
                //if logged flag is already true
                if(preferences.getBoolean("logged", false) &&  preferences.getBoolean("is_currently_logged", false)) {
                    // Config.TOKEN is overwritten even when the stored token is empty, and in that
                    // case the user is sent to login.
                    Config.TOKEN = preferences.getString("token","");
                    if(Config.TOKEN.isEmpty())
                        goToLoginActivity();
                    else
                        goToHomeActivity();
                }else{
                    goToLoginActivity();
                }
            }
        } ;
    }

    /**
     * Before the first login ("loggedOnce" false), the device locale is parsed into a tag. After
     * it, the saved "current_language" is used, with a default that depends on the channel. The
     * time zone is always the device default.
     */
    private void getInitialDefaultLanguage(){
        SharedPreferences preferences = getSharedPreferences("keepLogged",MODE_PRIVATE);
        if(!preferences.getBoolean("loggedOnce",false)){
            timeZoneDefault = TimeZone.getDefault();
            languageDefault = Locale.getDefault().toString();
            languageDefault = parseLanguage(languageDefault);
        }
        else {
            // The channel is compared ignoring case, so "Baidu" also selects the zh-CN fallback.
            if(WovoApplication.getChannel().equalsIgnoreCase("baidu"))
                languageDefault = preferences.getString("current_language", "zh-CN");
            else
                languageDefault = preferences.getString("current_language", "en-US");
            timeZoneDefault = TimeZone.getDefault();
        }

    }

    /**
     * Turns a Locale.toString value into a hyphenated tag. Below API 24 only underscores are
     * replaced, so "en_US" becomes "en-US". From API 24, a tag containing both "zh" and "hans"
     * becomes "zh-CN", and one containing "zh" and "hant" becomes "zh-TW"; other tags are rebuilt
     * from their two-letter parts.
     */
    private String parseLanguage(String languageDefault) {
        String rawTag = languageDefault;
        languageDefault  = languageDefault.replace("_","-");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String chineseCode = "zh";
            String simplifiedScript = "hans";
            // Map Chinese script variants to their region codes, otherwise keep the two-letter parts
            if(Pattern.compile(Pattern.quote(chineseCode), Pattern.CASE_INSENSITIVE).matcher(rawTag)
                    .find()
                    && Pattern.compile(Pattern.quote(simplifiedScript), Pattern.CASE_INSENSITIVE).matcher(rawTag)
                    .find()
            ){
                languageDefault = "zh-CN";
            }
            else if(Pattern.compile(Pattern.quote(chineseCode), Pattern.CASE_INSENSITIVE).matcher(rawTag)
                    .find()  &&
                    Pattern.compile(Pattern.quote("hant"), Pattern.CASE_INSENSITIVE).matcher(rawTag)
                            .find())
                languageDefault = "zh-TW";
            else{
                String[] localeList = null;
                // Locale.toString joins its parts with underscores, as in "en_US", so the
                // underscore split is the usual path.
                if(rawTag.contains("-")){
                    localeList = rawTag.split("-");
                }else{
                    localeList = rawTag.split("_");
                }

                StringBuilder builder = new StringBuilder();
                // Keeps only two-character parts, and only the first gets a trailing hyphen. For
                // example, "en_US" gives "en", then "en-", then "en-US", while a three-letter part
                // such as "fil" is dropped.
                for(String locale : localeList){
                    if(locale.length() == 2){
                        builder.append(locale);
                        if(builder.length() == 2){
                            builder.append("-");
                        }
                    }
                }
                languageDefault = builder.toString();
            }
        }

        // This check runs on every API level and after the branches above, so a raw tag containing
        // "in_ID" in any case ends as "id-IN", whatever those branches produced.
        rawTag = rawTag.toLowerCase();
        String indonesianTag = "in_ID";
        if(Pattern.compile(Pattern.quote(indonesianTag), Pattern.CASE_INSENSITIVE).matcher(rawTag)
                .find()){
            languageDefault = "id-IN";
        }

        return languageDefault;
    }

    private void downloadResources(String language, TimeZone timeZone ){
        // The presenter replies through onGetResourcesVersion, onGetResources or onError on this
        // activity.
        getResourcesPresenter.checkResourceVersion(timeZone.toString(),language);
    }

    @Override
    public void onGetResourcesVersion(Boolean isUpdated) {

    }



    @Override
    public void onGetResources(Boolean isSuccess) {
        // Only a successful load routes onward; false leaves the user on the splash screen. skipr
        // is posted 100 ms later on a Handler tied to the calling thread's looper.
        if(isSuccess)
            new Handler().postDelayed(skipr, 100);
    }

    @Override
    public void onError(String message) {
        try {
            // Tapping OK finishes the splash activity. The dialog is not shown when the activity
            // is already finishing.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(ResourceUtility.getString("Error", "Error"));
            alertDialog.setMessage(message);
            alertDialog.setButton(ResourceUtility.getString("OK", "OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            if (!isFinishing())
                alertDialog.show();
        }catch (Exception e){
            Logger.error(LOG_TAG, "onError : error : "+  e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    private void goToLoginActivity(){
        Intent intent = new Intent(this, NewLoginActivity.class);
        startActivity(intent);
    }

    private void gotoRegisterLoginActivity(){
        Intent intent = new Intent(this, NewRegistrationActivity.class);
        startActivity(intent);
    }

    private void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * True for any device whose brand is "oneplus" (compared in lower case) unless its model is in
     * the list above; other brands always give false.
     */
    public boolean hasOnePlusBiometricBug() {
        boolean isOnePlus = Build.BRAND.toLowerCase().equals("oneplus");
        if (isOnePlus) {
            boolean isModelWithoutBug = Arrays.asList(onePlusModelsWithoutBiometricBug).contains(Build.MODEL);
            return !isModelWithoutBug;
        }
        return false;
    }

    public void cancelClickedFingerprintDialog(){
        // Cancelling the fingerprint dialog signs the user out on the server before returning to
        // login.
        signoutApp();
    }

    /**
     * Posts to the logout endpoint with headers from NetworkUtils. Whether the request succeeds or
     * fails, the user ends up on the login screen.
     */
    private void signoutApp(){
        RequestQueue queue;
        queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API+ "api/Account/Logout";
        Logger.log(LOG_TAG, url+" : start : url" );
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.log(LOG_TAG, url+" : end : url" );

                response.toString();
                SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                //into preference to keep alive until logout or force closed
                preferences.edit().putBoolean("logged", false).apply();
                preferences.edit().putBoolean("is_currently_logged", false).apply();
                Config.TOKEN = "";
                goToLoginActivity();

                // Remove the preference associated with fingerprint sign in
                WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().remove("biometric_login_opted").apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url+" : error : url" );
                goToLoginActivity();
            }
        }){
            @Override
            public String getBodyContentType() {
                // Declares a form-encoded body, though no body parameters are supplied by this
                // request.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        strReq.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        queue.add(strReq);
    }

    public void openHomePage(){
        goToHomeActivity();
    }
}
