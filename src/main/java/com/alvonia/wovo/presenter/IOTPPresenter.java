/*
 * Declares OTP validation and resend, with result, failure and progress callbacks.
 */
package com.alvonia.wovo.presenter;

public interface IOTPPresenter {
    void validateOTP();
    void onSuccess(boolean isOTPValid);
    void onFailure(String errorString);
    void setProgressBarVisibility(int visibility);

    void onResendOTP();

    void onResendSuccess();
}
