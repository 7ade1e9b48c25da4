/*
 * Lets the user verify a one-time code, either to finish a registration or before setting a new
 * password after a forgotten one. onCreate reads the intent extras first. A forgotten-password
 * flow that does not allow codes hands straight over to NewPasswordActivity without building any
 * views. Otherwise the screen starts a 60-second countdown, and the resend link appears when the
 * countdown ends. A submit or resend passes the activity itself to an OTPPresenterImpl, and
 * results come back through the IOTPView methods onSuccess, onFailure, onResendOTPSuccess and
 * setProgressBarVisibility. onSuccess stops the timer, then either opens NewPasswordActivity or
 * tells the user to log in and returns to NewLoginActivity.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.presenter.OTPPresenterImpl;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IOTPView;

/**
 * Enter the one-time code sent to the user, or ask for a new one once the timer has run out.
 * Extras: "userID" and "type" (OTP_TYPE); for OTP_TYPE_FORGOTPASSWORD also "allowOTP",
 * "employeeID", "userName" and "companyCode", which are passed on to NewPasswordActivity.
 */
public class OTPActivity extends MainActivity implements IOTPView, View.OnClickListener {

    /**
     * Why the code is asked for: to finish a registration, or before a forgotten password is
     * replaced.
     */
    public enum OTP_TYPE {
        OTP_TYPE_REGISTRATION,
        OTP_TYPE_FORGOTPASSWORD
    }

    /**
     * Time before the resend link replaces the countdown. With one-second ticks, the label shows
     * whole seconds left, truncated: 59,400 ms left reads as 59.
     */
    private static final long OTP_RESEND_WAIT_MILLIS = 60000;

    private TextView toolbarTitle, otpHeaderTextView, otpTimerTextView, resendOtpTextView;
    private TextInputLayout otpInputLayout;
    private TextInputEditText otpEditText;
    private Button submitOtpButton;
    private CustomProgress progressBar;
    private CountDownTimer otpTimer;
    private OTPPresenterImpl otpPresenter;

    private String userID, employeeID, userName, companyCode;
    /**
     * Stays as registration when the "type" extra is missing or is not an OTP_TYPE.
     */
    private OTP_TYPE otpType = OTP_TYPE.OTP_TYPE_REGISTRATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the check below, which reads otpType, and before
        // launchNewPasswordActivity, which forwards the extras read here.
        initExtras();
        // A company that does not use one-time codes goes straight on to the new password.
        if (otpType == OTP_TYPE.OTP_TYPE_FORGOTPASSWORD && !getIntent().getBooleanExtra("allowOTP", true)) {
            launchNewPasswordActivity();
            // Nothing after this runs, so no content view, views, timer or progress dialog exist;
            // the methods that run later, such as onDestroy and setProgressBarVisibility, check
            // for null.
            return;
        }
        setContentView(R.layout.activity_otp);
        initToolbar();
        initViews();
        initText();
        // Done after initText so the replaced fonts apply to views that already carry their final
        // text.
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));
        }
        // The code has just been sent by the screen that opened this one.
        setOTPTimer();
    }

    private void initExtras() {
        Intent intent = getIntent();
        userID = intent.getStringExtra("userID");
        employeeID = intent.getStringExtra("employeeID");
        userName = intent.getStringExtra("userName");
        companyCode = intent.getStringExtra("companyCode");
        // instanceof is false for null, so a missing extra keeps the default type.
        if (intent.getSerializableExtra("type") instanceof OTP_TYPE) {
            otpType = (OTP_TYPE) intent.getSerializableExtra("type");
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(null);
        setSupportActionBar(mToolbar);
        // Non-null here because setSupportActionBar was just called with a toolbar.
        getSupportActionBar().setTitle(null);
        toolbarTitle = mToolbar.findViewById(R.id.toolbarTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")) {
            changeToolBarFont(mToolbar);
        }
    }

    private void initViews() {
        otpHeaderTextView = findViewById(R.id.otpHeaderTextView);
        otpInputLayout = findViewById(R.id.otpInputLayout);
        otpEditText = findViewById(R.id.otpEditText);
        submitOtpButton = findViewById(R.id.submitOtpButton);
        otpTimerTextView = findViewById(R.id.otpTimerTextView);
        resendOtpTextView = findViewById(R.id.resendOtpTextView);
        submitOtpButton.setOnClickListener(this);
        resendOtpTextView.setOnClickListener(this);
        // Created once and reused for every request; non-cancelable, so the user cannot dismiss it
        // while a request is running.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
    }

    private void initText() {
        if (otpType == OTP_TYPE.OTP_TYPE_FORGOTPASSWORD) {
            toolbarTitle.setText(ResourceUtility.getString("PasswordReset", "Reset Password").toUpperCase());
        } else {
            toolbarTitle.setText(ResourceUtility.getString("registerTxt", "Register").toUpperCase());
        }
        otpHeaderTextView.setText(ResourceUtility.getString("enterOtpTxt", "Enter the verification code sent to you"));
        otpInputLayout.setHint(ResourceUtility.getString("verificationCodeTxt", "Verification Code"));
        submitOtpButton.setText(ResourceUtility.getString("submit", "Submit"));
        resendOtpTextView.setText(ResourceUtility.getString("resendOtpTxt", "Resend verification code"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitOtpButton) {
            // getText can return null; the text is trimmed, so input made only of spaces counts as
            // blank.
            submitOTP(otpEditText.getText() != null ? otpEditText.getText().toString().trim() : "");
        } else if (view.getId() == R.id.resendOtpTextView) {
            resendOTP();
        }
    }

    @Override
    public void submitOTP(String otpString) {
        // Clears the error of an earlier attempt, so an accepted input shows no stale error.
        otpInputLayout.setError(null);
        if (otpString.isEmpty()) {
            otpInputLayout.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
            return;
        }
        // The presenter holds the code it validates, so each attempt gets its own presenter.
        otpPresenter = new OTPPresenterImpl(this, otpString, userID);
        otpPresenter.validateOTP();
    }

    @Override
    public void resendOTP() {
        // The link stays until onResendOTPSuccess restarts the timer.
        new OTPPresenterImpl(this, "", userID).onResendOTP();
    }

    @Override
    public void setOTPTimer() {
        // Cancels any running countdown so that two timers never write to the same label. This
        // matters when a resend succeeds before the old countdown ends.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        resendOtpTextView.setVisibility(View.GONE);
        otpTimerTextView.setVisibility(View.VISIBLE);
        otpTimer = new CountDownTimer(OTP_RESEND_WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                otpTimerTextView.setText(String.format("%s %d", ResourceUtility.getString("resendOtpInTxt", "Resend code in (seconds):"), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                showResendText();
            }
        };
        otpTimer.start();
    }

    @Override
    public void showResendText() {
        otpTimerTextView.setVisibility(View.GONE);
        resendOtpTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResendOTPSuccess() {
        setOTPTimer();
        new AlertDialog.Builder(this)
                .setMessage(ResourceUtility.getString("otpResentTxt", "A new verification code has been sent"))
                .setPositiveButton(ResourceUtility.getString("ok", "OK"), null)
                .show();
    }

    @Override
    public void onSuccess() {
        // Stops the countdown so that its onFinish cannot change the views after the screen moves
        // on.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        if (otpType == OTP_TYPE.OTP_TYPE_FORGOTPASSWORD) {
            launchNewPasswordActivity();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(ResourceUtility.getString("succesfullyRegisteredTxt", "Succesfully registered. Please login.."));
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(OTPActivity.this, NewLoginActivity.class);
                    // If a NewLoginActivity is already in the task, the activities above it, this
                    // one included, are cleared, and it comes to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    private void launchNewPasswordActivity() {
        Intent intent = new Intent(this, NewPasswordActivity.class);
        // userID is not forwarded; NewPasswordActivity gets the employee, company and user name
        // only.
        intent.putExtra("employeeID", employeeID);
        intent.putExtra("companyCode", companyCode);
        intent.putExtra("userName", userName);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure(String errorMessage) {
        otpInputLayout.setError(errorMessage);
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        // progressBar is null when onCreate returned early, before initViews.
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                // isAdded keeps the dialog from being shown twice, and from being dismissed when
                // it is not showing.
                if (!progressBar.isAdded()) {
                    progressBar.show(getSupportFragmentManager(), "");
                }
            } else if (progressBar.isAdded()) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the countdown would keep ticking after the activity is gone and touch its
        // views.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        super.onDestroy();
    }
}
