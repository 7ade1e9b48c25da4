/*
 * Shows a web-based e-learning page signed in as the locally stored user, or sends the user to a
 * separate learning app instead. onCreate applies the saved language, sets up the WebView, starts
 * an encryption-key request through a presenter and loads the user record from the local database.
 * If the learning app is installed it is launched; otherwise a five-second timer opens a download
 * prompt. Key results come back through the public callbacks at the end of the class:
 * onEncryptionKeysSuccess builds the login URL from the user record and the keys, and the others
 * show dialogs.
 */
package com.alvonia.wovo.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.WelcomePresenterImpl;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.WovoEncrypt;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ELearningActivity extends MainActivity{
    private WebView webView;
    private ProgressBar progressBar;
    private UserModel userModel;
    private FrameLayout frameLayout;
    String languageDefault;
    SharedPreferences prefs;
    Map<String, String> headers;
    /**
     * Prompt delay in seconds; startCountdownTimer multiplies it by 1000, so 5 gives a 5000 ms
     * countdown.
     */
    private final int TIME_IN_SECONDS_FOR_POPUP=5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language tag from the keepLogged preferences, such as "en-US"; the default is "en-US"
        // when none is stored.
        languageDefault= WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",Context.MODE_PRIVATE).getString("current_language","en-US");
        // The tag is lowercased with '-' replaced by '_', so "en-US" becomes "en_us" and is used
        // whole as the Locale's language; this is set before setContentView inflates the layout.
        Locale.setDefault(new Locale(languageDefault.replace("-","_").toLowerCase()));
        prefs = WovoApplication.getInstance().getApplicationContext().getSharedPreferences( "keepLogged",Context.MODE_PRIVATE );
        super.onCreate(savedInstanceState);
        setLocale(Locale.getDefault());
        setContentView(R.layout.activity_elearning);
        initViews();
        // The key response is handled in onEncryptionKeysSuccess, which also reads userModel,
        // filled by getUserDetailsFromDB.
        getEncryptKeys();
        getUserDetailsFromDB();
        // When the learning app is installed it is launched straight away and no download prompt
        // is scheduled; this activity stays open behind it.
        if (isPackageInstalled("com.wovo.wovolearning", this.getPackageManager())) {
            Intent LaunchIntent = this.getPackageManager()
                    .getLaunchIntentForPackage("com.wovo.wovolearning");
            if(LaunchIntent!=null){
                startActivity(LaunchIntent);

            }
        } else {
            startCountdownTimer();
        }
        // The language is read again; any tag containing "my" makes fontChanger replace fonts
        // across the whole content view.
        if (WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",Context.MODE_PRIVATE).getString("current_language","en-US").contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    private void startCountdownTimer() {
        // Ticks every 1000 ms, but onTick is empty, so only onFinish has an effect.
        new CountDownTimer(TIME_IN_SECONDS_FOR_POPUP*1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Any exception while building or showing the dialog is printed and otherwise
                // ignored.
                try {
                    showElearninglink();
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

        }.start();

    }

    /**
     * Builds an untitled dialog with a transparent background and light dimming (0.1) that outside
     * touches cannot dismiss; OK launches or downloads the learning app, and Cancel only closes
     * it.
     */
    private  void showElearninglink()
    {
        final Dialog dialog = new Dialog(ELearningActivity.this);
        WindowManager.LayoutParams layoutParams = dialog.getWindow ().getAttributes ();
        layoutParams.dimAmount = 0.1f;
        dialog.getWindow ().setAttributes (layoutParams);
        dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
        // Window features must be requested before setContentView, which Android requires or it
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ok_cancel);
        dialog. setCanceledOnTouchOutside(false);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView question=(TextView) dialog.findViewById(R.id.questionTV);
        question.setText(ResourceUtility.getString("downloadWaitText","We're preparing your account! Can't wait to start learning? Download our E-Learning App to get learning faster!"));
        buttonOK.setText(ResourceUtility.getString("download","Download"));
        buttonCancel.setText(ResourceUtility.getString("wait","I'll Wait"));

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // Installation is checked again because the app may have been installed after
                // onCreate ran.
                if (isPackageInstalled("com.wovo.wovolearning", ELearningActivity.this.getPackageManager())) {
                    Intent LaunchIntent = ELearningActivity.this.getPackageManager()
                            .getLaunchIntentForPackage("com.wovo.wovolearning");
                    if(LaunchIntent!=null){
                        startActivity(LaunchIntent);
                    }
                } else {
                   launchElearningStore();
                }


            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.cancel();
            }
        });

        dialog.show();


    }

    /**
     * getPackageInfo with flags 0 succeeds only for an installed package; NameNotFoundException
     * maps to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void launchElearningStore()
    {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+"com.wovo.wovolearning")));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }


    private void getEncryptKeys()
    {
        // A new presenter is made on each call, so onNetworkFailedRetry repeats the whole key
        // request.
        WelcomePresenterImpl welcomePresenter = new WelcomePresenterImpl(this);
        welcomePresenter.getEncryptKeys();


    }

    /**
     * Applies the locale to the application context's resources. conf is the live Configuration
     * from getConfiguration and is changed in place; on SDK 25 and above the update goes through a
     * derived configuration context, below that through the application context's own resources.
     */
    private void setLocale(Locale locale)
    {
        Context context=WovoApplication.getInstance().getContext();
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale.setDefault(locale);
        conf.setLocale(locale);
        Context ctx =context;
        if(Build.VERSION.SDK_INT>=25) {
            Context configurationContext = context.getApplicationContext().createConfigurationContext(conf);
            ctx=configurationContext.createConfigurationContext(conf);
        }
        ctx.getResources().updateConfiguration(conf,res.getDisplayMetrics());
    }

    /**
     * Replaces the action bar with a custom layout showing an uppercase header and an up button.
     */
    private void initActionBar()
    {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(R.id.actionBarHeaderTextView);
        textView.setText(ResourceUtility.getString("eLearningTxt", "E LEarning").toUpperCase());



    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webViewELearning);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        // Configure WebView settings (file access, storage, Javascript)
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // General file access is on, but pages loaded from file URLs may not read other files or
        // reach other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        try {
            // Hardware layer failures are printed and the WebView keeps its default layer.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return  false;
            }
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // The bar is hidden once a page finishes and shown again, reset to 0, when the
                // next page starts.
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

            }


        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView myWebView, int newProgress) {
                // WebView progress runs 0 to 100, matching the bar's maximum set above.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(myWebView, newProgress);
            }
        });




    }

    /**
     * Looks up the signed-in user's record; on any failure userModel stays as it was, null on
     * first run.
     */
    private void getUserDetailsFromDB()  {
        DbUtil dbUtil=new DbUtil(WovoApplication.getInstance().getContext());
        try {
            // userID is stored as a string; an empty or non-numeric value throws
            // NumberFormatException, which is caught below.
            int userID=Integer.parseInt(WovoApplication.getInstance().getSharedPreferences("keepLogged",Context.MODE_PRIVATE).getString("userID",""));
            UserModel tempUserModel=dbUtil.getUSerDetails(userID);
            // Calling getUserName throws if the lookup returned null, so userModel is only
            // assigned a non-null record.
            tempUserModel.getUserName();
            userModel =tempUserModel;
        }catch (Exception e){
            e.printStackTrace();

            dbUtil.closeDB();
        }finally {
            // The finally block closes the database on both the success and failure paths.
            dbUtil.closeDB();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity as the application's context each time it comes to the front.
        WovoApplication.getInstance().setContext(this);

    }

    /**
     * Removes every WebView cookie. API 22 and above uses removeAllCookies with no callback and
     * then flush to persist the removal; older versions wrap the legacy removal calls in
     * CookieSyncManager and finish with sync.
     */
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= 22) {
            String msg = "Using clearCookies code for API >=" + String.valueOf(android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
            Log.d("ELearning",msg);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            String msg = "Using clearCookies code for API <" + String.valueOf(android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
            Log.d("ELearning", msg);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    void trimCache() {
        try {
            // app_webview sits beside the files directory, inside the app's data directory.
            String webViewDirPath = getFilesDir().getParent() + "/app_webview";
            File webViewDir = new File(webViewDirPath);
            if (webViewDir.isDirectory()) {
                deleteDir(webViewDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Recursively deletes a directory and its contents
    private static boolean deleteDir(File dir) {
        // Deletes depth-first, because a directory can only be deleted once empty; it stops and
        // returns false at the first entry that fails, and a null dir returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                if (!deleteDir(new File(dir, child))) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Updates resources only when the configuration's current locale differs, using a copy of the
     * configuration instead of changing it in place.
     */
    static void fixupLocale(Context ctx, Locale newLocale) {
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        if (!getLocale(conf).equals(newLocale)) {
            Locale.setDefault(newLocale);
            Configuration newConf = new Configuration(conf);
            newConf.setLocale(newLocale);
            res.updateConfiguration(newConf, res.getDisplayMetrics());
        }
    }

    private static Locale getLocale(Configuration config) {
        // API 24 and above keeps a locale list, and its first entry is the primary locale; older
        // versions use the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Returns -1 (RESULT_OK) with the launching intent's TAG extra passed back, null if it was
     * absent; if anything throws, default back handling runs instead.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent=new Intent();
            String TAG   = getIntent().getStringExtra("TAG");
            intent.putExtra("TAG", TAG);
            setResult(-1,intent);
            finish();

        }catch (Exception e){
            super.onBackPressed();
        }
    }

    /**
     * Encrypts the stored password with the returned key and vector, appends the literal "wovo",
     * URL-encodes the result and adds it with the username to MOODLE_URL. A missing JSON field or
     * a null userModel throws, and the exception is printed with nothing loaded.
     */
    public void onEncryptionKeysSuccess(JSONObject encryptionKeysResponse) {

        try{
            String encryptKeyy = encryptionKeysResponse.getString("encryptKey");
            String encryptVector = encryptionKeysResponse.getString("encryptVector");
            String password=userModel.getPassword();
            String encryptPassword= WovoEncrypt.encrypt(encryptKeyy,encryptVector,password);
            encryptPassword=encryptPassword+ "wovo";
                String url= Config.MOODLE_URL+"username="+userModel.getUserName()+"&password="+ URLEncoder.encode(encryptPassword, "UTF-8");
            CookieManager.getInstance().setAcceptCookie(true);
            // Stored web data is cleared before each login page load, and cookies are accepted for
            // the session that follows.
            WebStorage.getInstance().deleteAllData();
            // Without a connection, an inline HTML page shows the localized timeout message
            // instead of the login URL.
            if(AppUtils.checkInternetConnection(ELearningActivity.this)){
                webView.loadUrl(url);
            }else {
                String summary = "<html>\n" +
                        "\n<body>\n" +
                        "\n\n" +
                        "<p><center><font size = 24>"+ResourceUtility.getString("timeOutErrorTxt", "Connection TimeOut! Please check your internet connection.")+" </font></center></p>\n" +
                        "\n</body>\n" +
                        "</html>";
                webView.loadData(summary, "text/html; charset=utf-8", "utf-8");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void onEncryptKeyFailure() {
        // Shows the generic error message through DialogUtility when the key request fails.
        new DialogUtility().onNormalDialogActivityFinish(this,ResourceUtility.getString("genericErrorMsg", "Sorry, an error occurred while processing your request."));
    }

    public void networkRetrygetEncrypt(String failureMsg) {
        // This activity is passed as both arguments; onNetworkFailedRetry below repeats the key
        // request.
        new DialogUtility().onNetworkFailed(this,this,failureMsg);
    }

    public void ongetEncryptSessionTimeOut() {
        // Shows a localized "Session Expired" re-login dialog with an "Error" title text.
        new DialogUtility().onRelogin(this, ResourceUtility.getString("sessionExpired", "Session Expired"),ResourceUtility.getString("Error", "Error"));
    }

    public void onNetworkFailedRetry() {
        getEncryptKeys();

    }

}
