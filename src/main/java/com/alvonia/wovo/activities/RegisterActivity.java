/*
 * A two-step registration screen. The user first enters a company code, which a presenter checks;
 * on success, showRegistrationScreen animates the company-code panel and reveals the username,
 * employee ID and password fields. The Register button flags every blank field, then grades the
 * password pair with isValidPassword, and only then builds a new RegisterPresenterImpl from the
 * entered values and asks it to validate them. The presenter answers through the IRegisterView
 * callbacks here, which show alert dialogs, open the OTP or contact-creation screens, or toggle
 * the progress dialog and the Register button. The allowContact flag, set from the company
 * settings, decides whether the employee ID is required and sent.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.customviews.LinkTouchMovementMethod;
import com.alvonia.wovo.customviews.MyCustomAnimation;
import com.alvonia.wovo.customviews.TouchableSpan;
import com.alvonia.wovo.model.CompanySettingsModel;
import com.alvonia.wovo.presenter.RegisterPresenterImpl;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IRegisterView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends MainActivity implements View.OnClickListener, IRegisterView {
    EditText editCompanyID, editEmployeeID, editUserName, editPhone, editCompanyID1;
    CountryCodePicker countryCodePicker;
    private Button registerBtn;
    private TextView loginTxt, login1Txt, registerHeaderTextView, privacyPolicyTextView, andTextView, termsTextView, termsNcondTxt;
    private CustomProgress progressBar;
    private EditText firstPassword, confirmPassword;
    private Button cCodeSUbmitBtn;
    private LinearLayout registrationInputLay;
    private RelativeLayout termsCondLay;
    private TextView registerMainHeaderTextView,companyCodeTextView,companyCodeTV,companyCodeTV1,registerSubHeaderTextView,
        helloTv,usernameTextView,textViewEmpId,textViewPassword,textViewConfPassword;
    private TextInputLayout textInputEmpID,textInputCompCode, textInputUsername, textInputPassword, textInputConfirmPassword;
    private LinearLayout linearLayoutCompCode;
    private View dividerViewEmpId;

    /**
     * Keeps the employee ID across pause and resume: onPause copies the field text here and
     * onResume writes it back. registerWithOTP also overwrites it, and displayContactScreen reads
     * it.
     */
    String employeeID = "";
    /**
     * Set from the untrimmed company code text when Next is tapped, and later passed to the
     * contact screen. The presenter, by contrast, validates the trimmed text.
     */
    String companyID ="";
    private String userName;
    String phoneNo = "";
    private Boolean isValid = false;
    private View parentView;
    /**
     * A new presenter replaces this one on each Next tap and on each registration submit.
     * onConnectionFailedError uses whichever instance is current.
     */
    private RegisterPresenterImpl registerPresenter;
    /**
     * Stays false until showRegistrationScreen copies it from the company settings. It gates the
     * employee ID blank check, which presenter constructor is used, and the employeeId extra.
     */
    private boolean allowContact;

    // Rejects special characters, symbols and emoji typed into the input fields
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each character in this set is refused wherever it appears in the inserted text,
            // including the space.
            String blockCharacterSet = "~#\u2122,|$\u00a3\u00a2\u20ac\u00a5\u00b0\u2206\u00b6\u00d7\u00f7\u03c0\u221a\u2713\u2022`\u00a9\u00ae%&*! ?{}<>[]()\u20b9@^+-=:;'\"\\/";
            // An insertion that is itself a piece of the blocked set, such as one typed blocked
            // character, is replaced with nothing.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            else {
                if (source != null) {
                    // Otherwise, any blocked character anywhere in a longer insertion, such as
                    // pasted text, rejects the whole insertion, apart from the re-entry case
                    // handled below.
                    for (char c : blockCharacterSet.toCharArray()) {
                        if (source.toString().contains("" + c)) {
                            // keep the existing text when the whole field was re-entered with the blocked char appended
                            if((dest.toString()+c).equalsIgnoreCase(source+"")){
                                return dest;
                            } else {
                                return "";
                            }
                        }
                    }
                }
            }
            // Text that passed the set check is then tested one character at a time by Unicode
            // category. Surrogate halves, as used by characters outside the basic plane, other
            // symbols and non-spacing marks each reject the whole insertion.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.NON_SPACING_MARK) {
                    return "";
                }
            }
            // Returning null tells the framework to keep the inserted text unchanged.
            return null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views. initText must run before
        // the two link setups, because a later setText would replace the text and drop the spans
        // attached to it.
        setContentView(R.layout.activity_register);
        initViews();
        initText();
        parentView = getWindow().getDecorView();
        initListners();
        initTermsNCondClick();
        initPrivacyPolicyClick();
        // The language code defaults to "en-US" when nothing is stored. Any code containing "my"
        // makes the font changer walk the content view.
        SharedPreferences sp=WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged",MODE_PRIVATE);
        String language=sp.getString("current_language","en-US");
        if(language.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }

    }

    private void initViews() {
        editCompanyID1 = findViewById(R.id.companyID1);
        // Filters run in array order, so the character filter sees each insertion before the
        // ten-character limit trims it.
        editCompanyID1.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(10)});
        editEmployeeID = findViewById(R.id.empID);
        editUserName =  findViewById(R.id.userNameEdt);
        registerBtn = findViewById(R.id.registerBtn);
        firstPassword = findViewById(R.id.firstPassword);
        confirmPassword = findViewById(R.id.confirmPassword);

        registerBtn = findViewById(R.id.registerBtn);
        termsNcondTxt = findViewById(R.id.termsNCond);
        termsTextView = findViewById(R.id.termsTV);
        andTextView = findViewById(R.id.andTV);
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTV);

        loginTxt = findViewById(R.id.loginTxt);
        login1Txt = findViewById(R.id.login1Txt);
        registerHeaderTextView = findViewById(R.id.registerHeaderTextView);
        // A non-cancelable dialog cannot be closed by the back key or an outside touch while a
        // request runs. Only onSetProgressBarVisibility dismisses it.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        cCodeSUbmitBtn = (Button) findViewById(R.id.companyCode_forwardBtn);
        registrationInputLay = findViewById(R.id.login_input_id);
        termsCondLay = findViewById(R.id.termsCondLay);
        linearLayoutCompCode = findViewById(R.id.linearLayoutCompCode);

        registerMainHeaderTextView = findViewById(R.id.registerMainHeaderTextView);
        companyCodeTextView = findViewById(R.id.companyCodeTextView);
        companyCodeTV = findViewById(R.id.companyCodeTV);
        companyCodeTV1 = findViewById(R.id.companyCodeTV1);

        registerSubHeaderTextView = findViewById(R.id.registerSubHeaderTextView);
        helloTv = findViewById(R.id.helloTv);
        usernameTextView = findViewById(R.id.usernameTextView);
        textViewEmpId = findViewById(R.id.textViewEmpId);
        textViewPassword = findViewById(R.id.textViewPassword);
        textViewConfPassword = findViewById(R.id.textViewConfPassword);

        textInputEmpID = findViewById(R.id.textInputEmpID);
        textInputCompCode = findViewById(R.id.textInputLayoutCompanyID);
        textInputUsername = findViewById(R.id.textINputUsername);
        textInputPassword = findViewById(R.id.textInputPassword);
        textInputConfirmPassword = findViewById(R.id.textInputConfPassword);

        // On right-to-left layouts the Next button is turned half a turn, so its content faces the
        // reading direction.
        invertImageifRTL();
    }

    private void invertImageifRTL() {
        if(AppUtils.isRTL()){
            cCodeSUbmitBtn.setRotation(180);
        }
    }

    private void initText() {
        // Each lookup takes a key and an English fallback used when the key has no text.
        registerHeaderTextView.setText(ResourceUtility.getString("helloEnterCompanyCode","Hello! Please enter your company code to get started."));
        companyCodeTextView.setText(ResourceUtility.getString("companyCodeTxt","Company Code"));
        companyCodeTV.setText(ResourceUtility.getString("companyCodeTxt","Company Code"));
        // The employee ID and username get the same character filter as the company code, with a
        // 25-character limit instead of 10.
        editEmployeeID.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(25)});
        editUserName.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(25)});
        cCodeSUbmitBtn.setText(ResourceUtility.getString("next","Next"));

        registerBtn.setText(ResourceUtility.getString("registerTxt","Register"));
        login1Txt.setText(ResourceUtility.getString("alreadyHaveAcntLoginTxt","Already have an account?"));
        loginTxt.setText(ResourceUtility.getString("login","Login"));
        termsNcondTxt.setText(ResourceUtility.getString("termsAndConditionsTxt","By registering, you agree to the below:"));
        termsTextView.setText(ResourceUtility.getString("profile_page_termsofservice" , "Terms of Service"));
        andTextView.setText(ResourceUtility.getString("andTxt","and"));
        privacyPolicyTextView.setText(ResourceUtility.getString("privacyPolicyTxt","Privacy Policy"));

        registerMainHeaderTextView.setText(ResourceUtility.getString("registerTxt","Register"));
        registerSubHeaderTextView.setText(ResourceUtility.getString("regStep1Txt","Step 1"));
        helloTv.setText(ResourceUtility.getString("helloRegistrationStep2","Please enter the below details"));
        usernameTextView.setText(ResourceUtility.getString("UserName","User Name"));
        textViewEmpId.setText(ResourceUtility.getString("empIdTxt","Employee ID"));
        textViewPassword.setText(ResourceUtility.getString("Password","Password"));
        textViewConfPassword.setText(ResourceUtility.getString("ConfirmPassword","Confirm Password"));
    }

    /**
     * Maps the stored language code to a picker language by exact string match. For example,
     * "fr-FR" picks French, while "fr" or any other unlisted code falls to the English default.
     */
    private void setCountryCodePickerLanguage() {
        Context mContext = WovoApplication.getInstance().getContext();
        SharedPreferences sp = mContext.getSharedPreferences("keepLogged", MODE_PRIVATE);
        String language = sp.getString("current_language", "en-US");
        CountryCodePicker.Language ccpLanguage;
        switch (language) {
            case "fr-FR":
                ccpLanguage = CountryCodePicker.Language.FRENCH;
                break;
            case "tr":
                ccpLanguage = CountryCodePicker.Language.TURKISH;
                break;
            case "zh-CN":
                ccpLanguage = CountryCodePicker.Language.CHINESE_SIMPLIFIED;
                break;
            case "hi-IN":
                ccpLanguage = CountryCodePicker.Language.HINDI;
                break;
            case "id":
                ccpLanguage = CountryCodePicker.Language.INDONESIA;
                break;
            case "es-CL":
                ccpLanguage = CountryCodePicker.Language.SPANISH;
                break;
            case "pt-BR":
                ccpLanguage = CountryCodePicker.Language.PORTUGUESE;
                break;
            case "ar":
                ccpLanguage = CountryCodePicker.Language.ARABIC;
                break;
            case "en-US":
                ccpLanguage = CountryCodePicker.Language.ENGLISH;
                break;
            case "en-GB":
                ccpLanguage = CountryCodePicker.Language.ENGLISH;
                break;
            default:
                ccpLanguage = CountryCodePicker.Language.ENGLISH;
                break;
        }
        countryCodePicker.changeDefaultLanguage(ccpLanguage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume employeeID is still empty, so the field is cleared and the cursor is
        // set at position zero. Later resumes restore the text saved in onPause and put the cursor
        // at its end.
        editEmployeeID.setText(employeeID);
        editEmployeeID.setSelection(employeeID.length());
    }

    @Override
    protected void onPause() {
        super.onPause();
        employeeID = editEmployeeID.getText().toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initPrivacyPolicyClick() {
        int click_color = getResources().getColor(R.color.colorAccent);
        int none_click_color = getResources().getColor(R.color.wfcSecondaryLoading);
        // The movement method is set before getText so the view holds its text as a Spannable,
        // which the cast on the next line relies on.
        privacyPolicyTextView.setMovementMethod(new LinkTouchMovementMethod());
        Spannable spannable = (Spannable) privacyPolicyTextView.getText();
        TouchableSpan touchNavigateForgotPasswordSpan = new TouchableSpan(click_color, none_click_color, 0) {

            @Override
            public void onClick(final View widget) {
                // Opens the policy screen in privacy mode, with the accept and decline choice
                // shown.
                Intent intent = new Intent(RegisterActivity.this, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP","privacy");
                intent.putExtra("showAcceptDecline",true);
                startActivity(intent);
            }
        };
        try {
            // The span covers the whole label, so any tap on it opens the screen. Only setSpan is
            // inside the try; on failure the trace is printed and the label stays plain.
            spannable.setSpan(touchNavigateForgotPasswordSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTermsNCondClick() {
        int click_color = getResources().getColor(R.color.colorAccent);
        int none_click_color = getResources().getColor(R.color.wfcSecondaryLoading);
        termsTextView.setMovementMethod(new LinkTouchMovementMethod());
        // The same cast as in initPrivacyPolicyClick, resting on the movement method set just
        // above.
        Spannable spannable = (Spannable) termsTextView.getText();
        TouchableSpan touchNavigateForgotPasswordSpan = new TouchableSpan(click_color, none_click_color, 0) {

            @Override
            public void onClick(final View widget) {
                Intent intent = new Intent(RegisterActivity.this, TermsnCondPVActivity.class);
                // Same as the privacy link, but "tnc" selects the terms of service.
                intent.putExtra("TNCPP","tnc");
                intent.putExtra("showAcceptDecline",true);
                startActivity(intent);
            }
        };
        try {
            spannable.setSpan(touchNavigateForgotPasswordSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initListners() {
        registerBtn.setOnClickListener(this);
        loginTxt.setOnClickListener(this);
        cCodeSUbmitBtn.setOnClickListener(this);

        // EditText.setError with an icon draws it only if the icon's bounds are already set. Here
        // they are set to its intrinsic size once and the icon is shared by every later error.
        Drawable errorIcon = getResources().getDrawable(R.drawable.img_hint_alert_edittext);
        errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));

        editUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // show the username hint whenever the field is empty, on focus gain or loss
                if ((!hasFocus && editUserName.getText().toString().isEmpty()) || (hasFocus && editUserName.getText().toString().isEmpty())) {
                    editUserName.setError(ResourceUtility.getString("UsernameReg", "Create a custom Username, using letters and numbers only"), errorIcon);
                }
            }
        });
        // Returning false leaves every editor action to the default handling.
        editUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The screen's clickable views share this listener and are told apart by id.
        switch (v.getId()) {
            case R.id.loginTxt:
                launchLoginActivity();
                break;
            case R.id.companyCode_forwardBtn:
                // A code that is empty after trimming only shows an error on the layout; no
                // presenter is made and no request is sent.
                if(editCompanyID1.getText().toString().trim().isEmpty()){
                    textInputCompCode.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                }else {
                    registerPresenter = new RegisterPresenterImpl(this);
                    companyID = editCompanyID1.getText().toString();
                    registerPresenter.validateCompanyCode(editCompanyID1.getText().toString().trim());
                }

                break;
            case R.id.registerBtn:
                // Old errors are cleared first, so after this tap only the current problems are
                // shown.
                textInputUsername.setError(null);
                textInputPassword.setError(null);
                textInputConfirmPassword.setError(null);
                textInputEmpID.setError(null);
                // Each flag starts true and all four checks run, so one tap marks every blank
                // field rather than only the first one.
                boolean isEmpId = true, isUserName = true, isPasswordOk = true, isConfOk = true;
                // The employee ID counts as required only when the company allows contact;
                // otherwise its field is hidden and skipped.
                if (allowContact && (editEmployeeID.getText().toString().isEmpty() || editEmployeeID.getText().toString().equals(""))) {
                    textInputEmpID.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    isEmpId = false;
                } if (editUserName.getText().toString().isEmpty() || editUserName.getText().toString().equals("")) {
                    textInputUsername.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    isUserName = false;
                }

                // Passwords are trimmed before the blank check, so a password made only of spaces
                // counts as blank.
                if (firstPassword.getText().toString().trim().equalsIgnoreCase("")) {
                    textInputPassword.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    isPasswordOk = false;
                }
                if (confirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
                    textInputConfirmPassword.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    isConfOk = false;
                }

                // The rule is computed even when fields are blank, but its result is read only
                // when all four fields are filled.
                Password passRule = isValidPassword(firstPassword.getText().toString().trim(), confirmPassword.getText().toString().trim());

                if (isUserName && isEmpId && isPasswordOk && isConfOk) {
                    // The checks inside isValidPassword run in a fixed order, so the first failing
                    // rule picks the message. For example, "abc" typed in both fields matches, but
                    // is shorter than eight characters, and shows the length message.
                    if (passRule == Password.MATCH_INCORRECT) {
                        textInputPassword.setError(ResourceUtility.getString("passwodRuleTxt","Password should contain atleast one upper case letter, lower case letter, symbol and number"));
                        return;
                    } else if (passRule == Password.NO_MATCH) {
                        textInputPassword.setError(ResourceUtility.getString("passwordDidntMatchTxt","Password didnt match"));
                        return;
                    } else if (passRule == Password.LENGTH_INCORRECT) {
                        textInputPassword.setError(ResourceUtility.getString("passwordLengthTxt","Password should be minimum 8 characters"));
                        return;
                    }
                    // isValidPassword can return only four outcomes, and the three error outcomes
                    // all return above. So only MATCH_CORRECT gets here.
                    registerWithOTP();
                }
                break;
        }
    }


    private void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, a LoginActivity already in the task is brought forward and the
        // activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void launchOTPActivity(String otpToken) {
        Intent intent = new Intent(this, OTPActivity.class);
        // The presenter's token travels under the "userID" key and is marked as a registration
        // OTP. Finishing this screen keeps back navigation from returning to the filled form.
        intent.putExtra("userID", otpToken);
        intent.putExtra("type",OTPActivity.OTP_TYPE.OTP_TYPE_REGISTRATION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void registerWithOTP() {
        // These fields are refreshed from the inputs here, because displayContactScreen reads them
        // later instead of reading the views.
        employeeID = editEmployeeID.getText().toString();
        userName = editUserName.getText().toString();
        // The employee ID is passed as null, not as an empty string, when the company does not
        // allow contact. Only the confirm password is sent, trimmed as it was when it was checked
        // equal to the first entry.
        registerPresenter = allowContact ? new RegisterPresenterImpl(this,employeeID.trim(),editCompanyID1.getText().toString(),userName.trim(),confirmPassword.getText().toString().trim()) : new RegisterPresenterImpl(this,null,editCompanyID1.getText().toString(),userName.trim(),confirmPassword.getText().toString().trim());
        // The outcome comes back asynchronously through the view callbacks below.
        registerPresenter.validateregistrationData();
    }

    /**
     * Maps an alert key to a message, a button label and the backToLogin choice that the button's
     * listener reads.
     */
    private void showAlert(String pAlertType) {
        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
        alertDialog.setTitle(ResourceUtility.getString("Error","Error"));
        String alertType = "";
        switch (pAlertType) {
            case "ActiveEmpIDAlreadyExist":
                alertDialog.setMessage(ResourceUtility.getString("empIdExistsTxt","Employee ID already exists"));
                alertType = ResourceUtility.getString("ok","OK");
                backToLogin = false;
                break;
            case "ActiveUserAlreadyExists":
                alertDialog.setMessage(ResourceUtility.getString("userNameExistsTxt","Username already exists, please try a different username."));
                alertType = ResourceUtility.getString("ok","OK");
                backToLogin = false;
                break;
            case "DenyUnRegisterUser":
                alertDialog.setMessage(ResourceUtility.getString("invalidRegistrationTxt","Please see your HR Manager to complete your registration"));
                alertType = ResourceUtility.getString("Back","Back");
                backToLogin = true;
                break;
            case "InvalidCompany":
                alertDialog.setMessage(ResourceUtility.getString("invalidCompanyTxt","Invalid Company. Please try again"));
                alertType = ResourceUtility.getString("ok","OK");
                backToLogin = false;
                break;
            case "InvalidPhone":
                alertDialog.setMessage(ResourceUtility.getString("invalidPhoneFormat","The phone number is invalid. Please provide a valid number"));
                alertType = ResourceUtility.getString("ok","OK");
                backToLogin = false;
                break;
            case "RegisteredUser":
                alertDialog.setMessage(ResourceUtility.getString("succesfullyRegisteredTxt","Succesfully registered. Please login.."));
                alertType = ResourceUtility.getString("ok","OK");
                alertDialog.setTitle(ResourceUtility.getString("successTxt","Success"));
                backToLogin = true;
            // A key that matches no case leaves the message unset and the button label empty, and
            // keeps backToLogin from the previous alert.
            default:
                break;
        }

        // alertType is reassigned in the switch, so the anonymous listener captures this
        // unchanging copy instead.
        String finalAlertType = alertType;
        alertDialog.setButton(finalAlertType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // backToLogin is read when the button is tapped, not when the dialog is built.
                if (backToLogin) {
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Every key that sets backToLogin sends the same "from_register" value, the
                    // success alert included.
                    intent.putExtra("from_register", "error");
                    startActivity(intent);
                    RegisterActivity.this.finish();

                } else {
                    clearFields();
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Shared between showAlert and its button listener. It starts true.
     */
    boolean backToLogin = true;

    /**
     * Clears the employee ID, username and both passwords, but leaves the company code, so the
     * user stays on the second step. Any exception is printed and the rest of the clearing stops.
     */
    private void clearFields() {
        try {
            editEmployeeID.setText("");
            editUserName.setText("");
            firstPassword.setText("");
            confirmPassword.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcomes of isValidPassword, which onClick compares to choose the password error message.
     */
    public enum Password {
        NO_MATCH, MATCH_CORRECT, MATCH_INCORRECT, LENGTH_CORRECT, LENGTH_INCORRECT
    }

    /**
     * Checks run in order: exact, case-sensitive equality, then the Config.PASSWORD_MIN_LENGTH
     * floor, then the pattern. For example, "abcdefgh" against "abcdefgH" gives NO_MATCH before
     * the length is looked at.
     */
    public Password isValidPassword(final String passwordHere, final String confirmPassword) {

        if (!confirmPassword.equals(passwordHere)) {
            return Password.NO_MATCH;
        }

        if (confirmPassword.length() < Config.PASSWORD_MIN_LENGTH) {
            return Password.LENGTH_INCORRECT;
        }

        // The pattern needs eight or more characters, none of them a line terminator. A password
        // that meets a lower configured minimum but has under eight characters gets
        // MATCH_INCORRECT, which shows the rule message.
        String PASSWORD_PATTERN = "^.{8,}$";

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(passwordHere);

        return matcher.matches() ? Password.MATCH_CORRECT : Password.MATCH_INCORRECT;

    }

    @Override
    public void isAlreadyRegistered() {
        // Shows the username-exists alert; its button only clears the fields.
        showAlert("ActiveUserAlreadyExists");
    }

    @Override
    public void isUnRegisteredUser() {

    }

    @Override
    public void isDeletedUser() {
    }

    @Override
    public void invalidCompany() {
        showAlert("InvalidCompany");
    }

    @Override
    public void registrationSuccesful(boolean isSuccess, String message) {
        // The message is used as a showAlert key, for example "RegisteredUser" for the success
        // dialog. A false result does nothing here.
        if (isSuccess) {
            showAlert(message);
        }
    }

    @Override
    public void showRegistrationNotAllowed() {
        showAlert("DenyUnRegisterUser");
    }

    @Override
    public void invalidEmployee() {

    }

    @Override
    public void onSetProgressBarVisibility(int pVisibility) {
        // VISIBLE shows the dialog fragment and INVISIBLE dismisses it. GONE and any other value
        // leave it as it is.
        if (progressBar != null) {
            if (pVisibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (pVisibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void setRegisterButtonEnabled(boolean state) {
        registerBtn.setEnabled(state);
    }

    @Override
    public void deletedUserRegistration(String message) {
        // The message is ignored; a deleted user gets the same alert as a refused registration.
        showRegistrationNotAllowed();
    }

    @Override
    public boolean isValidPasswordRule(String password, String confPassword) {
        return false;
    }

    @Override
    public void onConnectionFailedError( String pFailonstring) {
        new DialogUtility();
        // Relies on registerPresenter having been created by a Next or Register tap before any
        // request could fail.
        registerPresenter.showConnectionFailedError(this,pFailonstring);
    }

    @Override
    public void isOTPValidateUser(String otpToken) {
        // The token is passed unchanged to the OTP screen.
        launchOTPActivity(otpToken);
    }

    @Override
    public void showInvalidPhoneFormat() {
        showAlert("InvalidPhone");
    }
    @Override
    public void showRegistrationScreen(CompanySettingsModel companySettingsModel) {
        // Collapses the company-code panel if it is showing; otherwise it expands the panel
        // starting from zero height.
        if(linearLayoutCompCode.getVisibility() == View.VISIBLE) {
            MyCustomAnimation animation = new MyCustomAnimation(linearLayoutCompCode, 100, MyCustomAnimation.COLLAPSE);
            animation.getHeight();
            linearLayoutCompCode.startAnimation(animation);
        } else {
            MyCustomAnimation animation = new MyCustomAnimation(linearLayoutCompCode, 1000, MyCustomAnimation.EXPAND);
            animation.setHeight(0);
            linearLayoutCompCode.startAnimation(animation);
        }
        // The registration layout becomes visible one second later, without blocking the main
        // thread, so the panel's animation runs meanwhile.
        linearLayoutCompCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                registrationInputLay.setVisibility(View.VISIBLE);
                termsCondLay.setVisibility(View.VISIBLE);
            }
        }, 1000);
        // Echoes the entered company code onto the second step's label.
        companyCodeTV1.setText(editCompanyID1.getText().toString());

        if (companySettingsModel.isAllowContact()) {
            allowContact = true;
            // When contact is allowed only the text field itself is made visible. When it is not,
            // both the input layout and its label are hidden, so the field cannot be filled.
            editEmployeeID.setVisibility(View.VISIBLE);
        } else {
            textInputEmpID.setVisibility(View.GONE);
            textViewEmpId.setVisibility(View.GONE);
            allowContact = false;
        }

    }

    @Override
    public void displayContactScreen(String deviceToken) {
        // The company code is the raw text saved on the Next tap, and userName and employeeID are
        // the values stored by registerWithOTP. The password sent is the trimmed confirm entry.
        Intent intent = new Intent(RegisterActivity.this,CreateContactActivity.class);
        intent.putExtra("companyCode", companyID);
        intent.putExtra("userName",userName);
        intent.putExtra("deviceToken", deviceToken);
        if(allowContact) {
            // The employee ID extra is left out entirely, not sent empty, when the company does
            // not allow contact.
            intent.putExtra("employeeId", employeeID);
        }
        intent.putExtra("password", confirmPassword.getText().toString().trim());
        startActivity(intent);
        finish();
    }

    @Override
    public void employeeIdExists() {
        showAlert("ActiveEmpIDAlreadyExist");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, RegisterLoginActivity.class);
        // Back goes to the register-or-login choice screen with the task cleared, and this screen
        // is finished instead of popped normally.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
