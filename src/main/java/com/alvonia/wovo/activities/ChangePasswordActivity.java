/*
 * Collects the old, new and confirmed passwords and lets ChangePasswordPresenterImpl validate and
 * submit them, with this activity acting as the presenter's IChangePasswordView. The submit button
 * passes the three raw strings to the presenter, which reports back through the view callbacks:
 * progress visibility, field errors for blank or rejected input, and dialogs for success, token
 * expiry and other errors. In onCreate, initViews must run before initText and initListeners,
 * since both use the view fields it assigns.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.presenter.ChangePasswordPresenterImpl;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IChangePasswordView;

public class ChangePasswordActivity extends MainActivity implements View.OnClickListener , IChangePasswordView{

    private TextView enterPasswordTv;
    private EditText oldPassEditText;
    private EditText newPassEditText;
    private EditText confirmNewPassEditText;
    private Button submitBtn;
    private ChangePasswordPresenterImpl changePasswordPresenter;
    private TextView oldPassTV,newPassTV,confirmPassTV;
    private TextView toolbarTitle;
    private CustomProgress progressBar;

    private TextInputLayout oldpasswordInputLayout,newPasswordInputLayout,confirmNewPasswordInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The presenter is created first and given this activity, so every callback below goes to
        // this instance.
        changePasswordPresenter = new ChangePasswordPresenterImpl(this);
        initToolbar();
        // initToolbar has just installed the toolbar as the support action bar, so
        // getSupportActionBar is not null here.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        initText();
        initListeners();

        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",Context.MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("current_language","en-US");
        if (currentLanguage.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));

        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.submitNewPasswordBtn) {
            // The texts are passed untrimmed; blank checks and password rules are left to the
            // presenter.
            changePasswordPresenter.submitChangePasswordData(
                    oldPassEditText.getText().toString(),
                    newPassEditText.getText().toString(),
                    confirmNewPassEditText.getText().toString());
        }

    }

    @Override
    public void setOnProgressbarVisibility(int visibility) {
        // VISIBLE shows the dialog and INVISIBLE dismisses it. Other values such as GONE leave it
        // as it is.
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void OnPasswordChangeSuccess() {
        // On success a relogin dialog is shown with the localized success message and title.
        new DialogUtility().onRelogin(this, ResourceUtility.getString("passChangeSuccessTxt","Password Changed Succesfully."), ResourceUtility.getString("successTxt", "Success"));
    }

    @Override
    public void OnTokenExpiredError(String errMsg) {
        // A token-expired error also leads to the relogin dialog, using the server's message and
        // an "Error" title.
        new DialogUtility().onRelogin(this, errMsg, ResourceUtility.getString("Error","Error"));
    }


    @Override
    public void onNetworkConnectionError(String errmsg) {
        // Network errors are handed back to the presenter, with this activity as the context it
        // needs.
        changePasswordPresenter.onNetworkConnectionError(this, errmsg);
    }

    @Override
    public void onGenericError(String genericErrMessage) {
        new DialogUtility().onNormalDialog(this, genericErrMessage);
    }

    @Override
    public void clearText() {
        confirmNewPassEditText.setText("");
        newPassEditText.setText("");
        oldPassEditText.setText("");
    }

    @Override
    public void onEmptyData() {
        // Each field is checked on its own after trimming, so whitespace-only input counts as
        // blank. Fields that are not blank keep whatever error they already had.
        if (oldPassEditText.getText().toString().trim().isEmpty()) {
            oldpasswordInputLayout.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
        }
        if (newPassEditText.getText().toString().trim().isEmpty()) {
            newPasswordInputLayout.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
        }
        if (confirmNewPassEditText.getText().toString().trim().isEmpty()) {
            confirmNewPasswordInputLayout.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
        }
    }

    @Override
    public void setPasswordRuleInvalid(String passwodRuleTxt) {
        // The rule message is set on both the new-password layout and the confirm layout.
        newPasswordInputLayout.setError(passwodRuleTxt);
        confirmNewPasswordInputLayout.setError(passwodRuleTxt);
    }

    private void initToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null) {
            // The toolbar's own title is cleared, so only the custom toolbarTitle TextView shows
            // the screen name.
            toolbar.setTitle(null);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("changePasswordTxt", "CHANGE PASSWORD"));
        //Enable back button on actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Enable and customize the custom view
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        TextView textViewHeader = (TextView) findViewById(R.id.actionBarHeaderTextView);
        textViewHeader.setText(ResourceUtility.getString("changePasswordTxt", "CHANGE PASSWORD"));
        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",Context.MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("current_language","en-US");
        if (currentLanguage.contains("my")) {
            changeToolBarFont((ViewGroup)this.getSupportActionBar().getCustomView());
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void initViews() {
        enterPasswordTv = (TextView) findViewById(R.id.enterNewPassTextView);

        oldPassEditText = (EditText) findViewById(R.id.input_oldPassword);
        newPassEditText = (EditText) findViewById(R.id.input_newPassword);
        confirmNewPassEditText = (EditText) findViewById(R.id.input_confirmNewPassword);
        submitBtn = (Button) findViewById(R.id.submitNewPasswordBtn);
        oldPassTV = (TextView) findViewById(R.id.oldPassTextView);
        newPassTV = (TextView) findViewById(R.id.newPassTextView);
        confirmPassTV = (TextView) findViewById(R.id.confirmNewPassTextView);
        // The progress dialog is created here and cannot be cancelled, so it stays until the
        // presenter asks for INVISIBLE.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        oldpasswordInputLayout = (TextInputLayout) findViewById(R.id.oldPasswordInputLayout);
        newPasswordInputLayout = (TextInputLayout) findViewById(R.id.inputLayoutPassword);
        confirmNewPasswordInputLayout = (TextInputLayout) findViewById(R.id.inputLayoutConfPassword);
    }

    private void initText() {
        enterPasswordTv.setText(ResourceUtility.getString("newPasswordEnterTxt","Enter your new Password"));
        oldPassTV.setText(ResourceUtility.getString("oldPasswordTxt","Old Password"));
        newPassTV.setText(ResourceUtility.getString("newPassword","New Password"));
        confirmPassTV.setText(ResourceUtility.getString("confirmNewPasswordTxt","Confirm New Password"));
        submitBtn.setText(ResourceUtility.getString("submit","SUBMIT"));
    }

    private void initListeners() {
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void oldNewPasswordSame() {
        // Only the new-password field is flagged when it matches the old one.
        newPasswordInputLayout.setError(ResourceUtility.getString("oldNewPassSameTxt","New Password cannot be same as Old Password"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the application context to this activity, which is the context the preference read
        // in onCreate goes through.
        WovoApplication.getInstance().setContext(this);
    }
}
