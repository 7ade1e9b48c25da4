/*
 * Runs the login screen: it reads the launching intent to pick the first screen (disclaimer, login
 * form or a preselected welcome-back login), or it jumps to registration or straight to a finished
 * login, and it hosts the login fragments in one container. The fragments report the active screen
 * through the ILoginViewType and IDisclaimerViewType callbacks, and the activity sets the title
 * and the register link to match. LoginPresenterImpl does the login and language work and reports
 * back through the ILoginView methods. onLoginResult updates the language and token preferences
 * and asks WelcomePresenterImpl for user details. onSuccess saves the user and session values in
 * the "keepLogged" preferences and starts HomeActivity. Most state is shared through those
 * preferences, which many methods read and write.
 */
package com.alvonia.wovo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.fragment.BottomSheetFragment.LanguageListFragment;
import com.alvonia.wovo.fragment.disclaimer.DisclaimerFragment;
import com.alvonia.wovo.fragment.forgotPin.RestPinFragment;
import com.alvonia.wovo.fragment.forgotPin.SecurityQuestionFragment;
import com.alvonia.wovo.fragment.newLogin.ChooseUserFragment;
import com.alvonia.wovo.fragment.newLogin.CompanyNameFragment;
import com.alvonia.wovo.fragment.newLogin.NewLoginFragment;
import com.alvonia.wovo.fragment.newLogin.SetPinFragment;
import com.alvonia.wovo.fragment.newLogin.WelcomeBackFragment;
import com.alvonia.wovo.fragment.newRegistration.SetRegPinFragment;
import com.alvonia.wovo.interfaces.IDisclaimerViewType;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.LoginPresenterImpl;
import com.alvonia.wovo.presenter.WelcomePresenterImpl;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.ILoginView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLoginActivity extends MainActivity implements ILoginView, LanguageListFragment.LanguageSelectionListener{
    private TextView mTitleTextView, mRegisterTextView;
    private RelativeLayout mContainerLayout;
    private ProgressBar mProgressBar;
    /**
     * Holds the class name of the fragment that last reported itself through a view-type callback;
     * an empty string until any fragment reports.
     */
    private String mActiveFragmentName = "";
    private LoginPresenterImpl mLoginPresenter;
    CompanyModel appUser;
    private String password = "";
    /**
     * One editor shared by onLoginResult and goToWelcomeActivity: a put made on it stays pending
     * until a later apply() on the same editor writes every pending change.
     */
    private SharedPreferences.Editor editor;
    private WelcomePresenterImpl welcomePresenter;
    private RelativeLayout languageDropdownLayout;
    private CompanyModel model;
    private UserModel userModel;
    /**
     * Keeps the launching intent's extras, so addWelcomeFragment can copy values from them after
     * getBundle has read them.
     */
    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getBundle may call onLoginResult, which uses editor and
        // mLoginPresenter, and every add*Fragment method uses mContainerLayout. So the editor, the
        // presenter and init() must all come before getBundle.
        super.onCreate(savedInstanceState);
        editor = getSharedPreferences("keepLogged", MODE_PRIVATE).edit();
        mLoginPresenter = new LoginPresenterImpl(this);
        setContentView(R.layout.activity_login_new);
        init();
        getBundle();
        initTextView();
        setEvents();
    }

    /**
     * Routing by extras: "mode" wins over "Config", and no extras are treated like extras with
     * neither key. For example, {mode: "NewLogin"} without "cultureKey" calls onLoginResult(true,
     * 200, "", "en-US"), and {Config: "WelcomeBackFragment"} shows the preselected login. A "mode"
     * other than "NewLogin", or a "Config" other than "WelcomeBackFragment", adds no fragment, and
     * the container stays hidden.
     */
    private void getBundle() {
        bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("mode")) {

                String cultureKey = "en-US";

                if (getIntent().hasExtra("cultureKey")) {
                    cultureKey = getIntent().getStringExtra("cultureKey");
                }

                if (getIntent().getStringExtra("mode").equalsIgnoreCase("NewLogin")) {
                    String message = "";

                    onLoginResult(true, 200, message, cultureKey);
                }
            } else if (bundle.containsKey("Config")) {
                if (bundle.getString("Config").equals("WelcomeBackFragment")) {
                    addWelcomeFragment();
                }
            } else {
                // On the "pushy" channel the disclaimer comes first until "disclaimer_shown" is
                // true; any other channel, or an accepted disclaimer, goes to addCompanyFragment.
                if (WovoApplication.getChannel().equalsIgnoreCase("pushy") && !getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("disclaimer_shown", false)) {
                    addDisclaimerFragment();
                } else {
                    addCompanyFragment();
                }
            }
        } else {
            if (WovoApplication.getChannel().equalsIgnoreCase("pushy") && !getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("disclaimer_shown", false)) {
                addDisclaimerFragment();
            } else {
                addCompanyFragment();
            }
        }

    }

    /**
     * On the "pushy" channel, a device without "device_registered" is sent to
     * NewRegistrationActivity, and this activity finishes; every other case adds the login form
     * and reveals the container.
     */
    public void addCompanyFragment() {
        if (WovoApplication.getChannel().equalsIgnoreCase("pushy") && !getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("device_registered", false)) {
            Intent intent = new Intent(NewLoginActivity.this, NewRegistrationActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, so here CLEAR_TOP is the flag
            // that clears activities above an existing NewRegistrationActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Fragment fragment = new NewLoginFragment(ILoginViewType);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "").commit();
            mContainerLayout.setVisibility(View.VISIBLE);
        }

    }

    private void addDisclaimerFragment() {
        Fragment fragment = new DisclaimerFragment(IDisclaimerViewType);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "").commit();
        mContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the login form with arguments copied from the intent extras (employee id, logo,
     * company id and name). Any failure while building it is caught, and the container is revealed
     * either way.
     */
    private void addWelcomeFragment() {
        try {
            Fragment fragment = new NewLoginFragment(ILoginViewType);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString("employeeId", this.bundle.getString("employeeId"));
            bundle.putString("employeeLogo", this.bundle.getString("employeeLogo"));
            // The registration steps pass the typed company code, which is not numeric: then no
            // company is preselected and the login shows the device's first company.
            try {
                // Long.parseLong throws NumberFormatException for a missing (null) value as well
                // as for text. So "1042" stores 1042, but "ABC" or an absent id leaves "companyId"
                // out of the arguments.
                bundle.putLong("companyId", Long.parseLong(this.bundle.getString("companyId")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            bundle.putString("companyName", this.bundle.getString("companyName"));
            fragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragment, "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the class name a fragment reports to the title text and to whether the register link
     * shows. The link is visible for the company, choose-user, welcome-back and login-form
     * screens, and hidden for the PIN, security-question, reset-PIN and unknown screens.
     */
    private ILoginViewType ILoginViewType = new ILoginViewType() {

        @Override
        public void viewType(String result) {
            mActiveFragmentName = result;
            mRegisterTextView.setVisibility(View.VISIBLE);
            // The catch keeps a failing ResourceUtility lookup from escaping the callback; in that
            // case the register link has already been made visible.
            try {
                if (mActiveFragmentName.equals(CompanyNameFragment.class.getName())) {
                    mTitleTextView.setText(ResourceUtility.getString("login", "Login in"));
                } else if (mActiveFragmentName.equals(ChooseUserFragment.class.getName())) {
                    mTitleTextView.setText(ResourceUtility.getString("login", "Login in"));
                } else if (mActiveFragmentName.equals(WelcomeBackFragment.class.getName())) {
                    mTitleTextView.setText(ResourceUtility.getString("login", "Login in"));
                } else if (mActiveFragmentName.equals(SetPinFragment.class.getName())
                        || mActiveFragmentName.equals(SetRegPinFragment.class.getName())) {
                    // On either PIN screen the register link is hidden. For example, a report of
                    // SetRegPinFragment's class name leaves the link GONE and sets the title to
                    // the "enterPin" string, with "Enter Pin" as the fallback.
                    mRegisterTextView.setVisibility(View.GONE);
                    mTitleTextView.setText(ResourceUtility.getString("enterPin", "Enter Pin"));
                } else if (mActiveFragmentName.equals(NewLoginFragment.class.getName())) {
                    mTitleTextView.setText(ResourceUtility.getString("login", "Login in"));
                } else {
                    mRegisterTextView.setVisibility(View.GONE);
                    if (mActiveFragmentName.equals(SecurityQuestionFragment.class.getName())) {
                        mTitleTextView.setText(ResourceUtility.getString("itsYou", "Let's make sure it's you"));
                    } else if (mActiveFragmentName.equals(RestPinFragment.class.getName())) {
                        mTitleTextView.setText(ResourceUtility.getString("resetPinCode", "Reset pin code"));
                    } else {
                        // Any other class name clears the title, and the register link stays
                        // hidden from the branch above.
                        mTitleTextView.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void viewTitle(String title) {

        }
    };

    /**
     * The disclaimer screen only records its name and shows the register link; the title keeps
     * whatever initTextView set.
     */
    private IDisclaimerViewType IDisclaimerViewType = new IDisclaimerViewType() {

        @Override
        public void viewType(String result) {
            mActiveFragmentName = result;
            mRegisterTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void viewTitle(String title) {

        }
    };

    private void initTextView() {
        mTitleTextView.setText(ResourceUtility.getString("login", "Log in"));
        // The link text is built as HTML so that only the "registerTxt" word is drawn in the given
        // color, after the localized lead-in sentence.
        mRegisterTextView.setText(Html.fromHtml(ResourceUtility.getString("notRegisteredInDevice", "Not yet registered on this device?") + " <font color='#01C6DB'>" + ResourceUtility.getString("registerTxt", "Register") + "</font>"));
    }

    private void init() {
        mTitleTextView = findViewById(R.id.titleTextView);
        mRegisterTextView = findViewById(R.id.registerTextView);
        mContainerLayout = findViewById(R.id.containerLayout);
        mProgressBar = findViewById(R.id.progressBarCustom);
        languageDropdownLayout = findViewById(R.id.languageLayout);
        // The container starts hidden; the add*Fragment methods reveal it once a fragment is
        // added.
        mContainerLayout.setVisibility(View.GONE);

    }


    private void setEvents() {
        // Tapping the register link always leaves for NewRegistrationActivity and finishes this
        // activity, whatever screen is showing.
        mRegisterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewLoginActivity.this, NewRegistrationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Outside the "pushy" channel, the privacy policy screen may open on top of this one;
        // showPrivacyPolicy decides whether it has already been shown.
        if (!WovoApplication.getChannel().equalsIgnoreCase("pushy")) {
            showPrivacyPolicy();
        }

        try {
            // Fonts in the whole content tree are swapped only when the stored language code
            // contains "ZW"; the default "en-US" does not. The catch stops a failure here from
            // skipping the release-note popup and the language fetch below.
            if (WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US").contains("ZW")) {
                WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        handleUpdateAndReleaseNotePop();
        mLoginPresenter.fetchLanguage(this);

    }

    /**
     * Builds a full-width, non-cancelable dialog whose text links the "termsTxt" and
     * "privacyPolicyTxt" phrases to TermsnCondPVActivity and bolds the button words where they
     * appear in it. Continue records "disclaimer_shown"; Exit closes every activity in the task.
     */
    private void showDisclaimerDialog() {
        Dialog dialog = new Dialog(this);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_wovo_dialog_disclaimer);

        TextView title = (TextView) dialog.findViewById(R.id.disclaimerTV);
        Button acceptButton = (Button) dialog.findViewById(R.id.button_send);
        acceptButton.setText(ResourceUtility.getString("continue", "Continue"));

        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton.setText(ResourceUtility.getString("exit", "Exit"));

        title.setText(ResourceUtility.getString("disclaimer", "Disclaimer"));

        TextView subtitle = dialog.findViewById(R.id.subTitleTV);
        String text = ResourceUtility.getString("disclaimerSubText", "By accessing or using our application, you confirm that you have read, understood, and agree to our Terms of Service and Privacy Policy. If you are not familiar with our policies, please review the documents linked above. Please select Continue to proceed, or choose Exit to leave the application.");

        SpannableString spanTxt = new SpannableString(text);

// Find the index of the Terms of Service link
        int termsOfServiceIndex = text.indexOf(ResourceUtility.getString("termsTxt", "Terms of Services"));
        // indexOf only finds the first exact occurrence. When the localized sentence lacks the
        // exact phrase, indexOf returns -1 and that phrase stays plain text with no link.
        if (termsOfServiceIndex != -1) {
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(NewLoginActivity.this, TermsnCondPVActivity.class);
                    i.putExtra("TNCPP", "tnc");
                    i.putExtra("showAcceptDecline", true);
                    startActivity(i);
                }
            }, termsOfServiceIndex, termsOfServiceIndex + ResourceUtility.getString("termsTxt", "Terms of Services").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

// Find the index of the Privacy Policy link
        int privacyPolicyIndex = text.indexOf(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        if (privacyPolicyIndex != -1) {
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(NewLoginActivity.this, TermsnCondPVActivity.class);
                    i.putExtra("TNCPP", "privacy");
                    i.putExtra("showAcceptDecline", true);
                    startActivity(i);
                }
            }, privacyPolicyIndex, privacyPolicyIndex + ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int continueIdx = text.indexOf(ResourceUtility.getString("continue", "Continue"));
        if (continueIdx != -1) {
            spanTxt.setSpan(new StyleSpan(Typeface.BOLD), continueIdx, continueIdx + ResourceUtility.getString("continue", "Continue").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int exitIdx = text.indexOf(ResourceUtility.getString("exit", "Exit"));
        if (exitIdx != -1) {
            spanTxt.setSpan(new StyleSpan(Typeface.BOLD), exitIdx, exitIdx + ResourceUtility.getString("exit", "Exit").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        subtitle.setText(spanTxt);

        dialog.setCanceledOnTouchOutside(true);

        acceptButton.setOnClickListener(v -> {
            dialog.dismiss();
            WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putBoolean("disclaimer_shown", true).apply();

        });

        cancelButton.setOnClickListener(v -> {

            dialog.dismiss();
            finishAffinity();

        });

        // These later calls override the earlier setCanceledOnTouchOutside(true). Outside taps and
        // back presses then do nothing, and only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int widthpixel = ViewGroup.LayoutParams.MATCH_PARENT;
        int heighpixel = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(widthpixel, heighpixel);
        dialog.show();

    }

    /**
     * Opens the privacy policy once per install: the "privacyPolicyShowOnce" flag is set right
     * after the launch, so later calls do nothing.
     */
    private void showPrivacyPolicy() {
        try {
            if (!WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("privacyPolicyShowOnce", false)) {
                Intent intent = new Intent(this, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP", "privacy");
                startActivity(intent);
                WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putBoolean("privacyPolicyShowOnce", true).apply();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

    }

    /**
     * Asks for the given permissions with request code 1, and any exception from the request is
     * printed and not rethrown.
     */
    private void requstPermission(String[] permission) {
        try {
            CheckPermission.requestPermissions(this, permission, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the update and release-note popup to DialogUtility, using the framework fragment
     * manager; a failure is printed and the rest of setEvents still runs.
     */
    private void handleUpdateAndReleaseNotePop() {
        try{
            new DialogUtility().handleUpdateAndReleaseNotePop(getFragmentManager());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void networkRetry(String message) {

    }

    /**
     * Showing progress hides the fragment container, but hiding the progress bar does not bring
     * the container back; something else has to make it visible again.
     */
    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mContainerLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each call opens a new DialogUtility dialog with the message, so repeated errors can stack.
     */
    @Override
    public void onGenericError(String message) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNormalDialog(this, message);
    }

    @Override
    public void onDeviceTokenSuccess(String result) {

    }

    @Override
    public void onConnectionfailedError(String result) {

    }

    @Override
    public void onEmptyInputDataError() {

    }

    @Override
    public void onClearText() {

    }

    @Override
    public void launchWelcomeScreen() {
        goToWelcomeActivity();
    }

    /**
     * The model and user are saved to fields before anything else, because launchHomeActivity
     * reads both to fill the preferences and the intent.
     */
    @Override
    public void onSuccess(CompanyModel copy, UserModel user) {
        model = copy;
        userModel = user;
        // The PIN of this login, which the login presenter keeps in StorageUtils, is attached to
        // the user, who is stored as the welcome step stores a password user (e-learning signs in
        // with it), before HomeActivity is launched. storePassword keeps the PIN on the PIN screen's
        // activity, which is finished before this one gets the user.
        userModel.setPassword(StorageUtils.getInstance().getEmployeePassword());
        new DbUtil(getApplicationContext()).insertUserDetails(userModel);
        launchHomeActivity();

    }

    @Override
    public void onSetLoginButtonEnabled(boolean clearPin) {

    }

    /**
     * A false result does nothing. For a true result: with "logged" set, the current Config.TOKEN
     * is queued as "token", otherwise an empty token is queued; either stays pending until the
     * shared editor is applied. If the stored language is "en-US" and cultureKey is "th-TH", the
     * new key is saved and goToWelcomeActivity is not called from here. If they match, it is
     * called at once.
     */
    @Override
    public void onLoginResult(Boolean result, int statusCode, String message, String cultureKey) {
        if (result) {
            if (getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("logged", false)) {
                editor.putString("token", Config.TOKEN);
            } else {
                editor.putString("token", "");
            }

            if (!getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US").equalsIgnoreCase(cultureKey)) {
                ResourcesModel resourcesModel = new ResourcesModel(TimeZone.getDefault().toString(), cultureKey, mLoginPresenter);
                getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("current_language", cultureKey).apply();
            } else {
                goToWelcomeActivity();
            }

            // Reuses the welcome presenter made by goToWelcomeActivity if that just ran; otherwise
            // it creates one, so the device-token check always has a presenter.
            if (welcomePresenter == null) {
                welcomePresenter = new WelcomePresenterImpl(this);
            }

            welcomePresenter.updateDeviceTokenIfChanged();

            // The RTL check and the "is_currently_logged" flag run for every successful result,
            // whichever language branch was taken.
            AppUtils.checkForRTLLanguage(WovoApplication.getInstance().getContext(), cultureKey);
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putBoolean("is_currently_logged", true).apply();
        }

    }

    /**
     * Clears the login presenter, then asks a fresh WelcomePresenterImpl for the user's details.
     */
    private void goToWelcomeActivity() {
        if (mLoginPresenter != null) {
            mLoginPresenter.clear();
        }
        welcomePresenter = new WelcomePresenterImpl(this);
        welcomePresenter.getUserDetails();

        // The apply() calls also write any put still pending on the shared editor, such as the
        // "token" queued in onLoginResult and "is_currently_logged", which has no apply of its
        // own.
        editor.putBoolean("loggedOnce", true).apply();
        editor.putBoolean("is_currently_logged", true);
        editor.putBoolean("welcome_once_str", true).apply();

    }

    /**
     * Both branches save companyID, token, userID, companyCode and an empty appVersion. Only a
     * "logged" session also saves employeeID and writes the company model to UserData.data.
     * Without "logged", that file is overwritten with a serialized null.
     */
    private void launchHomeActivity() {
        if (getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("logged", false)) {

            storeCompanyModelObject();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("userID", userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("employeeID", userModel.getEmployeeID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("appVersion", "").apply();
        } else {
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("userID", userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("appVersion", "").apply();
            deleteCompanyModelObject();
        }

        // Config.COMPANY_CODE and Config.USER_ID are set before HomeActivity starts, so anything
        // reading them on the next screen gets this user's values.
        setCompanyCode();
        // The logo is blanked before the model is put in the intent, so the parcelled copy carries
        // an empty logo string.
        model.setLogoInBase64("");
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task, so HomeActivity becomes its only
        // activity, and back does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast requires CompanyModel to implement Parcelable; otherwise this line throws
        // ClassCastException.
        intent.putExtra("CompanyModel", (Parcelable) model);
        if (getIntent().hasExtra("notification")) {
            // A notification tapped while logged out: home opens its target.
            intent.putExtras(getIntent());
        }
        startActivity(intent);
        finish();
    }

    private void deleteCompanyModelObject() {
        try {
            // openFileOutput with MODE_PRIVATE truncates UserData.data, and writeObject(null)
            // leaves only a serialized null in it. A failure is printed and ignored.
            FileOutputStream fos = getApplicationContext().openFileOutput("UserData.data", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(null);
            oos.close();
            fos.close();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Serializes the current model into UserData.data and keeps it in appUser. writeObject needs
     * CompanyModel to be Serializable; a NotSerializableException or an I/O error is caught and
     * only logged.
     */
    public void storeCompanyModelObject() {
        appUser = model;
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("UserData.data", MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(appUser);
            oos.close();
            fos.close();
        } catch (Exception ex) {
            Log.e("MainActivity", "Error: Failed to save User into internal storage - \n" + ex.toString());
        }
    }

    private void setCompanyCode() {
        Config.COMPANY_CODE = userModel.getCompanyCode();
        Config.USER_ID = userModel.getUserID();
    }

    @Override
    public void showLanguageOptions(JSONObject jsonArray) {
        List<LanguageModel> data = parseLanguages(jsonArray);

        // The dropdown gets its click listener here, so taps do nothing until the language list
        // has been delivered. Each tap opens the sheet with a fresh copy of the parsed list.
        languageDropdownLayout.setOnClickListener(v -> {
            LanguageListFragment fragment = LanguageListFragment.newInstance(
                    new ArrayList<>(data), mLoginPresenter);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        });
    }

    @Override
    public void refreshScreen() {
        // Restarts this activity with the same intent, so getBundle runs again on the same extras
        // and repeats the same routing.
        Intent refresh = getIntent();
        finish(); // finish current activity
        startActivity(refresh);
    }

    /**
     * Expects {"array": [{"id": 1, "key": "en-US", "text": "English"}]}, which yields one
     * LanguageModel(1, "en-US", "English"). The first bad entry stops the loop, keeping the
     * entries before it, and a missing "array" or a null object gives an empty list.
     */
    public List<LanguageModel> parseLanguages(JSONObject jsonObject) {
        List<LanguageModel> languages = new ArrayList<>();
        try {

            // Get the JSON array named "array"
            JSONArray languagesJson = jsonObject.getJSONArray("array");

            // Loop through the array and extract each language
            for (int i = 0; i < languagesJson.length(); i++) {
                JSONObject languageObject = languagesJson.getJSONObject(i);

                int id = languageObject.getInt("id");
                String key = languageObject.getString("key");
                String text = languageObject.getString("text");

                LanguageModel languageModel = new LanguageModel(id, key, text);
                languages.add(languageModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return languages;
    }


    /**
     * Keeps the given value in this activity's password field.
     */
    public void storePassword(String password) {
        this.password = password;
    }

    /**
     * Passes the chosen language's code and its id, converted to a string, to the login presenter.
     */
    @Override
    public void onLanguageSelected(LanguageModel selectedLanguage) {
        mLoginPresenter.updateLanguage(selectedLanguage.languageCode, String.valueOf(selectedLanguage.languageID));
    }
}
