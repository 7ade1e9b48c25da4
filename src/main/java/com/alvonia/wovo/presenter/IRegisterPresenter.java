/*
 * Declares the registration presenter. It validates the company code and employee ID, fetches
 * avatars and security questions, loads company settings, and handles a user already registered on
 * this or another device through a device-switch call. Outcomes return through paired success and
 * failure callbacks, and errors through onError overloads with or without a RegistrationCallType.
 */
package com.alvonia.wovo.presenter;

import com.alvonia.wovo.activities.RegisterActivity;
import com.alvonia.wovo.model.CompanySettingsModel;
import com.alvonia.wovo.model.RegistrationCallType;
import com.alvonia.wovo.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IRegisterPresenter {
    void validateEmployeeID(String employeeID, String buildCode);
    /**
     * Receives the raw JSON response and decides the device-switching path from it.
     */
    void onUserDeviceSwitchingLogic(JSONObject response);
    void showConnectionFailedError(RegisterActivity register, String errorString);
    void validateregistrationData();

    void validateCompanyCode(String companyCode);

    void onNetworkFailedRetry();

    void onCompanyCodeNameSuccess(String companyName);

    void onCompanyCodeNameFailure();

    void userAlreadyRegisteredAnotherDevice();

    void onAvatarSuccess(JSONArray avatarData);

    void onAvatarFailure();

    void setRegistrationButtonEnabled(boolean b);

    void fetchAvatars();

    void onEmployeeIDValidateFailure();

    void onEmployeeIDValidateSuccess(JSONObject jsonObj);

    void userAlreadyRegisteredSameDevice();

    /**
     * This overload tags the failure with a RegistrationCallType; the two-argument one carries
     * none.
     */
    void onError(String errorString, int errorCode,RegistrationCallType callType);

    void setUserDataResponse(UserModel userModel);

    void registrationSuccesful(boolean status, String responseString);

    /**
     * The device switch needs both the user code and the company code.
     */
    void callSwitchDeviceAPI(String userCode,String companyCode);

    void getSecurityQuestions();

    void securityQuestionsSuccess(JSONArray securityQuestions);

    void securityQuestionsFailure();

    void onCompanySettingsSuccess(CompanySettingsModel companySettingsModel);

    void onCompanySettingsFailure(String errorString, int error_code);

    void switchDeviceSuccess();

    void onError(String errorString, int errorCode);

    void onNotificationTokenUpdate(String currentToken);

    void onErrorResponse(String errorString);

    void proceedWithRegistration(boolean b);
}
