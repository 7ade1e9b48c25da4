/*
 * Callbacks for verifying an employee id and phone number before a password change that report
 * empty, incorrect or mismatched data, network or token errors, and success.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.UserModel;

public interface IPasswordChangeView {
    void onSetProgressBarVisibility(int visibility);

    void onSubmitData(String employeeID, String phoneNumber);

    void onEmptyData();

    void onEnterCorrectEmployeeID();

    void onSuccesfulVerification(UserModel userModel);

    void onNetworkError(String errorMessage);
    void onTokenExpired(String message);

    /**
     * This method is overloaded, with one form taking no argument and one taking a message string.
     */
    void onIncorrectData();
    void onIncorrectData(String message);
}
