/*
 * Contract for the edit-profile screen: load the user, the language list and the time zones,
 * preselect spinner entries by adapter position, and submit profile changes, with a success and a
 * failure callback for each request. onError carries a SETTINGS_CALL_TYPE so onNetworkFailedRetry
 * can repeat the failed call, and phoneAlreadyInUse reports a rejected phone number.
 */
package com.alvonia.wovo.presenter;

import android.widget.ArrayAdapter;

import com.alvonia.wovo.activities.EditProfileActivity;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.UserModel;

import java.util.Map;

public interface IEditProfilePresenter {
    void callGetUserAPI();

    void onGetUserSuccess(UserModel userModel);

    void onProfileUpdateSuccess(String response);

    void onProfileUpdatefailure(String errorMessage);

    void onError(String errorMessage, int requestCode, SettingsPresenterImpl.SETTINGS_CALL_TYPE callType);

    void onNetworkFailedRetry();

    void onCreate();

    void onNavigateBackToHome();

    void onConnectFailedError(EditProfileActivity editProfileActivity, String message);

    void callLanguages();

    void callTimeZones();

    void onGetUserFailure();

    void onLanguagesFailure();

    void onLanguagesSuccess(LanguageModel[] languageModels);

    void onTimeZoneSuccess(Map<String, String> tzMap);

    void onTimeZoneFailure();

    void setlanguage();

    void setDefaultLanguageSelected(int adapterPosition, ArrayAdapter<String> adapter);

    void setTimeZoneDefaultSelected(int adapterPosition, ArrayAdapter<String> adapter);

    void updateProfile(String phone, String firstName, String lastName, String strTz, String strLang, String strIfaLocalPhoneNumber);

    void onResourceCompleted(boolean activty, int requestCode);

    void onLanguageChanged(boolean success);

    void phoneAlreadyInUse();

    void updateDB(String localPhoneNum);
}
