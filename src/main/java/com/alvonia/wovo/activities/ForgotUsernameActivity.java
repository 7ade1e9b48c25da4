/*
 * Lets a user recover a forgotten username by entering a code and a phone number with a country
 * code. onCreate runs setup in a fixed order: views are found first, then their texts are set,
 * then the presenter is created and the submit listener attached, and the country picker's
 * language follows the stored app language. A tap on submit checks both fields for blank input. It
 * then passes the trimmed code and the country-code-plus-number string to ForgotUserNamePresenter.
 * The presenter answers through the IForgotUserNameView callbacks at the end: progress display, an
 * invalid-data alert, a username dialog, or error dialogs.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.presenter.ForgotUserNamePresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IForgotUserNameView;

public class ForgotUsernameActivity extends MainActivity implements View.OnClickListener, IForgotUserNameView {

    private TextView toolbarTitle;
    private TextInputLayout input_layout_phoneInput, input_layout_username;
    private TextView actionbarHeaderTV;
    private CountryCodePicker countryCodePicker;
    private Button submitBtn;
    private TextView employeeId;
    private TextView phoneNumber;
    private CustomProgress progressBar;

    /**
     * Created in initPresenter with this activity as its view. It receives validateData calls from
     * onClick and reports back through the callbacks below.
     */
    ForgotUserNamePresenter presenter;
    TextView compCode, PhoneNoTV, headerTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username);
        // initText writes into views that initViews finds, so initViews must run first.
        // initListeners needs submitBtn, which also comes from initViews.
        initToolbar();
        initViews();
        initText();
        initPresenter();
        initListeners();
        // A stored language code containing "my" swaps the fonts of the whole content view. With
        // no stored value the default "en-US" keeps the normal fonts. The same check is repeated
        // for the username dialog, whose views are not part of this content view.
        SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String isMyansmar = preferences.getString("current_language", "en-US");

        if (isMyansmar.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(null);
        }

        // setSupportActionBar must run before getSupportActionBar, or the calls below would have
        // no action bar to act on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        // The screen title is shown in the toolbar's own TextView in upper case. The action bar's
        // built-in title is cleared so it does not show as well.
        toolbarTitle.setText(ResourceUtility.getString("forgotUsername", "Forgot Username").toUpperCase());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        phoneNumber = (TextView) findViewById(R.id.phoneNo);
        employeeId = (TextView) findViewById(R.id.input_employeeid);
        // Input passes through the character filter below and then a 25-character length cap.
        employeeId.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(25)});
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);

        submitBtn = (Button) findViewById(R.id.submitBtn);
        headerTV = (TextView) findViewById(R.id.enterEmpIdCompCodeTV);
        compCode = (TextView) findViewById(R.id.companyCodeFU);
        PhoneNoTV = (TextView) findViewById(R.id.phoneNumberFU);

        input_layout_username = findViewById(R.id.input_layout_username);
        input_layout_phoneInput = findViewById(R.id.input_layout_phoneInput);

        // The progress dialog cannot be dismissed by the user. Only setProgressBarVisibility hides
        // it.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
    }

    /**
     * Rejects an edit by returning "" so nothing is inserted, or accepts it unchanged by returning
     * null.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Tests whether the whole inserted text appears inside the listed punctuation and
            // symbol string. Typing "#" returns "" and the character is dropped. Typing "A" is not
            // found there and goes on to the type check.
            if (source != null && "~#™,|$£¢€¥°∆¶×÷π√✓•`©®%&*! ?{}<>[]()₹@^+-=:;'\"\\/".contains("" + source)) {
                return "";
            }

            // Every inserted character is checked by Unicode category. Any surrogate (which covers
            // emoji outside the basic plane), other-symbol or non-spacing-mark character rejects
            // the whole insertion.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL || type == Character.NON_SPACING_MARK) {
                    return "";
                }
            }
            return null;
        }
    };

    private void initText() {
        compCode.setText(ResourceUtility.getString("companyCodeTxt", "Company Code"));
        PhoneNoTV.setText(ResourceUtility.getString("phoneCallNumber", "Phone Number"));
        submitBtn.setText(ResourceUtility.getString("submit", "Submit"));
        headerTV.setText(ResourceUtility.getString("forgotUsernameHeaderTxt", "Please enter your Company code and phone number to retrieve username"));
        // Runs last because it needs countryCodePicker, which initViews assigns.
        setCountryCodePickerLanguage();
    }

    private void initPresenter() {
        presenter = new ForgotUserNamePresenter(ForgotUsernameActivity.this);
    }

    private void initListeners() {
        submitBtn.setOnClickListener(this);
    }

    private void setCountryCodePickerLanguage() {
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String langCode = prefs.getString("current_language", "en-US");
        CountryCodePicker.Language language;
        // Maps the stored app language to the picker's language, so country names match the rest
        // of the screen. Both English codes and any code not listed fall back to ENGLISH.
        switch (langCode) {
            case "en-US":
                language = CountryCodePicker.Language.ENGLISH;
                break;
            case "en-GB":
                language = CountryCodePicker.Language.ENGLISH;
                break;
            case "es-CL":
                language = CountryCodePicker.Language.SPANISH;
                break;
            case "tr":
                language = CountryCodePicker.Language.TURKISH;
                break;
            case "hi-IN":
                language = CountryCodePicker.Language.HINDI;
                break;
            case "zh-CN":
                language = CountryCodePicker.Language.CHINESE_SIMPLIFIED;
                break;
            case "pt-BR":
                language = CountryCodePicker.Language.PORTUGUESE;
                break;
            case "ar":
                language = CountryCodePicker.Language.ARABIC;
                break;
            case "fr-FR":
                language = CountryCodePicker.Language.FRENCH;
                break;
            case "id":
                language = CountryCodePicker.Language.INDONESIA;
                break;
            default:
                language = CountryCodePicker.Language.ENGLISH;
                break;
        }
        countryCodePicker.changeDefaultLanguage(language);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitBtn) {
            // Only the first blank field gets an error, so an empty code hides a blank phone error
            // until the code is filled in.
            if (employeeId.getText().toString().isEmpty() || employeeId.getText().toString().equals(""))
                input_layout_username.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
            else if (phoneNumber.getText().toString().isEmpty() || phoneNumber.getText().toString().equals("")) {
                input_layout_phoneInput.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
            } else {
                // Trimmed number text is appended to the picker's code without a separator. For
                // example, code "91" and number " 98765 " become "9198765".
                presenter.validateData(employeeId.getText().toString().trim(), countryCodePicker.getSelectedCountryCode() + phoneNumber.getText().toString().trim());
            }
        }
    }

    /**
     * A presenter callback for data it rejects. The empty button listener is enough, because an
     * AlertDialog button closes its dialog after the click.
     */
    @Override
    public void inValidData() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ForgotUsernameActivity.this);
        android.app.AlertDialog alertDialog = dialog.create();
        alertDialog.setTitle(ResourceUtility.getString("Error", "Error"));
        alertDialog.setMessage(ResourceUtility.getString("InvalidValues", "The data entered is incorrect"));
        alertDialog.setButton(ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        alertDialog.show();
    }

    @Override
    public void setProgressBarVisibility(int visibilityCode) {
        if (progressBar != null) {
            // Only VISIBLE and INVISIBLE are acted on. Any other code, such as View.GONE, leaves
            // the dialog as it is.
            if (visibilityCode == View.VISIBLE)
                progressBar.show(getSupportFragmentManager(), "");
            else if (visibilityCode == View.INVISIBLE)
                progressBar.dismiss();
        }
    }

    @Override
    public void showUsername(String username) {
        TextView answer, header, btnTVOK;
        Button btnOK;
        // Builds the result dialog from a shared custom layout. Two of its text views are hidden,
        // and the view with id faqTV carries the message.
        final Dialog dialog = new Dialog(this);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_wovo_dialog);
        dialog.setCanceledOnTouchOutside(true);
        btnOK = (Button) dialog.findViewById(R.id.buttonOK);
        header = (TextView) dialog.findViewById(R.id.faqTV);
        answer = (TextView) dialog.findViewById(R.id.questionTV);
        btnTVOK = (TextView) dialog.findViewById(R.id.answerTV);

        // A null username, or the text "NULL" in any letter case, means no account was found. The
        // dialog then asks the user to register instead of showing a name.
        if (username == null || username.equalsIgnoreCase("NULL"))
            header.setText(ResourceUtility.getString("pleaseRegisterTxt", "Please register yourself in App"));
        else
            header.setText(ResourceUtility.getString("userNameIsTxt", "Your username is") + " " + username);

        // The username text can be selected and copied.
        header.setTextIsSelectable(true);
        answer.setVisibility(View.GONE);
        btnTVOK.setVisibility(View.GONE);

        btnOK.setText(ResourceUtility.getString("ok", "OK"));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This later call overrides the earlier setCanceledOnTouchOutside(true). A touch outside
        // does not close the dialog; the OK button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String isMyansmar = preferences.getString("current_language", "en-US");
        // Fonts are replaced only after show(), once the dialog's content view exists.
        if (isMyansmar.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Override
    public void onNetworkConnectionError(String method) {
        // The presenter gets this activity and the name of the failed call, and handles the
        // network error itself.
        presenter.onNetworkConnectionError(this, method);
    }

    @Override
    public void onGenericError(String message) {
        // Shows the message in a plain dialog.
        new DialogUtility().onNormalDialog(this, message);
    }
}
