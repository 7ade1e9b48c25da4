/*
 * Callbacks for a profile editor that fill its views, list time zones and languages with a
 * preselected entry, report success or a session timeout, and ask for retries.
 */
package com.alvonia.wovo.view;

import android.widget.ArrayAdapter;

import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.UserModel;

import java.util.Map;

public interface IEditProfileView {
    void populateViews();

    void setProgressBarVisibility(int visibility);

    /**
     * This and the next three methods are separate retry prompts, one each for the profile update,
     * language list, language update and time zone request.
     */
    void networkRetryUpdateProfile(String message);

    void networkRetrylanguages(String message);

    void networkRetryUpdateLanguage(String message);

    void networkRetryTimeZone(String message);

    void onSessionTimeOut(String message);

    void onEmptyValues();

    void showTimeZones(Map<String, String> timeZones);

    void backToHomeScreen();

    /**
     * Passes the user's time zone id together with the adapter holding the entries it should be
     * selected from.
     */
    void setTimeZoneDefaultSelected(String userTimeZoneId, ArrayAdapter<String> userTimeZoneList);

    void showLanguages(LanguageModel[] languages);

    void setLanguageDefaultSelected(String selectedLangCode, ArrayAdapter<String> languages);

    void showUpdateSuccess(String message);

    void updatePhoneNumber(UserModel userModel);
}
