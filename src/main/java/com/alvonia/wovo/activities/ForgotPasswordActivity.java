/*
 * Collects a username, employee ID and company code to start a password reset, then moves to the
 * OTP screen once the details are verified. Input filters limit what each field accepts, and a
 * submit with any blank field only marks the blank fields. A complete submit builds a new
 * PasswordChangePresenterImpl from the entered values and calls submitForgotPasswordData. The
 * presenter then reports back through the IPasswordChangeView callbacks: progress changes, error
 * alerts keyed by message, or a verified UserModel. The entered employee ID, company code and
 * username travel on in the OTP intent.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.PasswordChangePresenterImpl;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IPasswordChangeView;

public class ForgotPasswordActivity extends MainActivity implements View.OnClickListener,IPasswordChangeView {
    private PasswordChangePresenterImpl passwordChangePresenter;
    private Button submitIdBtn;
    private EditText inputEmpID,userName;
    private EditText inputCompanyCode;
    private CustomProgress progressBar;
    /**
     * Both are captured at submit time and read by launchOTPActivity to fill the OTP intent.
     */
    private String employeeID,companyCode;
    private TextView actionbarHeaderTV,enterEmpIdCompCodeTV,usernametextViewFP,empIdFP;
    TextView companyCodeFP;
    TextInputLayout input_layout_usernameFP,input_layout_empid_fp,input_layout_compCodeFP;
    private TextView toolbarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_id_forgotpass);
        submitIdBtn = (Button) findViewById(R.id.inputIdBtn);
        inputEmpID = (EditText) findViewById(R.id.input_employeeid);
        userName = (EditText) findViewById(R.id.input_userName);
        // InputFilters run in array order. filterUsername screens characters first, and the length
        // filter then caps the username at 25 characters.
        userName.setFilters(new InputFilter[] {filterUsername, new InputFilter.LengthFilter(25)});
        inputCompanyCode = (EditText) findViewById(R.id.input_companyID);
        enterEmpIdCompCodeTV = (TextView)findViewById(R.id.enterEmpIdCompCodeTV);
        usernametextViewFP= (TextView) findViewById(R.id.usernametextViewFP);
        empIdFP = (TextView) findViewById(R.id.empIdFP);
        companyCodeFP = (TextView)findViewById(R.id.companyCodeFP);
        input_layout_compCodeFP = (TextInputLayout)findViewById(R.id.input_layout_compCodeFP);
        input_layout_empid_fp = (TextInputLayout)findViewById(R.id.input_layout_empid_fp);
        input_layout_usernameFP = (TextInputLayout)findViewById(R.id.input_layout_usernameFP);
        inputEmpID.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(25)});
        // The employee ID is capped at 25 characters and the company code at 10. Both use the same
        // symbol filter.
        inputCompanyCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
        initToolbar();
        initViewListeners();
        initText();
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    private void initToolbar() {
        Toolbar toolBarGen = findViewById(R.id.toolbar);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        if (myToolbar != null) {
            myToolbar.setTitle(null);
        }
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = myToolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("PasswordReset", "Reset Password").toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        actionbarHeaderTV = (TextView) findViewById(R.id.actionBarHeaderTextView);
        actionbarHeaderTV.setPadding(0,0,0,0);
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")){
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }
    }

    private void initText(){
        submitIdBtn.setText(ResourceUtility.getString("submit","Submit"));
        empIdFP.setText(ResourceUtility.getString("empIdTxt","Employee ID"));
        companyCodeFP.setText(ResourceUtility.getString("companyCodeTxt","Company Code"));
        usernametextViewFP.setText(ResourceUtility.getString("UserName","User Name"));
        enterEmpIdCompCodeTV.setText(ResourceUtility.getString("enterEmpIdCompanyCodeOTP","Enter your Employee ID and Company code to generate the verification code"));
        Drawable icon = getResources().getDrawable( R.drawable.img_hint_alert_edittext );
        // setError with an icon uses the drawable's bounds, so they are set here from its
        // intrinsic size.
        Rect bounds = new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.setBounds( bounds );
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whenever the username is empty, the login-format hint appears as an error,
                // whether the field gains or loses focus. A non-empty field leaves its current
                // error state unchanged.
                if(!hasFocus && userName.getText().toString().isEmpty()){
                    userName.setError(ResourceUtility.getString("oldUserLoginText", "Old users can enter CompanyCode_EmployeeID to login"), icon);
                }
                else if(hasFocus && userName.getText().toString().isEmpty()){
                    userName.setError(ResourceUtility.getString("oldUserLoginText", "Old users can enter CompanyCode_EmployeeID to login"), icon);
                }
            }
        });
    }

    private void initViewListeners(){
        submitIdBtn.setOnClickListener(this);
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.inputIdBtn ){
            // A single blank field is enough to block submission. showEmptyDataError then marks
            // each blank field individually.
            if(inputEmpID.getText().toString().trim().isEmpty() || inputCompanyCode.getText().toString().trim().isEmpty() || userName.getText().toString().isEmpty())
                showEmptyDataError();
            else{
                companyCode=inputCompanyCode.getText().toString();
                employeeID=inputEmpID.getText().toString().trim();
                // A fresh presenter is built on every complete submit, carrying the current field
                // values.
                passwordChangePresenter = new PasswordChangePresenterImpl(this,inputEmpID.getText().toString().trim(),inputCompanyCode.getText().toString(),userName.getText().toString().trim());
                passwordChangePresenter.submitForgotPasswordData(inputEmpID.getText().toString().trim());
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void showEmptyDataError(){
        // All three errors are cleared first, so a field filled since the last attempt loses its
        // old message.
        input_layout_empid_fp.setError(null);
        input_layout_compCodeFP.setError(null);
        input_layout_usernameFP.setError(null);
        if(inputEmpID.getText().toString().trim().isEmpty())
            input_layout_empid_fp.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));

        if(inputCompanyCode.getText().toString().trim().isEmpty())
            input_layout_compCodeFP.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));

        if(userName.getText().toString().trim().isEmpty())
            input_layout_usernameFP.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
    }

    @Override
    public void onSubmitData(String employeeID, String companyCode) { }

    @Override
    public void onEmptyData() { }

    @Override
    public void onIncorrectData() {
        // This no-argument form always shows the generic ID-or-company-code message. The String
        // overload below picks a specific message instead.
        showFailedAlert(ResourceUtility.getString("empIdCompCodeIncorrect", "The employee ID or company code is incorrect"));
    }

    @Override
    public void onEnterCorrectEmployeeID() { }

    private void showFailedAlert(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(ResourceUtility.getString("Error","Error"));
        alertDialog.setMessage(message);
        // The button's listener is empty. Pressing it only closes the dialog, which AlertDialog
        // does on its own.
        alertDialog.setButton(ResourceUtility.getString("ok","Ok"),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        alertDialog.show();
    }

    @Override
    public void onSuccesfulVerification(UserModel userModel) {
        launchOTPActivity(userModel);
    }

    private void launchOTPActivity(UserModel userModel){
        Intent otpIntent = new Intent(this,OTPActivity.class);
        otpIntent.putExtra("userID", userModel.getUserID());
        otpIntent.putExtra("allowOTP",userModel.getAllowOTP());
        // The type extra tells OTPActivity that this is the forgot-password flow. The other extras
        // carry the verified user and the values entered here.
        otpIntent.putExtra("type",OTPActivity.OTP_TYPE.OTP_TYPE_FORGOTPASSWORD);
        otpIntent.putExtra("employeeID",employeeID);
        otpIntent.putExtra("userName",userName.getText().toString().trim());
        otpIntent.putExtra("companyCode", companyCode);
        // finish() is called before startActivity, so this screen leaves the back stack. The start
        // still happens because the activity only finishes after this method returns.
        finish();
        startActivity(otpIntent);
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if(progressBar != null){
            // Only VISIBLE and INVISIBLE act here. Other values leave the dialog as it is.
            if(visibility == View.VISIBLE)
                progressBar.show(getSupportFragmentManager(), "");
            else if(visibility == View.INVISIBLE)
                progressBar.dismiss();
        }
    }

    @Override
    public void onNetworkError(String errorMsg) {
        // passwordChangePresenter is assigned only in onClick, so this callback relies on a
        // submission having already created it.
        passwordChangePresenter.onRetryNetworkForData(this, errorMsg);
    }

    private InputFilter filterUsername = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the inserted text, and returning null at the end accepts it
            // unchanged. This first test rejects input only when the whole inserted text appears
            // as a run inside the symbol set. For example, a lone "!" is dropped.
            if (source != null && "~#\u2122,|$\u00a3\u00a2\u20ac\u00a5\u00b0\u2206\u00b6\u00d7\u00f7\u03c0\u221a\u2713\u2022`\u00a9\u00ae%&*! ?{}<>[]()\u20b9@^+-=:;'\"\\/".contains(("" + source))) {
                return "";
            }

            String replacementString = "~#\u2122,|$\u00a3\u00a2\u20ac\u00a5\u00b0\u2206\u00b6\u00d7\u00f7\u03c0\u221a\u2713\u2022`\u00a9\u00ae%&*! ?{}<>[]()\u20b9@^+-=:;'\"\\/";
            for (char c : replacementString.toCharArray()) {
                if (source != null) {
                    // Some keyboards resend the whole word. For example, with dest "ab" and source
                    // "ab!", dest plus '!' equals the source, so dest is returned as the
                    // replacement. Any other source containing a listed symbol, such as "a!" over
                    // an empty dest, is dropped.
                    if (source.toString().contains("" + c)) {
                        if ((dest.toString() + c).equalsIgnoreCase("" + source)) {
                            return dest;
                        } else {
                            return "";
                        }
                    }
                }
            }

            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // This catches characters the symbol set cannot list. Emoji arrive as surrogate
                // pairs, and other symbols and combining marks are also rejected.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.NON_SPACING_MARK) {
                    return "";
                }
            }

            return null;
        }
    };

    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // The test compares the whole inserted text against the set, not the character at
                // i. So "!" is dropped, but "a!" passes this filter.
                if (source != null && "~#\u2122,|$\u00a3\u00a2\u20ac\u00a5\u00b0\u2206\u00b6\u00d7\u00f7\u03c0\u221a\u2713\u2022`\u00a9\u00ae%&*! ?{}<>[]()\u20b9@^+-=:;'\"\\/".contains(("" + source))) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    public void onTokenExpired(String message) { }

    @Override
    public void onIncorrectData(String message) {
        // specific error messages based on where the error happened
        switch (message){
            // Each known server key maps to its own localized alert. An unrecognised key shows no
            // alert at all.
            case "InvalidUserName":
                showFailedAlert(ResourceUtility.getString("InvalidUserName", "Username is not valid"));
                break;
            case "InvalidEmployeeId":
                showFailedAlert(ResourceUtility.getString("InvalidEmployeeId", "Username & Employee id does not match"));
                break;
            case "InvalidCompanyCode":
                showFailedAlert(ResourceUtility.getString("InvalidCompanyCode", "Username & Company Code does not match"));
                break;
            case "InvalidValues":
                showFailedAlert(ResourceUtility.getString("InvalidValues", "Values entered are not correct"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
