/*
 * Settings screen that lays out profile, support, about and account rows, labels them with
 * looked-up strings that fall back to English, and sends each row click either to another activity
 * or to the presenter. onCreate builds the presenter first, then the action bar, views, listeners
 * and labels in that order, because the listeners and labels use the views that initViews finds.
 * The presenter calls back through the view interface to show or hide the progress dialog, report
 * errors, restart the screen after a language change or open the login screen. A static flag
 * remembers a language change so that the next back press reopens home as a fresh task.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.presenter.SettingsPresenterImpl;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ISettingsView;

/**
 * Serves as the presenter's view and as the one click listener shared by all eight settings rows.
 */
public class SettingsActivity extends MainActivity implements ISettingsView ,View.OnClickListener {

    /**
     * Language spinner for app language settings
     */
    Spinner languageSpinner;
    /**
     * language path to be shown in spinner
     */
    private static final String[] paths = {"English",  "Hindi" ,"Indonesian"};

    /**
     * presenter object
     */
    SettingsPresenterImpl settingsPresenter;
    int firstTimeSpinner = 0;
    /**
     * Progress dialog to show loading
     */
    private CustomProgress progressBar;
    /**
     * Static so it survives the finish-and-relaunch in setLanguageChangedEvent, where the new
     * instance reads it in onBackPressed.
     */
    private static boolean languageChanged=false;

    //Text Views

    private TextView profilTextView, termsNcondTextView, privacyTextView, helpReportTextView, changePasswordTextView, signOutTextView, resetAppTextView,informationTxt, profileHeaderTextView, suportHeaderTextView , accountHeaderTextView, aboutHeaderTextView, languageTxt;
    //Linear

    private LinearLayout linear_editprofile,linear_support, linear_termsNConditions, linear_privacyPolicy, linear_aboutAppInfo, linear_changePassword, linear_signOut, linear_resetApp;
    /**
     * Refilled from the launching intent's "CompanyModel" extra on profile and support clicks; if
     * the intent has no extras it keeps its earlier value, which starts as null.
     */
    private CompanyModel companyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks its views up by id.
        setContentView(R.layout.activity_settings);
        // Created first so the presenter exists before any click or callback can reach it.
        initPresenter();

        initActionBar();
        // The up arrow is handled by onSupportNavigateUp, which only finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initListeners();
        initText();

        // A stored language containing "my" swaps the fonts of the whole
        // content tree. This must run after initText, or text set later would not be covered.
        SharedPreferences settings = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        // Falls back to en-US when no language is stored, so the font swap is skipped.
        String langpref = settings.getString("current_language", "en-US");
        if (langpref.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
     }

    /**
     * Function to set up the action bar and change the font-style of the toolbar
     */
    private void initActionBar() {
        // Replaces the standard title with the generic custom layout, whose title view is looked
        // up by id once setCustomView has inflated it.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        TextView mTitle = (TextView) findViewById(R.id.actionBarHeaderTextView);
        // Uses the looked-up settings title, or SETTINGS if none is found, shown upper-cased.
        mTitle.setText(ResourceUtility.getString("settings","SETTINGS").toUpperCase());

        SharedPreferences settings = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String langpref = settings.getString("current_language", "en-US");
        // Same "my" check as onCreate, but applied separately to the toolbar's custom view.
        if (langpref.contains("my")) {
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }

    }
    /**
     * Function to initialise xml views
     */
    private void initViews() {
        profilTextView =(TextView)findViewById(R.id.settings_profile_Name_TextView);
        termsNcondTextView =(TextView)findViewById(R.id.settings_about_TnCtextView);
        privacyTextView =(TextView)findViewById(R.id.settings_about_PPtextView);
        helpReportTextView =(TextView)findViewById(R.id.settings_support_TextTextView);
        changePasswordTextView =(TextView)findViewById(R.id.settings_account_changePasstextView);
        signOutTextView =(TextView)findViewById(R.id.settings_account_signOutTextView);
        resetAppTextView =(TextView)findViewById(R.id.settings_account_resetAppTextView);
        informationTxt=(TextView)findViewById(R.id.settings_about_appInfoTextView);
        profileHeaderTextView =(TextView)findViewById(R.id.settings_profileHeadertextView);
        suportHeaderTextView =(TextView)findViewById(R.id.settings_support_HeaderTextView);
        aboutHeaderTextView =(TextView)findViewById(R.id.settings_about_headertextView);
        accountHeaderTextView =(TextView)findViewById(R.id.settings_accountHeaderTextView);


        // The dialog is only created here; it appears when the presenter calls
        // setProgressBarVisibility, and it is not cancelable, so the user cannot close it while
        // work runs.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        linear_editprofile=(LinearLayout)findViewById(R.id.linear_Editprofie);
        linear_support=(LinearLayout)findViewById(R.id.linear_support);
        linear_termsNConditions=(LinearLayout)findViewById(R.id.linear_TermsnConditions);
        linear_privacyPolicy=(LinearLayout)findViewById(R.id.linear_privacyPolicy);
        linear_aboutAppInfo=(LinearLayout)findViewById(R.id.linear_appInfo);
        linear_changePassword=(LinearLayout)findViewById(R.id.linear_changePass);
        linear_signOut=(LinearLayout)findViewById(R.id.linear_signout);
        linear_resetApp=(LinearLayout)findViewById(R.id.linear_resetApp);
    }

    /**
     * Function to intialise listener functions on view components
     */
    private void initListeners() {
        // All rows share this activity as listener, and onClick tells them apart by view id.
        linear_editprofile.setOnClickListener(this);
        linear_support.setOnClickListener(this);
        linear_termsNConditions.setOnClickListener(this);
        linear_privacyPolicy.setOnClickListener(this);
        linear_aboutAppInfo.setOnClickListener(this);
        linear_changePassword.setOnClickListener(this);
        linear_signOut.setOnClickListener(this);
        linear_resetApp.setOnClickListener(this);
    }

    private void initText() {
        // Each label takes the string found for its key, or the English fallback given as the
        // second argument.
        profilTextView.setText(ResourceUtility.getString("myInfoTxt", "My Info"));
        termsNcondTextView.setText(ResourceUtility.getString("profile_page_termsofservice", "Terms and Conditions"));
        privacyTextView.setText(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        helpReportTextView.setText(ResourceUtility.getString("helpReportTxt", "Help or Report"));
        changePasswordTextView.setText(ResourceUtility.getString("changePasswordTxt", "Change Password"));
        signOutTextView.setText(ResourceUtility.getString("signout", "Sign Out"));
        resetAppTextView.setText(ResourceUtility.getString("resetAppTxt", "Reset App"));
        informationTxt.setText(ResourceUtility.getString("about", "About"));
        // Section headers are upper-cased, so "Profile" shows as PROFILE.
        profileHeaderTextView.setText(ResourceUtility.getString("profile", "Profile").toUpperCase());
        suportHeaderTextView.setText(ResourceUtility.getString("supportTxt", "Support").toUpperCase());
        aboutHeaderTextView.setText(ResourceUtility.getString("about", "About").toUpperCase());
        accountHeaderTextView.setText(ResourceUtility.getString("account_title", "Account").toUpperCase());
    }

    /**
     * Function to initialise presenter object
     */
    private void initPresenter() {
        settingsPresenter = new SettingsPresenterImpl(this);
    }

    /**
     * Function to show or dismiss the progress dialog
     * @param visibility
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        // Only VISIBLE and INVISIBLE act; any other value, such as GONE, leaves the dialog
        // unchanged.
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }

    }

    /**
     * Function to restart this screen if language is changed
     * @param isNavigate : Flag to practice navigation
     */
    @Override
    public void setLanguageChangedEvent(boolean isNavigate) {
        // Finishing and relaunching the same intent makes onCreate reload every label in the new
        // language, and the flag is set so that the next back press goes home.
        if (isNavigate) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            languageChanged = true;
        }
    }

    /**
     * Function to set setting's screen language
     * @param currentLanguage: currently selected language
     */
    @Override
    public void setSettingsLanguage(String currentLanguage) {
        // Maps a language code to a spinner position (en-US 0, hi-IN 1, ID 2); any other code
        // leaves the selection as it is.
        switch (currentLanguage) {
            case "en-US":
                languageSpinner.setSelection(0);
                break;
            case "hi-IN":
                languageSpinner.setSelection(1);
                break;
            case "ID":
                languageSpinner.setSelection(2);
                break;
        }
    }

    /**
     * Function to start login activity
     */
    @Override
    public void startLoginScreen() {
        Intent i = new Intent(SettingsActivity.this, NewLoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back from login
        // cannot return to settings.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
    /**
     * Function to handle errors: asks to log in again or handles network failure
     * @param errorMessage    error message to show
     * @param requetCode      status code of the failure
     */
    @Override
    public void onError(String errorMessage, int requetCode) {
        DialogUtility dialog = new DialogUtility();
        // 401: unauthorised, 1: network failure
        if (requetCode == 401) {
            // The re-login dialog gets the message and a looked-up "Error" title.
            dialog.onRelogin(this, errorMessage, ResourceUtility.getString("Error", "Error"));
        } else if (requetCode == 1) {
            // A network failure goes to the presenter with this activity as context; any other
            // code is ignored without feedback.
            settingsPresenter.onNetworkFailedExpired(this, errorMessage);

        }
    }

    /**
     * Function to handle on back press action
     */
    @Override
    public void onBackPressed() {

        Intent i;
        // After a language change, home is relaunched as a new task, which clears the screens
        // behind it, including this one; otherwise back acts as usual.
        if (languageChanged) {
            i = new Intent(SettingsActivity.this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            super.onBackPressed();
        }
        // Cleared on every back press, so one language change affects only the next return.
        languageChanged = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_Editprofie:
                // The model comes from this screen's own launching intent and is passed on
                // unchanged to the profile editor.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    companyModel = extras.getParcelable("CompanyModel");
                }
                // The cast to Parcelable selects the putExtra overload for parcelable values.
                startActivity(new Intent(this, EditProfileActivity.class).putExtra("CompanyModel", (Parcelable) companyModel));
                break;

            case R.id.linear_support:
                Bundle extras2 = getIntent().getExtras();
                if (extras2 != null) {
                    companyModel = extras2.getParcelable("CompanyModel");
                }
                startActivity(new Intent(this, HelpReportActivity.class).putExtra("CompanyModel", (Parcelable) companyModel));
                break;
            case R.id.linear_TermsnConditions:
                // Both legal pages use SettingsTNCActivity; the TNCPP extra "tnc" or "privacy"
                // picks its URL and title.
                startActivity(new Intent(this, SettingsTNCActivity.class).putExtra("TNCPP","tnc"));

                break;
            case R.id.linear_privacyPolicy:
                startActivity(new Intent(this, SettingsTNCActivity.class).putExtra("TNCPP","privacy"));
                break;
            case R.id.linear_appInfo:
                startActivity(new Intent(this, InformationActivity.class));
                break;
            case R.id.linear_changePass:
                startActivity(new Intent(this, ChangePasswordActivity.class));

                break;
            case R.id.linear_signout:
                // Sign-out and reset are left to the presenter, which answers through
                // startLoginScreen, onError or the progress callback.
                settingsPresenter.onSignOutHandle(this);
                break;
            case R.id.linear_resetApp:
                settingsPresenter.resetApp(this);
                break;


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Function to handle action bar's back button's press
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Only finishes, so unlike onBackPressed it ignores languageChanged.
        finish();
        return true;
    }

    /**
     * Function to make current activity's instance global
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the application's current context, which the shared-preferences
        // reads here go through.
        WovoApplication.getInstance().setContext(this);
    }

    private void setLanguage() {
    }

    /**
     * Required by the view interface; this screen takes no action on these results.
     */
    @Override
    public void onGetResourcesVersion(Boolean isSuccess) {

    }

    @Override
    public void onGetLanguageResources(Boolean isSuccess) {

    }
}
