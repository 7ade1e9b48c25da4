/*
 * Declares the settings presenter: change and show the language, sign out and reset the app, and
 * report errors and network failures.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.activities.SettingsActivity;

public interface ISettingsPresenter {
    void onLanguageChanged(boolean status);

    void onSignOutApp();

    void onSignOutHandle(Context context);

    void onSignOutSuccess();

    void resetApp(Context context);

    /**
     * The call type comes from SettingsPresenterImpl and identifies the failing request.
     */
    void onError(String errorString, int errorCode, SettingsPresenterImpl.SETTINGS_CALL_TYPE callType);

    void setProgressBarVisibility(int visibility);

    void setLanguageInSettings();

    void changeLanguage(String languageId);

    void onHandlePositiveAction();

    void onNetworkFailedExpired(SettingsActivity context, String responseString);

    void onNetworkFailedRetry();
}
