/*
 * Callbacks for a login screen covering the login result, company and user data, device token
 * success, input and connection errors, retries, and language options.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.UserModel;

import org.json.JSONObject;

public interface ILoginView {
    void onSetLoginButtonEnabled(boolean flag);

    void onSuccess(CompanyModel companyModel, UserModel userModel);

    /**
     * success is a boxed Boolean, so it can be null, and unboxing a null value throws
     * NullPointerException.
     */
    void onLoginResult(Boolean success, int companyID, String token, String message);

    void onEmptyInputDataError();

    void onSetProgressBarVisibility(int visibility);

    void onGenericError(String errorMessage);

    void onConnectionfailedError(String errorMessage);

    void onClearText();

    void launchWelcomeScreen();

    void onDeviceTokenSuccess(String message);

    void refreshScreen();

    void networkRetry(String message);

    /**
     * Language options arrive as a raw JSONObject.
     */
    void showLanguageOptions(JSONObject languageOptions);
}
