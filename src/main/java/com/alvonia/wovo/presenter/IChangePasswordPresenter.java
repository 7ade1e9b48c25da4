/*
 * Contract for the change-password screen: submit the three password fields, get success or an
 * error message, and retry after a network failure using the call type passed to onError.
 */
package com.alvonia.wovo.presenter;

import com.alvonia.wovo.activities.ChangePasswordActivity;

public interface IChangePasswordPresenter {
    void onNetworkConnectionError(ChangePasswordActivity changePasswordActivity, String message);

    void submitChangePasswordData(String currentPassword, String newPassword, String confirmPassword);

    void onNetworkFailedRetry();

    void onError(String response, int requestCode, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE callTypePasswordChange);

    void passwordChangeSuccess();

    void passwordChangeError(String message);
}
