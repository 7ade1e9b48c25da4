/*
 * Callbacks for OTP entry that manage the timer and resend option, submit codes, and report
 * success or failure.
 */
package com.alvonia.wovo.view;

public interface IOTPView {
    void setOTPTimer();

    void onSuccess();

    void onFailure(String errorMessage);

    void setProgressBarVisibility(int visibility);

    void showResendText();

    void resendOTP();

    void submitOTP(String otpString);

    void onResendOTPSuccess();
}
