/*
 * Drives the edit-profile screen: it loads time zones and then languages through EditProfileModel,
 * fills the view's spinners, and picks their defaults from the locally stored user row. It then
 * posts the edited profile. Each time zone callback, success or failure, calls setlanguage, so
 * languages are always requested second, and only the language callbacks hide the progress bar.
 * After a successful update, updateDB stores the returned user and its language and date formats.
 * onNavigateBackToHome may then rebuild resources for the new language. onError keeps the failed
 * call type so that onNetworkFailedRetry reruns only that call.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.EditProfileActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.EditProfileModel;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.SettingsPresenterImpl.SETTINGS_CALL_TYPE;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IEditProfileView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfilePresenterImpl implements IEditProfilePresenter {
    private IEditProfileView iEditProfileView;
    /**
     * Holds the time zone map used by getTimeZoneSelection. Keys are matched against the user's
     * stored zone, and values against the text passed to updateProfile. It stays null until a time
     * zone callback runs, so default selection and updateProfile need one of those callbacks
     * first.
     */
    private Map<String, String> timeZone;
    private EditProfileModel editProfileModel;
    /**
     * Holds the language code read once in the constructor. changeLanguage compares against it,
     * and later writes to current_language do not change it.
     */
    private String previousLanguage;
    /**
     * Holds the language code chosen in the last updateProfile. The retry path, changeLanguage and
     * onLanguageChanged all reuse it.
     */
    private String changedLanguage;
    /**
     * Stays null until onLanguagesSuccess. getCultureCode and updateCurrentLanguage loop over it
     * without a null check.
     */
    private LanguageModel[] languagesMap;
    /**
     * Records the call type of the last onError, which onNetworkFailedRetry reads.
     */
    private SettingsPresenterImpl.SETTINGS_CALL_TYPE type;
    private ResourcesModel resourcesModel;
    private boolean isLanguageChanged = false;

    public EditProfilePresenterImpl(IEditProfileView iEditProfileView) {
        this.iEditProfileView = iEditProfileView;
        editProfileModel = new EditProfileModel(this);
        // Falls back to en-US when no language has been saved yet.
        previousLanguage = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",
                Context.MODE_PRIVATE).getString("current_language", "en-US");
    }

    @Override
    public void onCreate() {
        callTimeZones();
    }

    @Override
    public void callTimeZones() {
        iEditProfileView.setProgressBarVisibility(View.VISIBLE);
        editProfileModel.callTimeZoneAPI();
    }

    @Override
    public void onTimeZoneSuccess(Map<String, String> timeZone) {
        this.timeZone = timeZone;
        iEditProfileView.showTimeZones(timeZone);
        setlanguage();
    }


    @Override
    public void onTimeZoneFailure() {
        // On failure the view still gets a map, holding one empty entry, so the chain goes on to
        // load languages. The field timeZone holds that same map, so getTimeZoneSelection can
        // still be called after this path.
        timeZone = new HashMap<>();
        timeZone.put("", "");
        iEditProfileView.showTimeZones(timeZone);
        setlanguage();
    }

    @Override
    public void onLanguagesSuccess(LanguageModel[] languagesMap) {
        this.languagesMap = languagesMap;
        iEditProfileView.showLanguages(languagesMap);
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onLanguagesFailure() {
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void callLanguages() {

    }

    @Override
    public void onError(String errorMessage, int errorCode, SettingsPresenterImpl.SETTINGS_CALL_TYPE type) {
        this.type = type;
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
        // A 401 means the session expired. Code 1 is treated as a network failure and routed to
        // the retry prompt for the failed call type. Any other code only hides the progress bar.
        if (errorCode == 401) {
            iEditProfileView.onSessionTimeOut(errorMessage);
        } else if (errorCode == 1) {

            if (type == SETTINGS_CALL_TYPE.CALL_TYPE_GET_TIMEZONES) {
                iEditProfileView.networkRetryTimeZone(errorMessage);
            } else if (type == SETTINGS_CALL_TYPE.CALL_TYPE_GET_CULTURE) {
                iEditProfileView.networkRetrylanguages(errorMessage);
            } else if (type == SETTINGS_CALL_TYPE.CALL_TYPE_UPDATEPROFILE) {
                iEditProfileView.networkRetryUpdateProfile(errorMessage);
            } else if (type == SETTINGS_CALL_TYPE.UPDATE_LANGUAGE) {
                iEditProfileView.networkRetryUpdateLanguage(errorMessage);
            }
        }
    }


    @Override
    public void setlanguage() {
        editProfileModel.callLanguagesAPI();
    }


    @Override
    public void setDefaultLanguageSelected(int position, ArrayAdapter<String> adapter) {
        String languageSelected = "";
        DbUtil mDbUtils = new DbUtil(WovoApplication.getInstance().getContext());
        UserModel user = mDbUtils.getUSerDetails(position);
        // When no row exists at this position, the culture ID stays 1.
        String cultureCode = "1";
        if (user != null) {
            languageSelected = user.getCultureCodeName();
            cultureCode = user.getCultureCodeID();
        }
        // The shown name always comes from looking up the culture ID in languagesMap. A missing
        // row or an unmatched ID gives English - United States.
        languageSelected = getLanguageSelectionText(cultureCode);
        iEditProfileView.setLanguageDefaultSelected(languageSelected, adapter);
        mDbUtils.closeDB();
    }

    @Override
    public void setTimeZoneDefaultSelected(int position, ArrayAdapter<String> adapter) {

        String timeZoneSelected = "";
        DbUtil mDbUtils = new DbUtil(WovoApplication.getInstance().getContext());
        UserModel user = mDbUtils.getUSerDetails(position);
        if (user != null) {
            timeZoneSelected = user.getDateTimeZone();
        }
        // Looks the stored zone up by key and returns the map value. With no row or no matching
        // key, the default america/New_York is returned.
        timeZoneSelected = getTimeZoneSelection(timeZoneSelected, true, false);
        iEditProfileView.setTimeZoneDefaultSelected(timeZoneSelected, adapter);
        mDbUtils.closeDB();
    }

    @Override
    public void updateProfile(String firstName, String lastName, String salutationSelected, String phoneNumber, String languageSeleceted, String timeZoneSelected) {
        // Converts the language name into its language code and the selected time zone value back
        // into its map key before sending.
        editProfileModel.setLanguage(getCultureCode(languageSeleceted));
        editProfileModel.setTimeZone(getTimeZoneSelection(timeZoneSelected, false, true));
        editProfileModel.setPhoneNumber(phoneNumber);
        editProfileModel.updateProfile();
        iEditProfileView.setProgressBarVisibility(View.VISIBLE);
        // Keeps the code so that the later language change and any retry use the same value.
        changedLanguage = getCultureCode(languageSeleceted);

    }

    @Override
    public void onProfileUpdateSuccess(String message) {
        iEditProfileView.showUpdateSuccess(message);

    }

    private void updateCurrentLanguage(String id) {
        String lanCode = "en-US";

        // The loop has no break, so if two entries share an ID the last one wins. The ID is parsed
        // on every pass, so a non-numeric ID throws NumberFormatException out of this method.
        for (int i = 0; i < languagesMap.length; i++) {

            if (Integer.parseInt(id) == languagesMap[i].languageID) {
                lanCode = languagesMap[i].languageCode;
            }
        }
        WovoApplication.getInstance()
                .getContext()
                .getSharedPreferences("keepLogged",
                        Context.MODE_PRIVATE)
                .edit()
                .putString("current_language", lanCode)
                .apply();
    }

    private void changeAppLanguage(String languageCode) {

    }

    @Override
    public void onConnectFailedError(EditProfileActivity editProfileActivity, String failedError) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNetworkFailed(this, editProfileActivity, failedError);
    }

    @Override
    public void onNetworkFailedRetry() {
        if (type == SETTINGS_CALL_TYPE.CALL_TYPE_GET_TIMEZONES) {
            callTimeZones();
        } else if (type == SETTINGS_CALL_TYPE.CALL_TYPE_UPDATEPROFILE) {
            editProfileModel.updateProfile();
        } else if (type == SETTINGS_CALL_TYPE.CALL_TYPE_GET_CULTURE) {
            setlanguage();
        } else if (type == SETTINGS_CALL_TYPE.UPDATE_LANGUAGE) {
            changeLanguage(changedLanguage);
        }

    }

    @Override
    public void updateDB(String result) {
        DbUtil mDBUtils = new DbUtil(WovoApplication.getInstance().getContext());

        // With a null result nothing is stored, but the progress bar is still hidden, the view
        // repopulated and the confirm dialog shown.
        if (result != null) {
            JSONObject jsonUser = null;
            try {
                jsonUser = new JSONObject(result);

                UserModel user = new UserModel();
                user.setUserData(jsonUser);
                // Updates the row keyed by the userID saved in keepLogged, or "0" when none is
                // saved.
                mDBUtils.updateUserDetails(user, WovoApplication.getInstance()
                        .getContext()
                        .getSharedPreferences("keepLogged",
                                Context.MODE_PRIVATE).getString("userID", "0"));

                // Writes current_language and the date and time formats from the returned user
                // before the view re-reads its fields.
                updateCurrentLanguage(user.getCultureCodeID());
                updateDateTimeFormat(user.getLanguageSpecificDateFormat(), user.getLanguageSpecificTimeFormat());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mDBUtils.closeDB();
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
        iEditProfileView.populateViews();
        callConfirmUpdate();
    }

    private void updateDateTimeFormat(String dateFormat, String timeFormat) {
        SharedPreferences.Editor preferencesEditor = WovoApplication

                .getInstance()
                .getContext()
                .getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit();

        preferencesEditor.putString("languageSpecificDateFormat", dateFormat);
        preferencesEditor.putString("languageSpecificTimeFormat", timeFormat);
        preferencesEditor.apply();


    }

    private void callConfirmUpdate() {
        DialogUtility dialogUtility = new DialogUtility();
        // Casts the view, so this presenter needs an EditProfileActivity as its view here.
        dialogUtility.callNavigateBackDialog(this,
                (EditProfileActivity) iEditProfileView, ResourceUtility.getString("ProfileUpdateSuccessMessage","Profile Updated Succesfully"));
    }

    private void changeLanguage(String code) {
        Log.e("toLan", code);
        // Only a code that differs, ignoring case, from the one captured at construction triggers
        // the RTL check and a resource rebuild. A matching code returns with the view unchanged.
        if (code.equalsIgnoreCase(previousLanguage)) {
            return;
        }
        AppUtils.checkForRTLLanguage(WovoApplication.getInstance().getContext(), code);
        isLanguageChanged = true;
        // Builds the model from the device default TimeZone's toString and the target code, with
        // this presenter as the callback.
        resourcesModel = new ResourcesModel(TimeZone.getDefault().toString(), code, this);
        iEditProfileView.setProgressBarVisibility(View.VISIBLE);
    }


    @Override
    public void onProfileUpdatefailure(String failedMessage) {
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNavigateBackToHome() {
        changeLanguage(changedLanguage);

    }

    @Override
    public void onLanguageChanged(boolean success) {

        iEditProfileView.backToHomeScreen();
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
        // Saves the new code as current_language only once the language change reports back.
        WovoApplication.getInstance()
                .getContext()
                .getSharedPreferences("keepLogged",
                        Context.MODE_PRIVATE)
                .edit()
                .putString("current_language", changedLanguage)
                .apply();

    }

    @Override
    public void onResourceCompleted(boolean networkFailed, int code) {
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
        // Code 1 repeats the whole language change. Any other code goes home and restores
        // previousLanguage in current_language.
        if (code == 1) {
            changeLanguage(changedLanguage);

        } else {
            iEditProfileView.backToHomeScreen();
            WovoApplication.getInstance()
                    .getContext()
                    .getSharedPreferences("keepLogged",
                            Context.MODE_PRIVATE)
                    .edit()
                    .putString("current_language", previousLanguage)
                    .apply();
        }

    }

    @Override
    public void phoneAlreadyInUse() {
        iEditProfileView.setProgressBarVisibility(View.INVISIBLE);
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNormalDialog((EditProfileActivity) iEditProfileView, ResourceUtility.getString("phoneAlreadyExistsTxt","The phone number already exists"));
    }

    @Override
    public void callGetUserAPI() {
        editProfileModel.callGetUser();
    }

    @Override
    public void onGetUserSuccess(UserModel userModel) {
        // The PIN login stores no local row for the user, and the spinners' defaults read that row.
        DbUtil dbUtil = new DbUtil(WovoApplication.getInstance().getContext());
        // A zero result from the update is taken to mean there is no existing row, so the user is
        // inserted instead.
        if (dbUtil.updateUserDetails(userModel, userModel.getUserID()) == 0) dbUtil.insertUserDetails(userModel);
        dbUtil.closeDB();
        iEditProfileView.updatePhoneNumber(userModel);
    }

    @Override
    public void onGetUserFailure() {

    }


    /**
     * Matches the name case-insensitively and returns its code, or en-US when nothing matches.
     * languagesMap must already be loaded.
     */
    private String getCultureCode(String culture) {
        for (int i = 0; i < languagesMap.length; i++) {
            if (languagesMap[i].languageName.equalsIgnoreCase(culture)) {
                return languagesMap[i].languageCode;
            }
        }
        return "en-US";
    }

    /**
     * Works in three modes over the whole map and keeps the last match, since the loop never
     * breaks. With an entry K to V, calling with (K, true, false) matches the key and returns V.
     * Calling with (V, false, true) matches the value and returns K, and (V, false, false) returns
     * V. With no match, the result is america/New_York.
     */
    private String getTimeZoneSelection(String currentTimeZone, boolean isCurrentTimeZone, boolean isPostCall) {
        String newValue = "america/New_York";
        for (Map.Entry<String, String> entry : timeZone.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (isCurrentTimeZone) {
                if (key.equalsIgnoreCase(currentTimeZone)) {
                    newValue = entry.getValue();
                }
            } else if (!isCurrentTimeZone && isPostCall) {
                if (value.equalsIgnoreCase(currentTimeZone)) {
                    newValue = entry.getKey();
                }
            } else {
                if (value.equalsIgnoreCase(currentTimeZone)) {
                    newValue = entry.getValue();
                }
            }

        }
        return newValue;
    }


    /**
     * Returns the matching language ID, or 1 when there is no match. A non-numeric code or a null
     * languagesMap throws inside the try, and the catch also returns 1.
     */
    private int getLanguageSelection(String currentCultureCode) {
        try {

            int langId = Integer.parseInt(currentCultureCode);
            for (int i = 0; i < languagesMap.length; i++) {
                if (languagesMap[i].languageID == langId) {
                    return languagesMap[i].languageID;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 1;
    }

    /**
     * Uses the same lookup as getLanguageSelection but returns the language name. No match, a
     * parse failure or a null languagesMap all give English - United States.
     */
    private String getLanguageSelectionText(String currentCultureCode) {
        try {

            int langId = Integer.parseInt(currentCultureCode);
            for (int i = 0; i < languagesMap.length; i++) {
                if (languagesMap[i].languageID == langId) {
                    return languagesMap[i].languageName;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "English - United States";
        }
        return "English - United States";
    }

}
