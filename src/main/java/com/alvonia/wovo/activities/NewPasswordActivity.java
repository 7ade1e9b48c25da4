/*
 * Provides a password reset screen that collects an employee ID, company code, new password and
 * its confirmation, checks them locally and passes them, with a user name taken from the launching
 * intent, to PasswordChangePresenterImpl. The activity is also the presenter's view, so the
 * presenter reports back through onSetProgressBarVisibility, onSuccesfull and onFailure. onCreate
 * must read the extras and then set up the toolbar, views, texts and listeners in that order,
 * because each step uses fields filled by the one before. Both result dialogs lead on to
 * NewLoginActivity.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.presenter.PasswordChangePresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewPasswordView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPasswordActivity extends MainActivity implements INewPasswordView,View.OnClickListener {
    private EditText inputNewPassword,inputEmployeeID,inputCompanyCode,inputConfirmPassword;
    private TextView toolbarTitle, actionbarHeaderTV,enterpasswordTv,newpasswordTxt,newpassConfirmText;
    private Button submitBtn;
    private CustomProgress progressBar;
    /**
     * Filled from the launching intent in onCreate. Of these, only userName is handed to the
     * presenter.
     */
    private String employeeID,companyCode,userName;
    private TextInputLayout input_layout_password,input_layout_passwordConfirm;
    /**
     * Created again on every submit that passes checkAllInputs.
     */
    private PasswordChangePresenterImpl passwordChangePresenter;

    /**
     * Used by the employee ID and company code fields. Returning an empty string discards the
     * inserted text, and returning null keeps it as typed.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The loop only runs when something is inserted (start < end), so deletions always
            // pass through unchanged.
            for (int i = start; i < end; i++) {
                // The test is made on the whole inserted text, not on one character: typing "#"
                // matches the list and is dropped.
                if (source != null &&
                        "~#™,|$£¢€¥°∆¶×÷π√✓•`©®%&*! ?{}<>[]()₹@^+-=:;'\"\\/".contains(("" + source))) {
                    return "";
                }
            }
            return null;
        }

    };

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        try {
            // The extras are read only when both employeeID and companyCode are present. Otherwise
            // all three fields stay null, and the user name is later passed to the presenter that
            // way.
            if (getIntent().hasExtra("employeeID") && getIntent().hasExtra("companyCode")) {
                employeeID = getIntent().getStringExtra("employeeID");
                companyCode = getIntent().getStringExtra("companyCode");
                userName= getIntent().getStringExtra("userName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These calls must come after setContentView, since each one looks up views in that
        // layout.
        initToolbar();
        initViews();
        initText();
        initListeners();
        // Fonts are swapped only when the saved language code contains "my". With no saved value
        // the default "en-US" is used, so nothing is swapped.
        if (WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {
            final ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(mContainer);
        }
    }

    private void initToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mtoolbar != null) {
            // The app name is cleared so that only the custom toolbarTitle text shows.
            mtoolbar.setTitle(null);  // for disabling appName
        }
        // getSupportActionBar is only non-null after this call, which is why the title and up
        // arrow are set afterwards.
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = (TextView) mtoolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("PasswordReset","Reset Password").toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews(){
        inputNewPassword=findViewById(R.id.input_newPassword);
        inputEmployeeID=findViewById(R.id.input_employeeid);
        inputCompanyCode=findViewById(R.id.input_companyID);
        newpasswordTxt=findViewById(R.id.newpasswordTxt);
        newpassConfirmText=findViewById(R.id.newpassConfirmText);
        input_layout_password=findViewById(R.id.input_layout_password);
        input_layout_passwordConfirm=findViewById(R.id.input_layout_passwordConfirm);
        // Filters run in array order, so disallowed text is removed before the 15 and 10 character
        // limits are applied.
        inputEmployeeID.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15) });
        inputCompanyCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10) });
        inputConfirmPassword=findViewById(R.id.input_confirmNewPassword);
        submitBtn=findViewById(R.id.submitBtn);
        enterpasswordTv = findViewById(R.id.enterpasswordTv);
    }
    private void initText(){
        // Each label is fetched by key from ResourceUtility, with the English text used as the
        // fallback.
        enterpasswordTv.setText(ResourceUtility.getString("newPasswordEnterTxt","Enter your new password"));
        newpasswordTxt.setText(ResourceUtility.getString("newPassword","New Password"));
        newpassConfirmText.setText(ResourceUtility.getString("confirmNewPasswordTxt","Confirm New Password"));
        inputEmployeeID.setHint(ResourceUtility.getString("empIdTxt","Employee ID"));
        inputCompanyCode.setHint(ResourceUtility.getString("companyCodeTxt","Company Code"));
        submitBtn.setText(ResourceUtility.getString("submit","Submit"));
    }
    private void initListeners(){
        submitBtn.setOnClickListener(this);
        // The dialog is built here so onSetProgressBarVisibility has something to show. It cannot
        // be cancelled, so the user waits for the presenter's result.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
    }


    @Override
    public void onSuccesfull() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                NewPasswordActivity.this).create();

        // Setting Dialog Title
        alertDialog.setTitle(ResourceUtility.getString("succesfulTxt","Succesful"));
        // Setting Dialog Message
        alertDialog.setMessage(ResourceUtility.getString("passChangeSuccessTxt","Password Changed Succesfully."));

         alertDialog.setButton(ResourceUtility.getString("ok","OK"),

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        Intent i= new Intent(NewPasswordActivity.this,NewLoginActivity.class);
                        // If NewLoginActivity is already in the task, the activities above it,
                        // this one included, are cleared and the user returns to it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onFailure(String failureMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                NewPasswordActivity.this).create();

        // Setting Dialog Title
        alertDialog.setTitle(ResourceUtility.getString("Error","Error"));
        // Setting Dialog Message
        alertDialog.setMessage(failureMessage);

        alertDialog.setButton(ResourceUtility.getString("ok", "OK"),

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        Intent i= new Intent(NewPasswordActivity.this,NewLoginActivity.class);
                        // This screen is finished before a fresh NewLoginActivity is opened, so
                        // back does not return here.
                        finish();
                        startActivity(i);
                    }

                });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        // progressBar is null until initListeners runs. Only VISIBLE and INVISIBLE are handled, so
        // GONE does nothing.
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click listener is only registered on the submit button, and this check keeps it tied
        // to that view.
        if(v.getId()==R.id.submitBtn){
            if(checkAllInputs()) {
                 // The employee ID and company code are the ones typed on this screen; the user
                 // name comes from the launching intent.
                 passwordChangePresenter = new PasswordChangePresenterImpl(NewPasswordActivity.this, inputEmployeeID.getText().toString(), inputCompanyCode.getText().toString(), userName,inputNewPassword.getText().toString());
                passwordChangePresenter.submitNewPasswordData();
            }
        }
    }
    /**
     * Errors on the two password layouts are cleared on every run, so the old messages from an
     * earlier attempt go away. A later failed check sets everythingOk back to false.
     */
    private Boolean checkAllInputs() {
        Boolean everythingOk = false;
        input_layout_password.setError(null);
        input_layout_passwordConfirm.setError(null);

        // everythingOk only becomes true at this point, when the employee ID is filled in. The
        // checks after it can only lower it, except a correct password match.
        if(inputEmployeeID.getText().toString().isEmpty()){
            inputEmployeeID.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
        }
        else { everythingOk=true;}
        if(inputCompanyCode.getText().toString().isEmpty()){
            inputCompanyCode.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
            everythingOk=false;
        }
        if(inputNewPassword.getText().toString().isEmpty()){
            input_layout_password.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
            everythingOk=false;
        }
        if(inputConfirmPassword.getText().toString().isEmpty()){
            input_layout_passwordConfirm.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
            everythingOk=false;
        }
        else if(!inputNewPassword.getText().toString().isEmpty() && !inputConfirmPassword.getText().toString().isEmpty()){
            // The password rules are only checked when both password fields are non-empty. Their
            // error is always shown under the first password field.
            Password pass = isValidPassword(inputNewPassword.getText().toString(),inputConfirmPassword.getText().toString());

            if(pass == Password.MATCH_INCORRECT){
                input_layout_password.setError(ResourceUtility.getString("passwodRuleTxt","Password should contain atleast one upper case letter, lower case letter, symbol and number"));
                everythingOk=false;
            }
            else if(pass == Password.NO_MATCH){
                input_layout_password.setError(ResourceUtility.getString("passwordDidntMatchTxt","Password didnt match"));
                everythingOk=false;
            }
            else if(pass == Password.LENGTH_INCORRECT){
                input_layout_password.setError(ResourceUtility.getString("passwordLengthTxt","Password should be minimum 8 characters"));
                everythingOk=false;
            }
            else if (pass == Password.MATCH_CORRECT)
                everythingOk = true;
        }

        return everythingOk;
    }

    /**
     * Checks run in a fixed order: equality, then Config.PASSWORD_MIN_LENGTH, then the pattern.
     * For example, "abc" against "abd" returns NO_MATCH before length is looked at.
     */
    public Password isValidPassword(final String password,final String confirmPassword) {
        Pattern pattern;
        Matcher matcher;
        if(!confirmPassword.equals(password))
            return Password.NO_MATCH;
        else if(confirmPassword.length()<Config.PASSWORD_MIN_LENGTH)
            return Password.LENGTH_INCORRECT;
            // The pattern only requires at least eight characters with no line terminator.
            // "abcdefgh" matches, while "abc" fails here.
            final String PASSWORD_PATTERN = "^.{8,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        if (matcher.matches())
            return Password.MATCH_CORRECT;
        else
        return Password.MATCH_INCORRECT;
    }

    /**
     * Results of isValidPassword, which checkAllInputs maps to error messages.
     */
    private enum Password {
            NO_MATCH, MATCH_CORRECT, MATCH_INCORRECT, LENGTH_CORRECT, LENGTH_INCORRECT
    }
}
