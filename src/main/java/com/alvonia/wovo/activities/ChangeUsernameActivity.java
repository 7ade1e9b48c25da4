/*
 * Lets the user pick a new username. onCreate builds the toolbar, creates a
 * ForgotUserNamePresenter bound to this view and binds the inputs. It then has a CompanyModel
 * built from that presenter load the user's employee ID and company code, which arrive through
 * populateUserDetails or userDetailsFailure. Those two fields are disabled, so only the username
 * box can be edited, and it passes through a character filter and a 25-character limit. Submitting
 * checks that all three fields are non-empty and hands trimmed values to the presenter; the
 * outcome comes back through the IChangeUsernameView callbacks below, which show dialogs or toggle
 * the progress dialog.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.ForgotUserNamePresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IChangeUsernameView;

public class ChangeUsernameActivity extends MainActivity implements View.OnClickListener, IChangeUsernameView {

    private TextView toolbarTitle;
    private TextView changeUsernameTextview;
    private EditText newUsername, employeeID, companyCode;
    private ForgotUserNamePresenter userNamePresenter;
    private TextView usernameTV, empIDTV, companyCodeTV;
    private Button btnSUbmit;
    TextInputLayout inputLayoutNewusername,inputLayoutCompanycode,inputLayoutEmpid;
    /**
     * Non-cancelable progress dialog, shown and dismissed only through setProgressBarVisibility.
     */
    private CustomProgress progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_username);
        initToolbar();
        // The presenter has to exist before initText, because initText builds the CompanyModel
        // from it.
        initPresenter();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initText();
        initListeners();
        // When the stored language code contains "my", fonts are swapped across the whole content
        // view; this runs after setContentView and initViews so the tree it walks is already
        // inflated.
        SharedPreferences pref =  WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String defLang=pref.getString("current_language", "en-US");
        if (defLang.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content)

            );}
    }


    /**
     * Clears the built-in title so only the custom toolbarTitle view shows the localized heading;
     * setSupportActionBar must come before the getSupportActionBar calls, or they return null.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(null);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("changeUsernameTxt", "CHANGE USERNAME"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Sets up a header from a custom action bar layout instead of the toolbar, applying the same
     * "my" language font check to that custom view.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        TextView textView = findViewById(R.id.actionBarHeaderTextView);
        textView.setText(ResourceUtility.getString("changeUsernameTxt", "CHANGE USERNAME"));
        SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String defLang = pref.getString("current_language", "en-US");
        if (defLang.contains("my")) {
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());


        }
    }


    /**
     * The Up arrow just closes this screen instead of navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    private void initPresenter() {
        userNamePresenter = new ForgotUserNamePresenter(this);
    }


    private void initViews(){
       inputLayoutNewusername=(TextInputLayout)findViewById(R.id.inputLayoutNewusername);
       inputLayoutCompanycode=(TextInputLayout)findViewById(R.id.inputLayoutCompanycode);
       inputLayoutEmpid=(TextInputLayout)findViewById(R.id.inputLayoutEmpid);
        changeUsernameTextview = findViewById(R.id.enterNewUsernameTextView);
        newUsername = findViewById(R.id.input_newUsername);
        employeeID = findViewById(R.id.input_empID);
        // These two fields only get values from the loaded user details; if loading fails they
        // stay empty and the blank check in onClick blocks every submit.
        employeeID.setEnabled(false);
        companyCode = findViewById(R.id.input_companyID);
        companyCode.setEnabled(false);
       // initializaing filter
        newUsername.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(25)});

        usernameTV=(TextView) findViewById(R.id.userNameTextView);
        empIDTV=(TextView) findViewById(R.id.employeeIDTextView);
        companyCodeTV=(TextView) findViewById(R.id.companyCodeTextView);
        btnSUbmit = findViewById(R.id.submitNewUsernameBtn);
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
    }


    private void initText(){
        changeUsernameTextview.setText(ResourceUtility.getString("helloRegistrationStep2", "Please enter the below details"));
        usernameTV.setText(ResourceUtility.getString("newUsernameTxt", "New Username"));
        empIDTV.setText(ResourceUtility.getString("empIdTxt", "Employee ID"));
        companyCodeTV.setText(ResourceUtility.getString("companyCodeTxt", "Company Code"));
        btnSUbmit.setText(ResourceUtility.getString("submit", "SUBMIT"));

                // The model reports back through the presenter, which calls populateUserDetails or
                // userDetailsFailure; until then the "Loading..." hints show, since a hint is
                // visible only while a field is empty.
                CompanyModel model=new CompanyModel(userNamePresenter);
                model.getUserDetails();
               employeeID.setHint(ResourceUtility.getString("loadingTxt","Loading")+"...");
                companyCode.setHint(ResourceUtility.getString("loadingTxt","Loading")+"...");
    }


    private void initListeners(){
       btnSUbmit.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.submitNewUsernameBtn:
                // Old errors are cleared first, then every field is checked without stopping
                // early, so all blank fields are flagged at once; for example, an empty username
                // with the other two loaded flags only the username and does not call the
                // presenter.
                boolean newPassEntryCheck = false, employeeIDcheck = false, companyCodeCheck = false ;
                inputLayoutNewusername.setError(null);
                inputLayoutEmpid.setError(null);
                inputLayoutCompanycode.setError(null);

                if (!newUsername.getText().toString().isEmpty() && !newUsername.getText().toString().equals("")) {
                    newPassEntryCheck = true;
                } else{
                    inputLayoutNewusername.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                }

                if (!employeeID.getText().toString().isEmpty() && !employeeID.getText().toString().equals("")) {
                    employeeIDcheck = true;
                } else{
                    inputLayoutEmpid.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                }

                if (!companyCode.getText().toString().isEmpty() && !companyCode.getText().toString().equals("")) {
                    companyCodeCheck = true;
                } else {
                    inputLayoutCompanycode.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
                }

                if(newPassEntryCheck == true && employeeIDcheck== true && companyCodeCheck==true){
                    // Values are trimmed before sending, so surrounding whitespace in the loaded
                    // fields never reaches the presenter.
                    userNamePresenter.changeUsername(newUsername.getText().toString().trim(), employeeID.getText().toString().trim(), companyCode.getText().toString().trim());
                }
                break;
        }
    }

    // Rejects blocked special characters, surrogates (emoji), non-spacing marks and other symbols
    private InputFilter filter = new InputFilter() {
        // Characters rejected when typed or pasted; the space character is in this set, so
        // usernames cannot contain spaces.
        public String blockCharacterSet = "~#\u2122,|$\u00a3\u00a2\u20ac\u00a5\u00b0\u2206\u00b6\u00d7\u00f7\u03c0\u221a\u2713\u2022`\u00a9\u00ae%&*! ?{}<>[]()\u20b9@^+-=:;'\"\\/";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // A single typed character such as "#" is itself a substring of the set, so it is
            // replaced with nothing and dropped.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }

            // Multi-character input holding any blocked character is dropped whole, except when it
            // equals the current text plus that character (ignoring case): for dest "abc" and
            // source "abc#" the filter returns "abc" instead.
            for (char c : blockCharacterSet.toCharArray()) {

                if (source != null && source.toString().contains(("" + c))) {

                    if ((dest.toString() + c).equalsIgnoreCase("" + source)) {
                        return dest;
                    } else {
                        return "";
                    }
                }
            }


            // Checks each inserted character: SURROGATE matches each half of a pair such as an
            // emoji, and any hit drops the whole input; returning null accepts the source
            // unchanged.
            for (int k = start; k < end; k++) {
                int type = Character.getType(source.charAt(k));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.NON_SPACING_MARK) {
                    return "";
                }

            }
            return null;
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the application's stored context again each time it comes to the
        // foreground.
        WovoApplication.getInstance().setContext(this);
    }
    /**
     * Only VISIBLE and INVISIBLE are handled; any other value, such as GONE, leaves the dialog as
     * it is.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }
    @Override
    public void onSuccesfulUsernameChange() {
        new DialogUtility().onRelogin(this, ResourceUtility.getString("usernameChangedTxt", "Your username is succesfully changed"), ResourceUtility.getString("successTxt", "Success"));

    }
    @Override
    public void onUsernameExisDialog() {
        // Tapping OK clears the username so another one can be typed; the loaded fields keep their
        // values.
        AlertDialog alertDialog = new AlertDialog.Builder(
                ChangeUsernameActivity.this).create();
        alertDialog.setTitle(ResourceUtility.getString("error", "Error"));
        alertDialog.setMessage(ResourceUtility.getString("userNameExistsTxt", "Username already exists, please try another ."));
        alertDialog.setButton(
                ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        newUsername.setText("");

                    }
                });
        alertDialog.show();
    }
    @Override
    public void onNetworkConnectionError(String s) {
        // Network errors are passed back to the presenter's handler together with this activity
        // and the message.
        userNamePresenter.onNetworkConnectionErrorChangepass(this, s);
    }
    @Override
    public void onGenericError(String s) {
        new DialogUtility().onNormalDialog(this, s);
    }
    @Override
    public void onInvalidDataEntered() {
        new DialogUtility().onNormalDialog(this, ResourceUtility.getString("InvalidValues", "The data entered is incorrect"));

    }
    @Override
    public void populateUserDetails(UserModel userModel) {


        // Fills the disabled fields; onClick submits these values.
        employeeID.setText(userModel.getEmployeeID());
        companyCode.setText(userModel.getCompanyCode());
    }
    @Override
    public void userDetailsFailure() {
        // On failure only the hints change to an error text; the fields stay empty, so the blank
        // check blocks submission.
        employeeID.setHint(ResourceUtility.getString("error","error"));
        companyCode.setHint(ResourceUtility.getString("error","error"));


    }

}
