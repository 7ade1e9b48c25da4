/*
 * Validates a password change entered on the change-password screen and, when it passes, hands the
 * old and new passwords to a model that calls the server. The checks run in a fixed order: any
 * blank field, then old equal to new ignoring case, then the rules in isValidPassword. The first
 * failure is reported to the view. Model callbacks hide the progress bar and route errors by code
 * to token-expiry, network or generic handling.
 */
package com.alvonia.wovo.presenter;

import android.view.View;

import com.alvonia.wovo.activities.ChangePasswordActivity;
import com.alvonia.wovo.activities.RegisterActivity;
import com.alvonia.wovo.model.PasswordChangeModel;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IChangePasswordView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @class : ChangePasswordPresenterImpl <br/>
 * Contains the business logic for changing the password
 */
public class ChangePasswordPresenterImpl implements IChangePasswordPresenter {

    private IChangePasswordView view;
    private PasswordChangeModel model;

    /**
     * @param view : IChangePasswordView : ChangePasswordActivity
     */
    public ChangePasswordPresenterImpl(IChangePasswordView view) {
        this.view = view;
    }

    /**
     * @param oldPassword : getting values from Change Password view
     * @param newPassword : getting values from Change Password view
     * @purpose :     Get Data from Change Password and process them
     */
    @Override
    public void submitChangePasswordData(String oldPassword, String newPassword, String confirmPassword) {
        //check for empty data
        if (oldPassword.trim().isEmpty() || newPassword.trim().isEmpty() || confirmPassword.trim().isEmpty()) {
            view.onEmptyData();
        } else {
            // The comparison is trimmed and ignores case, so "Secret1" and " secret1 " count as
            // the same password.
            if (oldPassword.trim().equalsIgnoreCase(newPassword.trim())) {
                view.oldNewPasswordSame();
            } else {
                //check if password correct
                RegisterActivity.Password pass = isValidPassword(newPassword, confirmPassword);
                if (pass == RegisterActivity.Password.MATCH_INCORRECT) {
                    view.setPasswordRuleInvalid(ResourceUtility.getString("passwodRuleTxt", "Password should contain atleast one upper case letter, lower case letter, symbol and number"));
                } else if (pass == RegisterActivity.Password.NO_MATCH) {
                    view.setPasswordRuleInvalid(ResourceUtility.getString("passwordDidntMatchTxt", "Password didnt match"));
                } else if (pass == RegisterActivity.Password.LENGTH_INCORRECT) {
                    view.setPasswordRuleInvalid(ResourceUtility.getString("passwordLengthTxt", "Password should be minimum 8 characters"));
                } else {
                    // A new model is built on each valid submit, and onNetworkFailedRetry reuses
                    // the latest one, so a retry depends on an earlier valid submit.
                    model = new PasswordChangeModel(this);
                    model.setOldPassword(oldPassword);
                    model.setNewPassword(newPassword);
                    model.callChangePasswordSubmissionAPI();
                    view.setOnProgressbarVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * @param responseStatus : Password change status
     */
    @Override
    public void passwordChangeError(String responseStatus) {
        view.setOnProgressbarVisibility(View.INVISIBLE);
        String strOldPassTxt = ResourceUtility.getString("OldPasswordNotValidTxt", "Old Password is not valid, Please try again!");
        // Error code 0 routes the message to onGenericError and then clears the fields.
        onError(strOldPassTxt, 0, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE.CALL_TYPE_SUBMIT_CHANGE_PASSWORD);
    }

    /**
     * Checks run in this order: the two entries must be equal, then confirmPassword must reach
     * Config.PASSWORD_MIN_LENGTH, then the password must match the pattern. For example,
     * "abcdefgh" with "abcdefgX" gives NO_MATCH before the length is looked at.
     */
    public RegisterActivity.Password isValidPassword(final String password, final String confirmPassword) {
        if (!confirmPassword.equals(password)) {
            return RegisterActivity.Password.NO_MATCH;
        }
        if (confirmPassword.length() < Config.PASSWORD_MIN_LENGTH) {
            return RegisterActivity.Password.LENGTH_INCORRECT;
        }
        // The pattern accepts any run of at least eight characters other than line breaks. So a
        // password fails here only if it has fewer than eight such characters or contains a line
        // break.
        final String PASSWORD_PATTERN = "^.{8,}$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return RegisterActivity.Password.MATCH_CORRECT;
        }
        return RegisterActivity.Password.MATCH_INCORRECT;
    }

    @Override
    public void passwordChangeSuccess() {
        view.setOnProgressbarVisibility(View.INVISIBLE);
        view.OnPasswordChangeSuccess();

    }

    /**
     * @param message   : Get Change Password Error type
     * @param errorCode : Get Change Password Error code
     * @param callType  : Get Change Password Call Type
     */
    @Override
    public void onError(String message, int errorCode, PasswordChangePresenterImpl.CALL_TYPE_PASSWORD_CHANGE callType) {
        // Code 401 means an expired token and 1 a lost connection; every other code, including 0,
        // is shown as a generic error.
        if (errorCode == 401)
            view.OnTokenExpiredError(message);
        else if (errorCode == 1)
            view.onNetworkConnectionError(message);
        else
            view.onGenericError(message);

        view.setOnProgressbarVisibility(View.INVISIBLE);
        // This runs after every error, whatever its code.
        view.clearText();
    }

    @Override
    public void onNetworkConnectionError(ChangePasswordActivity view, String message) {
        new DialogUtility().onNetworkFailed(this, view, message);
    }

    @Override
    public void onNetworkFailedRetry() {
        model.callChangePasswordSubmissionAPI();
    }
}
