/*
 * Callbacks for a username-change screen that show the user's details or their failure, report
 * success, a taken name or invalid input, and toggle progress.
 */
package com.alvonia.wovo.view;

import com.alvonia.wovo.model.UserModel;

public interface IChangeUsernameView {
    void setProgressBarVisibility(int visibility);
    void onGenericError(String errorMessage);
    void onNetworkConnectionError(String errorMessage);
    void populateUserDetails(UserModel user);
    void userDetailsFailure();
    void onSuccesfulUsernameChange();
    void onUsernameExisDialog();
    void onInvalidDataEntered();
}
