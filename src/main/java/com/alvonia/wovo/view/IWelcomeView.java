/*
 * Callbacks for a welcome screen that deliver company and user data, report device token and
 * device validation results, session timeouts and failures, and ask for retries.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.UserModel;

public interface IWelcomeView {
    void onSuccess(CompanyModel companyModel, UserModel userModel);

    void onSetProgressBarVisibility(int visibility);

    void onfailure();

    void onDeviceTokenSuccess(String message);

    void networkRetry(String message);

    void onSessionTimeOut(String message);

    void userDeviceInvalid(String message);

    void userDeviceValidated(UserModel user);
}
