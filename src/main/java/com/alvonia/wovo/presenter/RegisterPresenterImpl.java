/*
 * Presenter for the registration flow: it connects one of three screens (the register screen, the
 * register-login screen or the security-question screen) to RegistrationModel and CompanyModel
 * requests, and sends their results back to whichever screen is attached. The constructor used
 * decides which of view, newRegisterLoginView and iSecurityQuestionView is set, and most callbacks
 * check these fields for null before sending results on. Request data builds up in the shared
 * registrationModel, while avatarMap keeps fetched avatars so later fetches skip the network.
 * Local state goes to the "keepLogged" SharedPreferences and to a DbUtil flag that records whether
 * the "baidu" token was updated.
 */
package com.alvonia.wovo.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.RegisterActivity;
import com.alvonia.wovo.activities.RegisterLoginActivity;
import com.alvonia.wovo.activities.SecurityQuestionActivity;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.CompanySettingsModel;
import com.alvonia.wovo.model.RegistrationCallType;
import com.alvonia.wovo.model.RegistrationModel;
import com.alvonia.wovo.model.SecurityQuestionsModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.GeoLocationTrack;
import com.alvonia.wovo.view.IRegisterLoginView;
import com.alvonia.wovo.view.IRegisterView;
import com.alvonia.wovo.view.ISecurityQuestionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterPresenterImpl implements IRegisterPresenter {

    /**
     * Not set by any constructor or method here.
     */
    Activity context;
    /**
     * Reset before every registration or switch-device request, copied into the model as the
     * device id and saved under "deviceToken" in preferences.
     */
    private String deviceToken = "";
    RegistrationModel registrationModel;
    UserModel userModel;
    /**
     * Cache of avatar id to image URL. onAvatarSuccess fills it and fetchAvatars reads it.
     */
    Map avatarMap=new HashMap();
    IRegisterView view;
    /**
     * Set to this by the full-data constructor and setRegistrationData. Nothing here reads it.
     */
    IRegisterPresenter instance;
    private ISecurityQuestionView iSecurityQuestionView;
    private IRegisterLoginView newRegisterLoginView;

    /**
     * Used by the register-login screen. It creates the model that the avatar, company-code,
     * employee-id and switch-device calls need.
     */
    public RegisterPresenterImpl(IRegisterLoginView registerLoginView) {
        newRegisterLoginView=registerLoginView;
        registrationModel = new RegistrationModel(this);
    }

    /**
     * Creates no RegistrationModel, so this form relies on calls that do not touch
     * registrationModel. One example is validateCompanyCode, which goes through CompanyModel when
     * view is set.
     */
    public RegisterPresenterImpl(IRegisterView view) {
        this.view = view;
    }

    /**
     * Fills the model with credentials and device details up front. The request is sent later by
     * validateregistrationData, which expects this constructor, because it uses both view and
     * registrationModel.
     */
    public RegisterPresenterImpl(final IRegisterView view, String employeeID, String companyID, String userName, String password) {
        this.view = view;
        instance=this;
        String language = getCurrentlanguage();
        String timeZone = getTimeZone();
        registrationModel = new RegistrationModel(this);
        registrationModel.setEmployeeID(employeeID);
        registrationModel.setCompanyID(companyID);
        registrationModel.setUserName(userName);
        registrationModel.setPassword(password);
        registrationModel.setDevice_language(language);
        registrationModel.setDevice_timeZOne(timeZone);
        registrationModel.setDeviceVersion(Build.VERSION.RELEASE);
        registrationModel.setDeviceType("2");

        // Location is optional. Latitude and longitude stay null, and the model's coordinates stay
        // unset, unless the fine-location permission is held and both reads finish without
        // throwing.
        GeoLocationTrack geoLocationTrack= new GeoLocationTrack(WovoApplication.getInstance().getContext());
        Float latitude=null,longitude=null;
        try {
            if (CheckPermission.hasPermission(WovoApplication.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The tracker's values are narrowed to float before the model stores them.
                latitude = (float) geoLocationTrack.getLatitude();
                longitude =(float)geoLocationTrack.getLongitude();
            }
        }catch (Exception  e){
            e.printStackTrace();
        }
        // Both coordinates are checked, so the model never gets only one of them.
        if(latitude!=null && longitude!=null){
            registrationModel.setLongitude(longitude);
            registrationModel.setLatitude(latitude);
        }
    }

    /**
     * Used by the security-question screen. Its results come back through onErrorResponse,
     * registrationCompleted and the securityQuestions callbacks.
     */
    public RegisterPresenterImpl(ISecurityQuestionView view) {
        this.iSecurityQuestionView = view;
        registrationModel = new RegistrationModel(this);
    }

    /**
     * Replaces registrationModel with a new one on every call. Fields set earlier, for example by
     * callSwitchDeviceAPI, are therefore lost before the new-registration request is sent.
     */
    public void setRegistrationData(String employeeID, String companyID, int avatarNumber, int securityQuestionID, String securityAnswer, String pin) {
        instance=this;
        String language = getCurrentlanguage();
        String timeZone = getTimeZone();
        registrationModel = new RegistrationModel(this);
        registrationModel.setEmployeeID(employeeID);
        registrationModel.setCompanyID(companyID);
        registrationModel.setAvatarId(avatarNumber);
        registrationModel.setSecurityQuestionId(securityQuestionID);
        registrationModel.setSecurityAnswer(securityAnswer);
        registrationModel.setPassword(pin);
        // The Android ID lets the server tell this install apart. The full-data constructor does
        // not send it.
        String android_id = Settings.Secure.getString(WovoApplication.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        registrationModel.setDevice_androidID(android_id);
        registrationModel.setDevice_language(language);
        registrationModel.setDevice_timeZOne(timeZone);
        registrationModel.setDeviceVersion(Build.VERSION.RELEASE);
        registrationModel.setDeviceType("2");
        GeoLocationTrack geoLocationTrack= new GeoLocationTrack(WovoApplication.getInstance().getContext());
        Float latitude=null,longitude=null;
        try {
            if (CheckPermission.hasPermission(WovoApplication.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                latitude = (float) geoLocationTrack.getLatitude();
                longitude =(float)geoLocationTrack.getLongitude();
            }
        }catch (Exception  e){
            e.printStackTrace();
        }
        if(latitude!=null && longitude!=null){
            registrationModel.setLongitude(longitude);
            registrationModel.setLatitude(latitude);
        }
        // The token goes into the model before the request is sent, and is saved to preferences
        // only after the call returns.
        deviceToken = "";
        registrationModel.setDeviceId(deviceToken);
        registrationModel.callNewRegistrationAPI();
        storeDeviceToken(deviceToken);
    }

    @Override
    public void validateregistrationData() {
        // Shows progress and disables the button before the request, so it cannot be sent twice.
        // registrationSuccesful, onErrorResponse and onError undo both.
        deviceToken = "";
        registrationModel.setDeviceId(deviceToken);
        view.onSetProgressBarVisibility(View.VISIBLE);
        setRegistrationButtonEnabled(false);
        registrationModel.callRegistrationAPI();
        storeDeviceToken(deviceToken);
    }

    /**
     * Uses apply, so the write happens in the background and the caller does not wait for disk.
     */
    private void storeDeviceToken(String deviceToken) {
        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceToken", deviceToken);
        editor.apply();
    }

    @Override
    public void registrationSuccesful(boolean status, String message) {
        if (status) {
            view.registrationSuccesful(true, message);
            onNotificationTokenUpdate("baidu");
        } else {
            view.registrationSuccesful(false, message);
        }
        view.onSetProgressBarVisibility(View.INVISIBLE);
        setRegistrationButtonEnabled(true);
    }

    @Override
    public void onErrorResponse(String message) {
        if (message.equalsIgnoreCase("DeltedUser")) {
           if(iSecurityQuestionView!=null)
            iSecurityQuestionView.isDeletedUser();

        } else if (message.equalsIgnoreCase("UnRegisteredUser")) {
            if(iSecurityQuestionView!=null)
                iSecurityQuestionView.isUnRegisteredUser();

        } else if (message.equalsIgnoreCase("ActiveUserAlreadyExists")) {
            if(iSecurityQuestionView!=null) {
                iSecurityQuestionView.isAlreadyRegistered();
            }
            if (view != null)
                view.isAlreadyRegistered();
        } else if (message.equalsIgnoreCase("ActiveEmpIDAlreadyExist")) {
            if (view != null)
                view.employeeIdExists();
        } else if (message.equalsIgnoreCase("InvalidCompany")) {
            if (view != null)
                view.invalidCompany();
        } else if (message.equalsIgnoreCase("DenyUnRegisterUser")) {
            if(iSecurityQuestionView!=null)
            iSecurityQuestionView.showRegistrationNotAllowed();
        }
        else if (message.equalsIgnoreCase("OTPValidate")) {
        }else if (message.equalsIgnoreCase("InvalidPhone")) {
            if(iSecurityQuestionView!=null)
                iSecurityQuestionView.showInvalidPhoneFormat();
        }
        // Runs for every message, so the attached screen is always left ready for another try.
        if(iSecurityQuestionView!=null) {
            iSecurityQuestionView.setButtonEnabled(true);
        }
        if (view != null) {
            view.onSetProgressBarVisibility(View.INVISIBLE);
            setRegistrationButtonEnabled(true);
        }
    }

    @Override
    public void setUserDataResponse(UserModel userModel) {
        this.userModel=userModel;
        if( this.userModel.getResponseStatus()!=null) {
            switch (this.userModel.getResponseStatus()) {
                case "DeltedUser":
                    // Goes through view when set, otherwise through onErrorResponse for the security-question view.
                    isDeletedUser(userModel.getUserID());
                    break;
                case "UnRegisteredUser":
                    registrationCompleted(true,userModel);
                    break;
                case "RegisteredUser":
                     registrationCompleted(true,userModel);
                    break;
                case "ActiveUserAlreadyExists":
                    onErrorResponse("ActiveUserAlreadyExists");
                    break;
                case "ActiveEmpIDAlreadyExist":
                    onErrorResponse("ActiveEmpIDAlreadyExist");
                    break;
                case "InvalidCompany":
                    onErrorResponse("InvalidCompany");
                    break;
                case "DenyUnRegisterUser":
                    onErrorResponse("DenyUnRegisterUser");
                    break;
                case "OTPValidate":
                    onErrorResponse("OTPValidate");
                    break;
                case "InvalidPhone":
                    onErrorResponse("InvalidPhone");
                    break;
                // Also uses view; with only the security-question view set, nothing is shown.
                case "DisplayContactScreen":
                    if (view != null)
                        view.displayContactScreen(deviceToken);
                    break;
                default:
                   registrationCompleted(false,null);
                    break;
            }
            // Runs after the switch. For a success status with no device token,
            // registrationCompleted first sets the "baidu" flag to true, and this block then sets
            // it back to false.
            if(userModel.getResponseStatus().equalsIgnoreCase("DeltedUser")||userModel.getResponseStatus().equalsIgnoreCase("UnRegisteredUser")||userModel.getResponseStatus().equalsIgnoreCase("RegisteredUser")||userModel.getResponseStatus().equalsIgnoreCase("OTPValidate")
                    ||userModel.getResponseStatus().equalsIgnoreCase("ActiveUserAlreadyExists")){
                // The literal string "NULL" counts as a missing token, the same as null or empty.
                if((userModel.getDeviceToken() == null || userModel.getDeviceToken().isEmpty() || userModel.getDeviceToken().equalsIgnoreCase("NULL"))) {
                    DbUtil dbUtil = new DbUtil(WovoApplication.getInstance().getContext());
                    try {
                        dbUtil.tokenUpdated("baidu", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The database is closed in finally, so it is released even when the
                        // update throws.
                        dbUtil.closeDB();
                    }
                }
            }
        }

    }

    /**
     * With the register screen attached, this goes through registrationSuccesful, which shows the
     * result and resets the button, and which passes on the response status rather than the model.
     * The security-question screen gets the whole UserModel, which is null when status is false.
     */
    private void registrationCompleted(boolean status, UserModel message) {
        if (view != null)
            registrationSuccesful(status, message != null ? message.getResponseStatus() : null);
        if (status) {
            if(iSecurityQuestionView!=null)
                iSecurityQuestionView.registrationSuccesful(true, message);
            onNotificationTokenUpdate("baidu");
        } else {
            if(iSecurityQuestionView!=null)
            iSecurityQuestionView.registrationSuccesful(false, message);
        }
    }

    @Override
    public void setRegistrationButtonEnabled(boolean flag) {
        // No null check: calling this with only another screen attached throws. Callers here guard
        // it with view != null.
        view.setRegisterButtonEnabled(flag);
    }

    /**
     * The register screen gets the user id. Without that screen, the "DeltedUser" path in
     * onErrorResponse handles it.
     */
    private void isDeletedUser(String message) {
        if (view != null)
            view.deletedUserRegistration(message);
        else
            onErrorResponse("DeltedUser");
    }

    private void isOTPValidateUser(String message) {
        view.isOTPValidateUser(message);
    }

    @Override
    public void proceedWithRegistration(boolean isSuccessful) {
        // A false argument does nothing and leaves the progress and button state as they were.
        if (isSuccessful)
            registrationModel.callRegistrationAPI();
    }

    @Override
    public void onError(String error, int failureCode) {
        if (failureCode == 1) {
            if (view != null) {
                view.onConnectionFailedError(error);
            } else if (newRegisterLoginView != null) {
                newRegisterLoginView.onConnectionFailedError(error);
            }
        } else {
            DialogUtility dialogUtility = new DialogUtility();
            if (view != null)
                dialogUtility.onNormalDialog((RegisterActivity) view, error);
            else if(newRegisterLoginView != null)
                dialogUtility.onNormalDialog((RegisterLoginActivity) newRegisterLoginView, error);
            else if(iSecurityQuestionView!=null)
                dialogUtility.onNormalDialog((SecurityQuestionActivity) iSecurityQuestionView, error);
        }
        // Every attached screen is reset, whichever branch ran above.
        if (view != null) {
            view.onSetProgressBarVisibility(View.INVISIBLE);
            setRegistrationButtonEnabled(true);
        } if (newRegisterLoginView != null) {
            newRegisterLoginView.resetScreens();
        }
        if(iSecurityQuestionView!=null)
            iSecurityQuestionView.onError();

    }

    @Override
    public void showConnectionFailedError(RegisterActivity activity, String error) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNetworkFailed(this, activity, error);
    }

    @Override
    public void onNetworkFailedRetry() {
        validateregistrationData();
    }

    @Override
    public void onNotificationTokenUpdate(String token) {
        DbUtil dbUtil = new DbUtil(WovoApplication.getInstance().getContext());
        try {
            dbUtil.tokenUpdated("baidu", true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbUtil.closeDB();
        }
    }

    @Override
    public void onUserDeviceSwitchingLogic(JSONObject object) {

    }

    @Override
    public void validateCompanyCode(String companyCode) {
        if (view != null) {
            new CompanyModel(this).callCompanySettingsAPI(companyCode);
            view.onSetProgressBarVisibility(View.VISIBLE);
        } else
            registrationModel.callCompanyCode(companyCode);
        if(newRegisterLoginView!=null)
            newRegisterLoginView.onSetProgressBarVisibility(true);
    }

    @Override
    public void onCompanySettingsSuccess(CompanySettingsModel companySettings) {
        view.showRegistrationScreen(companySettings);
        view.onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onCompanySettingsFailure(String error,int failureCode) {
        // "InvalidCompany" goes to onErrorResponse, which tells the view. Other errors show a
        // dialog only when failureCode is 1, so other codes just hide the progress bar.
        if(error.equalsIgnoreCase("InvalidCompany")){
            onErrorResponse("InvalidCompany");
        }else{
            if (failureCode == 1) {
                DialogUtility dialogUtility = new DialogUtility();
                dialogUtility.onNormalDialog((RegisterActivity) view, error);
            }
        }
        view.onSetProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onCompanyCodeNameSuccess(String response) {
       if(newRegisterLoginView!=null)
            newRegisterLoginView.onCompanyCodeNameSuccess(response);
    }

    @Override
    public void onCompanyCodeNameFailure() {
        if(newRegisterLoginView!=null)
            newRegisterLoginView.onCompanyCodeNameFailure();
    }

    @Override
    public void fetchAvatars() {
        if(avatarMap == null || avatarMap.size()==0){
            registrationModel.getAvatars();
        }else{
            if(avatarMap.size()>=0){
                newRegisterLoginView.showAvatars(avatarMap);
            }
        }
    }

    @Override
    public void onAvatarSuccess(JSONArray data) {
        try {
            if(newRegisterLoginView!=null) {
                avatarMap.clear();
                for (int index = 0; index < data.length(); index++) {
                    JSONObject object = data.getJSONObject(index);
                    int id = object.getInt("id");
                    String path = object.getString("azureURL");

                    avatarMap.put(id, path);
                }
                newRegisterLoginView.showAvatars(avatarMap);
            }
        }catch (Exception e){
            e.printStackTrace();
            onAvatarFailure();
        }
    }

    @Override
    public void onAvatarFailure() {
        if(newRegisterLoginView!=null)
            newRegisterLoginView.avatarFetchError();
    }

    @Override
    public void validateEmployeeID(String employeeID, String companyID) {
        String android_id = Settings.Secure.getString(WovoApplication.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        registrationModel.validateEmployeeID(employeeID,companyID,android_id);
    }

    @Override
    public void onEmployeeIDValidateSuccess(JSONObject object) {
        if(newRegisterLoginView!=null)
            newRegisterLoginView.employeeIDValidateSuccess(object);
    }

    @Override
    public void onEmployeeIDValidateFailure() {
        if(newRegisterLoginView!=null)
            newRegisterLoginView.employeeIDValidateFailure();
    }

    @Override
    public void onError(String error, int failureCode, RegistrationCallType endPointID) {
        if (failureCode == 1) {
            if (view != null) {
                view.onConnectionFailedError(error);
            } else if (newRegisterLoginView != null) {
                newRegisterLoginView.onConnectionFailedError(error);
            }
        } else {
            DialogUtility dialogUtility = new DialogUtility();
            if (view != null)
                dialogUtility.onNormalDialog((RegisterActivity) view, error);
            else if(newRegisterLoginView != null)
                dialogUtility.onNormalDialog((RegisterLoginActivity) newRegisterLoginView, error);
        }
        if (view != null) {
            view.onSetProgressBarVisibility(View.INVISIBLE);
            setRegistrationButtonEnabled(true);
        } if (newRegisterLoginView != null) {
            newRegisterLoginView.resetScreens();
        }

    }

    @Override
    public void getSecurityQuestions() {
       // The server gets the saved app language, or "en-US" if none is saved.
       SharedPreferences sharedPreferences =WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
       String languageID= sharedPreferences.getString("current_language","en-US");
       registrationModel.getSecurityQuestions(languageID);
    }

    @Override
    public void securityQuestionsFailure() {
        // No null check: this expects the security-question screen to be attached.
        iSecurityQuestionView.securityQuestionsUpdateError();
    }

    @Override
    public void securityQuestionsSuccess(JSONArray data) {
        ArrayList <SecurityQuestionsModel> updaterList = new ArrayList<>();
        try {
            for (int index = 0; index < data.length(); index++) {
                SecurityQuestionsModel questionItem = new SecurityQuestionsModel();
                JSONObject object = data.getJSONObject(index);
                int id = object.getInt("id");
                String name = object.getString("questionText");
                String imageURL = object.getString("azureURL");
                questionItem.setId(id);
                questionItem.setName(name);
                questionItem.setUrl(imageURL);
                updaterList.add(questionItem);
            }
            if(iSecurityQuestionView!=null)
                iSecurityQuestionView.updateSecurityQuestions(updaterList);
        }catch (Exception e){
            e.printStackTrace();
            securityQuestionsFailure();
        }
    }

    @Override
    public void userAlreadyRegisteredAnotherDevice() {
        if(newRegisterLoginView!=null)
            newRegisterLoginView.userRegisteredOnAnotherDevice();
    }

    @Override
    public void userAlreadyRegisteredSameDevice() {
        if(newRegisterLoginView!=null){
            newRegisterLoginView.userRegisteredOnSameDeviceNavToLogin();
        }
    }

    @Override
    public void callSwitchDeviceAPI(String employeeID,String companyCode) {
            String android_id = Settings.Secure.getString(WovoApplication.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceToken = "";
            String deviceVersion = Build.VERSION.RELEASE;
            registrationModel.setDeviceId(deviceToken);
            registrationModel.setDevice_androidID(android_id);
            registrationModel.setDeviceVersion(deviceVersion);
            registrationModel.setDeviceType("2");
            registrationModel.setEmployeeID(employeeID);
            registrationModel.setCompanyID(companyCode);
            registrationModel.callSwitchDeviceAPI();
    }

    @Override
    public void switchDeviceSuccess() {
        // No null check: this expects the register-login screen to be attached.
        newRegisterLoginView.switchDeviceShowScreen();
    }

    /**
     * Falls back to "en-US" when no language is saved.
     */
    private String getCurrentlanguage() {
        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        return sharedPreferences.getString("current_language", "en-US");
    }

    /**
     * Sends the device's default zone id unchanged, for example "Europe/Paris", except that
     * "Asia/Kolkata", in any case, becomes "asia/Calcutta".
     */
    private String getTimeZone() {
        String[] ids = TimeZone.getAvailableIDs();
        TimeZone timeZone = TimeZone.getDefault();
        String displayName = timeZone.getDisplayName(Locale.ENGLISH);
        String id = timeZone.getID();
        if (id.equalsIgnoreCase("Asia/Kolkata"))
            return "asia/Calcutta";
        return id;
    }
}
