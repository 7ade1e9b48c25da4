/*
 * Declares the password-change presenter: submit forgot-password data or a new password, and
 * report success, field-level validation failures, token expiry and network retries.
 */
package com.alvonia.wovo.presenter;

import android.content.Context;

import com.alvonia.wovo.model.UserModel;

public interface IPasswordChangePresenter {
    void onSuccess(UserModel userModel);
    void onFailure(String responseString);
    void onFailureNewPassWord(String responseString);
    void submitForgotPasswordData(String employeeID);

    void submitNewPasswordData();

    void onSuccessNewPassword();

    /**
     * The call type comes from PasswordChangePresenterImpl and says which request failed.
     */
    void onError(String errorString , int errorCode, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE callTypePasswordChange);

    void onNetworkFailedRetry();
    void onInvalidCompanyCode();

    void onInvalidUserName();

    void onInvalidEmployeeID();

    void onInvalidValues();

    void onTokenExpired(Context context, String responseString);

    void onRetryNetworkForData(Context context,String responseString);
}
