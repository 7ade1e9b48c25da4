/*
 * Callbacks for a registration and login entry flow covering avatars, employee id and company code
 * checks, device registration states, connection errors, and screen resets.
 */
package com.alvonia.wovo.view;

import java.util.Map;

import org.json.JSONObject;

public interface IRegisterLoginView {
    /**
     * Unlike most views here, progress visibility is a boolean rather than an int.
     */
    void onSetProgressBarVisibility(boolean visibility);

    /**
     * Uses the raw Map type, so keys and values are unchecked Objects.
     */
    void showAvatars(Map resourceMap);

    void avatarFetchError();

    void switchDeviceShowScreen();

    void onConnectionFailedError(String message);

    void employeeIDValidateSuccess(JSONObject jsonResponse);

    void employeeIDValidateFailure();

    void resetScreens();

    void onCompanyCodeNameSuccess(String companyName);

    void onCompanyCodeNameFailure();

    void userRegisteredOnAnotherDevice();

    void userRegisteredOnSameDeviceNavToLogin();
}
