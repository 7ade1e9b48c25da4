/*
 * Drives the settings screen: it reads and changes the app language kept in the "keepLogged"
 * preferences, asks for confirmation before sign-out or app reset and then performs it, and passes
 * errors and progress-bar state to ISettingsView. The settings_call_type field ties the steps
 * together. resetApp, onSignOutHandle and onError set it, and onHandlePositiveAction and
 * onNetworkFailedRetry read it to decide which action to run. SettingsModel is built around this
 * presenter, and the sign-out result is handled by onSignOutSuccess or onError.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.SettingsActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.model.SettingsModel;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.ISettingsView;

import java.util.TimeZone;

public class SettingsPresenterImpl implements ISettingsPresenter{


    /**
     * Set only by resetApp and read when the confirm dialog's positive action runs the reset; it
     * stays null until resetApp is called.
     */
    Context activityContext;
    ISettingsView settingsView;
    ResourcesModel resourcesModel;

    SettingsModel settingsModel;

    /**
     * Null until a confirm dialog is opened or an error arrives; while null, neither
     * onHandlePositiveAction nor onNetworkFailedRetry does anything.
     */
    private SETTINGS_CALL_TYPE settings_call_type;

    public SettingsPresenterImpl(ISettingsView view) {

        settingsView = view;
        // The model is given this presenter so its results can come back through the callback
        // methods below.
        settingsModel = new SettingsModel(this);

    }


    @Override
    public void changeLanguage(String selectedLanguage) {

        String lang;
        // Falls back to "en-US" when no language has been stored yet.
        lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).
                getString("current_language","en-US");

        // ONLY IF THE NEW LANGUAGE IS DIFFERENT THEN...
        if (!selectedLanguage.equalsIgnoreCase(lang)) {


            // The comparison ignores case, so a stored "en-US" and a selected "EN-us" count as the
            // same language and nothing is loaded.
            resourcesModel = new ResourcesModel(TimeZone.getDefault().toString(), selectedLanguage,
                            this);

            // The progress bar shown here is hidden again in onLanguageChanged.
            setProgressBarVisibility(ProgressBar.VISIBLE);

        }

    }

    @Override
    public void setProgressBarVisibility(int visibility) {

        settingsView.setProgressBarVisibility(visibility);

    }

    @Override
    public void onLanguageChanged(boolean isChanged) {

        // The progress bar is hidden whether or not the language actually changed.
        if (isChanged)   {

            //Refresh this activity...
            settingsView.setLanguageChangedEvent(true);
        }

        settingsView.setProgressBarVisibility(ProgressBar.INVISIBLE);

    }

    @Override
    public void setLanguageInSettings() {

        SharedPreferences keepLogged = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);

       // Shows the stored language, defaulting to "en-US" like changeLanguage does.
       settingsView.setSettingsLanguage(keepLogged.getString("current_language","en-US"));


    }

    @Override
    public void onSignOutApp() {
        //CALL SET PROGRESS TO APPEAR...
        settingsView.setProgressBarVisibility(View.VISIBLE);
        settingsModel.signOutApp();
    }

    @Override
    public void onSignOutSuccess() {

        // 0. SET PROGRESS BAR TO INVISIBLE...
        settingsView.setProgressBarVisibility(View.INVISIBLE);
        // 1. REMOVE LOGGED IN AND GO TO LOGIN SCREEN...
        SharedPreferences keepLogged = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        // Each flag is written with its own editor and apply; both are cleared before the token is
        // reset and the login screen opens.
        keepLogged.edit().putBoolean("logged", false).apply();
        keepLogged.edit().putBoolean("is_currently_logged", false).apply();

        //reset the token back to empty...
        Config.TOKEN = "";
        StorageUtils.getInstance().resetState();

        settingsView.startLoginScreen();
    }

    @Override
    public void onError(String message, int errorCode,SETTINGS_CALL_TYPE calltype) {

        // Recorded so that onNetworkFailedRetry knows which call to repeat.
        settings_call_type=calltype;
        settingsView.onError(message,errorCode);
        settingsView.setProgressBarVisibility(View.INVISIBLE);

    }

    @Override
    public void onNetworkFailedExpired(SettingsActivity contained, String error) {
        new DialogUtility().onNetworkFailed(this, contained, error);

    }

    @Override
    public void onNetworkFailedRetry() {

        // ONLY THE SIGN OUT CALL IS RETRIED...
        if (settings_call_type == SETTINGS_CALL_TYPE.CALL_TYPE_SIGNOUT) {
            // Only a failed sign-out is repeated; every other call type is ignored here.
            onSignOutApp();

        }
    }

    @Override
    public void resetApp(Context context) {

        // Kept because onHandlePositiveAction takes no arguments but the reset needs this context.
        activityContext = context;
        settings_call_type =SETTINGS_CALL_TYPE.CALL_TYPE_RESETAPP;
        new DialogUtility().callConfirmActionDialog(this, context,
                ResourceUtility.getString("resetTxt",
                        "Do you want to reset the application"));
    }

    @Override
    public void onSignOutHandle(Context context) {

        settings_call_type = SETTINGS_CALL_TYPE.CALL_TYPE_SIGNOUT;
        new DialogUtility().callConfirmActionDialog(this, context,
                ResourceUtility.getString("signoutConfirmationTxt",
                        "Do you want to sign out"));

    }

    @Override
    public void onHandlePositiveAction() {

        // TO CHECK IF ITS CALL_TYPE_SIGNOUT OR CALL_TYPE_RESETAPP...
        if (settings_call_type == SETTINGS_CALL_TYPE.CALL_TYPE_SIGNOUT) {
            onSignOutApp();

        } else
            if (settings_call_type == SETTINGS_CALL_TYPE.CALL_TYPE_RESETAPP) {
                // Uses the context saved by resetApp.
                onResetApp(activityContext);
        }
    }

    /**
     * Resets the application through {@link DbUtil}.
     */
    private void onResetApp(Context context) {

        // DbUtil is built on the application context, while resetApplication receives the context
        // passed to resetApp.
        new DbUtil(WovoApplication.getInstance().getContext()).resetApplication(context);

    }

    /**
     * This class compares only CALL_TYPE_SIGNOUT and CALL_TYPE_RESETAPP; the other values arrive
     * through onError and cause no retry.
     */
    public enum SETTINGS_CALL_TYPE {
        CALL_TYPE_SIGNOUT,      //1. signed out from the app...
        CALL_TYPE_UPDATEPROFILE,//2. updating profile info...
        CALL_TYPE_GET_TIMEZONES,//3. getting timezones list for the app...
        CALL_TYPE_GET_CULTURE,  //4. getting culture information...
        CALL_TYPE_RESETAPP,     //5. separate on reset app....
        UPDATE_LANGUAGE,        //6. Update language...
        CALL_TYPE_GET_USER      //7. Fetch User data...
    }
}
