/*
 * Declares the forgot and change username presenter. It validates entered data, changes the
 * username, loads user details, and reports failures, username clashes and network errors for
 * either activity.
 */
package com.alvonia.wovo.presenter;

import com.alvonia.wovo.activities.ChangeUsernameActivity;
import com.alvonia.wovo.activities.ForgotUsernameActivity;
import com.alvonia.wovo.model.UserModel;

public interface IforgotUserNamePresenter {
    void setProgressBarVisibility(int visibility);
    void validateData(String str, String employeeId);
    void onFailureValidate(String errorString);
    void onFailure(String errorString);
    void onSuccessValidation(UserModel userModel);
    void changeUsername(String username, String empID, String userKey);
    void onChangeUsernameFailure(String errorString);
    /**
     * Errors are tagged with ForgotUserNamePresenter's call-type enum.
     */
    void onError(String errorString ,int errorCode, ForgotUserNamePresenter.CALL_TYPE_FORGOT_USERNAME callType);
    void userDetailsSuccess(UserModel userResponse);
    void onUserDetailsFailure();
    /**
     * A separate error path for the user-details call, without a call type.
     */
    void onUserApiError(String errorString,int errorCode);
    void onInvalidDataEntered();
    /**
     * Connection errors go to different overloads for the forgot-username and change-username
     * activities.
     */
    void onNetworkConnectionError(ForgotUsernameActivity activity, String errorString);
    void onSuccessChangeUsername(boolean status);
    void usernameExist();
    void onNetworkConnectionErrorChangepass(ChangeUsernameActivity context, String errorString);
    void onNetworkFailedRetry();
}
