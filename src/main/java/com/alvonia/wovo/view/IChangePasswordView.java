/*
 * Callbacks a password-change flow uses to report success, several kinds of error, a password-rule
 * violation or an unchanged password, and to clear its input.
 */
package com.alvonia.wovo.view;

public interface IChangePasswordView {
    void onGenericError(String errorMessage);

    void onNetworkConnectionError(String errorMessage);

    void onEmptyData();

    void OnPasswordChangeSuccess();

    void OnTokenExpiredError(String message);

    void clearText();

    void setPasswordRuleInvalid(String ruleMessage);

    void setOnProgressbarVisibility(int visibility);
    void oldNewPasswordSame();
}
