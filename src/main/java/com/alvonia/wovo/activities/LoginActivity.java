/*
 * Runs the login screen: it gathers company code, user name and password, hands them to a login
 * presenter and reacts to the presenter's callbacks through the ILoginView methods. After a
 * successful login, onSuccess compares the account's stored device token with this device's token.
 * A match saves the user to the local database and opens either the home screen or the screen a
 * notification points to. A mismatch clears the logged-in flags and sends the user to
 * WelcomeActivity marked as a new device. Session values are written to the "keepLogged"
 * preferences and, when "keep me logged in" is on, the company model is also serialized to a
 * private file.
 */
package com.alvonia.wovo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.ILoginPresenter;
import com.alvonia.wovo.presenter.LoginPresenterImpl;
import com.alvonia.wovo.presenter.WelcomePresenterImpl;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ILoginView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoginActivity extends MainActivity implements ILoginView, View.OnClickListener {


    private static final String TAG = "loginactivity";
    /**
     * Static handle set at the end of onCreate and returned by getInstance; it holds the most
     * recently created instance and is null before any onCreate has run.
     */
    static LoginActivity instanceLoginActivity;
    private EditText _companyCodeEdit, _userNameEdit, _passwordEdit;
    private Button _LoginBtn;
    private TextView _orRegisterTxt, _forgotPassTxt, _loginItroTxt, _loginWelcomeTxt1;
    private TextInputLayout textInputLayout_password;
    private TextInputLayout textInputLayout_username;
    private CustomProgress progressBar;
    private ILoginPresenter mLoginPresenter;
    private WelcomePresenterImpl welcomePresenter;
    private TextView loginWelcomeTxt;
    private UserModel userModel;
    private CompanyModel model;
    /**
     * Editor on the "keepLogged" preferences, shared by several methods; values put on it are only
     * written once some later apply on this same editor commits them.
     */
    SharedPreferences.Editor editor;
    /**
     * True only when the launching intent carried the "notification" extra set to true; it decides
     * between deep-link routing and plain home or welcome routing after login.
     */
    boolean launchFromNotification = false;
    /**
     * notificationType is the "activity" extra of a notification launch and picks the target
     * screen; password is the raw text typed into the password field, kept to forward to later
     * screens.
     */
    private String notificationType, password;
    CompanyModel appUser;
    SharedPreferences languagePrefs;

    AppCompatCheckBox keepLoggedIn;

    private TextView forgotUserNameTxt;
    /**
     * Notification payload values copied from the intent by launchFromNotification and later
     * forwarded as extras; any that the intent lacks stay 0.
     */
    private int caseID, companyPostId, day, month, year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        languagePrefs = getSharedPreferences("MAIN_RESOURCE", MODE_PRIVATE);

        // One editor is created here and reused across the class, so every apply on it also
        // commits any value put on it earlier.
        editor = getSharedPreferences("keepLogged", MODE_PRIVATE).edit();

        _LoginBtn = (Button) findViewById(R.id.loginBtn);
        _orRegisterTxt = (TextView) findViewById(R.id.orRegister);
        _forgotPassTxt = (TextView) findViewById(R.id.forgotPassword);
        _userNameEdit = (EditText) findViewById(R.id.username);
        _loginItroTxt = findViewById(R.id.login_intro_txt);
        _loginWelcomeTxt1 = findViewById(R.id.login_welcome_txt1);

        // The shared special-character filter runs before the 25-character cap, so any character
        // the filter rejects never counts toward the length.
        _userNameEdit.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(25)});
        _passwordEdit = (EditText) findViewById(R.id.password);

        _companyCodeEdit = (EditText) findViewById(R.id.companyCodeEditText);
        // The company code takes the same character filter with a 10-character cap.
        _companyCodeEdit.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});

        textInputLayout_password = findViewById(R.id.input_layout_password);
        textInputLayout_username = findViewById(R.id.input_layout_username);
        keepLoggedIn = findViewById(R.id.keepLoggedIin);
        forgotUserNameTxt = findViewById(R.id.forgotUsername);

        // The box starts checked, so goToWelcomeActivity stores "logged" as true unless the user
        // unticks it.
        keepLoggedIn.setChecked(true);

        loginWelcomeTxt = findViewById(R.id.login_welcomr_txt);

        // initListers also creates the login presenter, so it must run before anything calls
        // onLoginResult or doLogin.
        initText();
        initListers();
        initData();

        // Published only after the views and the presenter are set up, so getInstance never hands
        // out an instance without them.
        instanceLoginActivity = this;

        try {
            // A missing or malformed extra is printed and ignored, leaving the screen in normal,
            // non-notification mode.
            if (getIntent().hasExtra("notification")) {
                launchFromNotification = getIntent().getBooleanExtra("notification", false);
                notificationType = getIntent().getStringExtra("activity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout, the editor and the presenter that onLoginResult uses exist from here on
        if (getIntent().hasExtra("mode")) {

            // The culture key defaults to en-US when the intent sets "mode" but no "cultureKey".
            String value = "en-US";
            if (getIntent().hasExtra("cultureKey")) {
                value = getIntent().getStringExtra("cultureKey");
            }

            // A "NewLogin" mode runs the success branch of onLoginResult directly, with status
            // code 200 and an empty reason, and skips the form entirely.
            if (getIntent().getStringExtra("mode").equalsIgnoreCase("NewLogin")) {
                onLoginResult(true, 200, "", value);
            }
        }

        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);

        String cultureKey = sharedPreferences.getString("current_language", "en-US");

        // Any stored culture key containing "my" switches every view under the content root to the
        // application's replacement fonts.
        if (cultureKey.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    /**
     * Fills every label and hint from the localized resource strings, looked up by key with
     * English text passed alongside.
     */
    private void initText() {
        _LoginBtn.setText(ResourceUtility.getString("login", "Login"));
        textInputLayout_username.setHint(ResourceUtility.getString("UserName", "User Name"));
        textInputLayout_password.setHint(ResourceUtility.getString("password", "Password"));
        _companyCodeEdit.setHint(ResourceUtility.getString("companyCodeTxt", "Company Code"));
        keepLoggedIn.setText(ResourceUtility.getString("keepLoggedInTxt", "Keep me logged in"));
        _forgotPassTxt.setText(ResourceUtility.getString("forgotPassword", "Forgot Password"));
        _orRegisterTxt.setText(ResourceUtility.getString("registerTxt", "Register"));
        loginWelcomeTxt.setText(ResourceUtility.getString("login", "Login"));
        _loginItroTxt.setText(ResourceUtility.getString("helloLoginTxt",
                "Hello There, Login to get started"));
        forgotUserNameTxt.setText(ResourceUtility.getString("forgotUsername", "Forgot Username"));
    }

    private void initData() {

        SharedPreferences sharedPreferences = getSharedPreferences("keepLogged", MODE_PRIVATE);
        // "welcome_once_str" is set by goToWelcomeActivity, so once a login has gone through,
        // later visits greet the user with the welcome-back text instead of the first-time
        // welcome.
        boolean fromWelcome = sharedPreferences.getBoolean("welcome_once_str", false);

        if (fromWelcome) {
            _loginWelcomeTxt1.setText(ResourceUtility.getString("helloAgnTxt", "Welcome Back!"));
        }else{
            _loginWelcomeTxt1.setText(ResourceUtility.getString("welcomeTxt", "Welcome."));
        }

    }

    /**
     * Routes all four clickable views to onClick, builds a non-cancelable progress dialog and
     * creates the presenter that receives the form data.
     */
    private void initListers() {
        _forgotPassTxt.setOnClickListener(this);
        _orRegisterTxt.setOnClickListener(this);
        _LoginBtn.setOnClickListener(this);
        forgotUserNameTxt.setOnClickListener(this);
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        mLoginPresenter = new LoginPresenterImpl(this);

        Drawable myIcon = getResources().getDrawable(R.drawable.img_hint_alert_edittext);
        myIcon.setBounds(new Rect(
                0,                         // Left Point
                0,                         // Top Point
                myIcon.getIntrinsicWidth(),// Right Point
                myIcon.getIntrinsicHeight()// Bottom Point
        ));
    }

    /**
     * Releases the login presenter and creates the welcome presenter, which checkNewDevice and
     * onDeviceTokenSuccess later use to read and refresh the device token. It then records the
     * login flags.
     */
    private void goToWelcomeActivity() {
        if (mLoginPresenter != null)
            mLoginPresenter.clear();

        // Both branches do the same thing, so a notification launch and a normal launch fetch the
        // user details identically.
        if (launchFromNotification) {
            welcomePresenter = new WelcomePresenterImpl(this);
            welcomePresenter.getUserDetails();
        } else {

            welcomePresenter = new WelcomePresenterImpl(this);
            welcomePresenter.getUserDetails();
        }
        if (keepLoggedIn != null) {
            // The "logged" flag copies the checkbox; launchHomeActivity and
            // launchDeepLinkedFromNotification later read it to decide whether to persist the
            // company model.
            if (keepLoggedIn.isChecked()) {
                editor.putBoolean("logged", true).apply();
            } else {
                editor.putBoolean("logged", false).apply();
            }
        }

        editor.putBoolean("loggedOnce", true).apply();
        // This put has no apply of its own; the apply on the next line commits it, because both go
        // through the same editor.
        editor.putBoolean("is_currently_logged", true);
        editor.putBoolean("welcome_once_str", true).apply();
    }

    /**
     * Maps the notification type to its target activity and copies the extras that target needs
     * into fields. Matching ignores case; for example "SURVEY" selects SurveyMain and reads
     * companyPostId. Both "areyousafe" and "broadcast" open HomeActivity. An unknown type leaves
     * the class null.
     */
    private void launchFromNotification(String type) {

        Class c = null;

        try {
            if (type.equalsIgnoreCase("connect")) {
                c = MessageActivity.class;
                caseID = getIntent().getIntExtra("caseID", 0);
            } else if (type.equalsIgnoreCase("areyousafe")) {
                c = HomeActivity.class;
            } else if (type.equalsIgnoreCase("newsletter")) {
                c = NewsLetterInfoActivity.class;
                companyPostId = getIntent().getIntExtra("companyPostId", 0);
            } else if (type.equalsIgnoreCase("survey")) {
                c = SurveyMain.class;
                companyPostId = getIntent().getIntExtra("companyPostId", 0);
            } else if (type.equalsIgnoreCase("broadcast")) {
                c = HomeActivity.class;
                companyPostId = getIntent().getIntExtra("companyPostId", 0);
            } else if (type.equalsIgnoreCase("CalendarEvent")) {
                c = CalendarActivity.class;
                companyPostId = getIntent().getIntExtra("companyPostId", 0);
                day = getIntent().getIntExtra("day", 0);
                month = getIntent().getIntExtra("month", 0);
                year = getIntent().getIntExtra("year", 0);
            } else if (type.equalsIgnoreCase("Payslip")) {
                c = PayslipInfoActivity.class;
                companyPostId = getIntent().getIntExtra("companyPostId", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if no type matched, in which case launchDeepLinkedFromNotification starts
        // nothing and only finishes.
        launchDeepLinkedFromNotification(c);
    }

    /**
     * Saves the session values for the signed-in user, pushes user and company code into Config,
     * then starts the target with extras chosen by notificationType. It needs model and userModel
     * from onSuccess.
     */
    private void launchDeepLinkedFromNotification(Class<? extends Activity> class1) {

        // Blanking the base64 logo keeps the model that is parcelled into the intent free of the
        // logo data.
        if (model != null) {
            model.setLogoInBase64("");
        }

        // With "keep me logged in" on, the company model is written to disk and employeeID is
        // stored too. Otherwise the file is overwritten with null and employeeID is not written.
        if (getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("logged", false)) {
            storeCompanyModelObject();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("userID", userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("employeeID", userModel.getEmployeeID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("appVersion", "").apply();
        } else {
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("userID", userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("appVersion", "").apply();
            deleteCompanyModelObject();
        }
        setCompanyCode();

        // Every branch marks WelcomeActivity as the starting screen and passes the company model.
        // Only the listed types add the type string, the post id, the notification flag or the
        // calendar date.
        if (notificationType.equalsIgnoreCase("connect")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("caseID", caseID)
                    .putExtra("CompanyModel", (Parcelable) model));
        } else if (notificationType.equalsIgnoreCase("areyousafe")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType));

        } else if (notificationType.equalsIgnoreCase("newsletter")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType)
                    .putExtra("companyPostId", companyPostId));

        } else if (notificationType.equalsIgnoreCase("survey")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType)
                    .putExtra("companyPostId", companyPostId).putExtra("notification", true));

        } else if (notificationType.equalsIgnoreCase("broadcast")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType)
                    .putExtra("companyPostId", companyPostId).putExtra("notification", true));

        } else if (notificationType.equalsIgnoreCase("CalendarEvent")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType)
                    .putExtra("companyPostId", companyPostId).putExtra("notification", true)
                    .putExtra("day", day)
                    .putExtra("month", month)
                    .putExtra("year", year));
        } else if (notificationType.equalsIgnoreCase("Payslip")) {
            startActivity(new Intent(this, class1)
                    .putExtra("startedFrom", WelcomeActivity.class.toString())
                    .putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType)
                    .putExtra("companyPostId", companyPostId).putExtra("notification", true));
        }
        // The login screen closes whether or not a target was started, so an unmatched type just
        // ends this activity.
        finish();
    }

    public static LoginActivity getInstance() {
        return instanceLoginActivity;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the login button talks to the presenter; the three text
        // links just open their own screens.
        switch (view.getId()) {
            case R.id.loginBtn:
                // Disabling the button blocks repeat submissions; onLoginResult or
                // onSetLoginButtonEnabled turns it back on.
                _LoginBtn.setEnabled(false);
                // The untrimmed password is kept for forwarding to later screens, while the
                // presenter receives trimmed values of all three fields.
                password = _passwordEdit.getText().toString();
                mLoginPresenter.doLogin(_companyCodeEdit.getText().toString().trim(), _userNameEdit.getText().toString().trim(), _passwordEdit.getText().toString().trim());
                break;
            case R.id.orRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.forgotUsername:
                startActivity(new Intent(this, ForgotUsernameActivity.class));
                break;
        }
    }

    /**
     * Shows a plain error dialog whose single button has an empty handler, so tapping it just
     * closes the dialog.
     */
    private void showFailedAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(ResourceUtility.getString("Error", "Error"));
        alertDialog.setMessage(message);
        alertDialog.setButton(ResourceUtility.getString("ok", "Ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    @Override
    public void onEmptyInputDataError() {
        if (_userNameEdit.getText().toString().trim().isEmpty()) {
            textInputLayout_username.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
        }
        if (_passwordEdit.getText().toString().trim().isEmpty()) {
            textInputLayout_password.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
        }
        if (_companyCodeEdit.getText().toString().trim().isEmpty()) {
            _companyCodeEdit.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
        }
    }

    @Override
    public void onLoginResult(Boolean status, int statusCode, String reason, String language) {
        if (status) {
            if (!getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US")
                    .equalsIgnoreCase(language)) {
                // The ResourcesModel is created only for its side effects and no reference is
                // kept; with a changed language, goToWelcomeActivity is not called from here.
                new ResourcesModel(TimeZone.getDefault().toString(), language, mLoginPresenter);
                getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putString("current_language", language).apply();
            } else {
                goToWelcomeActivity();
            }

            // The token is only put on the shared editor here; it stays pending until a later
            // apply on that editor commits it.
            if (getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getBoolean("logged", false)) {
                editor.putString("token", Config.TOKEN);
            } else {
                editor.putString("token", "");
            }

            // Lets AppUtils apply right-to-left settings when the new language needs them, using
            // the application context.
            AppUtils.checkForRTLLanguage(WovoApplication.getInstance().getContext(), language);

            //Set is_currently_logged to true
            getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit().putBoolean("is_currently_logged", true).apply();
        } else {
            showFailedAlert(reason);
        }
        // Runs on both success and failure, so the button disabled in onClick is always usable
        // again after a result.
        _LoginBtn.setEnabled(true);
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if (progressBar != null && !progressBar.isAdded()) {
            if (visibility == View.VISIBLE)
                progressBar.show(getSupportFragmentManager(), "customprogress");
            else if (visibility == View.INVISIBLE && progressBar.isAdded()) {
                progressBar.dismiss();
            }
        } else if (progressBar != null) {
            if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            } else if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "customprogress");
            }
        }
    }

    @Override
    public void onSetLoginButtonEnabled(boolean flag) {
        _LoginBtn.setEnabled(flag);
    }

    @Override
    public void onConnectionfailedError(String errorMessage) {
        // The presenter decides how a connection failure is presented, using this activity as the
        // context.
        mLoginPresenter.onConnectionFailed(this, errorMessage);
    }

    @Override
    public void onGenericError(String message) {
        showFailedAlert(message);
    }

    @Override
    public void launchWelcomeScreen() {
        goToWelcomeActivity();
    }

    @Override
    public void onSuccess(CompanyModel model, UserModel userModel) {
        this.model = model;
        this.userModel = userModel;
        this.userModel.setPassword(password);

        String companyName = model.getName();
        String welcomeTxt = ResourceUtility.getString("welcomeToTxt", "Welcome To");
        String appName = ResourceUtility.getString("app_name", "WoVo");
        checkNewDevice(userModel);
    }

    /**
     * Publishes the signed-in user's company code and user id through Config; both routing methods
     * call it before opening the next screen.
     */
    private void setCompanyCode() {
        Config.COMPANY_CODE = userModel.getCompanyCode();
        Config.USER_ID = userModel.getUserID();
    }

    /**
     * Decides between a trusted device and a new device. On the firebase channel it only requests
     * the token, and the comparison is done by onDeviceTokenSuccess. Otherwise it compares the
     * token the presenter returns with the one on the account, ignoring case.
     */
    private void checkNewDevice(UserModel userModel) {
        try {
            if (WovoApplication.getChannel() == "firebase") {
                welcomePresenter.getDeviceToken();
            } else {
                String deviceId = welcomePresenter.getDeviceToken();
                // A matching token saves the user details, updates the stored token and routes to
                // the notification target or the home screen.
                if (userModel.getDeviceToken().equalsIgnoreCase(deviceId)) {
                    updateUserDetailsToDB();
                    welcomePresenter.updateDeviceTokenIfChanged();
                    if (launchFromNotification)
                        launchFromNotification(notificationType);
                    else
                        launchHomeActivity();
                } else {

                    // A new device loses both logged-in flags, so the next start does not resume
                    // the session, and the user goes to WelcomeActivity with the credentials and
                    // newDevice set to true.
                    SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
                    preferences.edit().putBoolean("is_currently_logged", false).apply();
                    preferences.edit().putBoolean("logged", false).apply();
                    if (!launchFromNotification) {
                        startActivity(new Intent(this, WelcomeActivity.class)
                                .putExtra("password", password)
                                .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                                .putExtra("newDevice", true)
                                .putExtra("UserModel", userModel)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        launchNotificationFromNewDevice();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String deviceToken = WovoApplication.getInstance().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("deviceToken", "");
            if (userModel.getDeviceToken().equalsIgnoreCase(deviceToken)) {
                updateUserDetailsToDB();
                welcomePresenter.updateDeviceTokenIfChanged();
                if (launchFromNotification)
                    launchFromNotification(notificationType);
                else
                    launchHomeActivity();
            } else {
                SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
                preferences.edit().putBoolean("is_currently_logged", false).apply();
                preferences.edit().putBoolean("logged", false).apply();
                if (!launchFromNotification) {
                    startActivity(new Intent(this, WelcomeActivity.class)
                            .putExtra("password", password)
                            .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                            .putExtra("newDevice", true)
                            .putExtra("UserModel", userModel)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    launchNotificationFromNewDevice();
                }
            }
        }
    }

    /**
     * This method is to launch welcome activity
     * if the device is new and user is launching
     * the activity from notification
     */
    private void launchNotificationFromNewDevice() {

        // Each branch forwards the notification flag, the type and the type-specific extras, read
        // fresh from the launching intent, together with the password, the checkbox state and
        // newDevice set to true. An unmatched type starts nothing but still finishes.
        try {
            if (notificationType.equalsIgnoreCase("connect")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("caseID", getIntent().getIntExtra("caseID", 0))
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else if (notificationType.equalsIgnoreCase("areyousafe")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else if (notificationType.equalsIgnoreCase("newsletter")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("companyPostId", getIntent().getIntExtra("companyPostId", 0))
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else if (notificationType.equalsIgnoreCase("survey")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("companyPostId", getIntent().getIntExtra("companyPostId", 0))
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else if (notificationType.equalsIgnoreCase("broadcast")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("companyPostId", getIntent().getIntExtra("companyPostId", 0))
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else if (notificationType.equalsIgnoreCase("CalendarEvent")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("companyPostId", getIntent().getIntExtra("companyPostId", 0))
                        .putExtra("day", getIntent().getIntExtra("day", 0))
                        .putExtra("month", getIntent().getIntExtra("month", 0))
                        .putExtra("year", getIntent().getIntExtra("year", 0))
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else if (notificationType.equalsIgnoreCase("Payslip")) {
                startActivity(new Intent(this, WelcomeActivity.class).putExtra("notification", launchFromNotification)
                        .putExtra("activity", notificationType)
                        .putExtra("companyPostId", getIntent().getIntExtra("companyPostId", 0))
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the signed-in user into the local database and saves the user's date and time
     * formats. If the launching intent carries type "connect", it opens MessageActivity with the
     * case id and its closed and survey flags.
     */
    private void updateUserDetailsToDB() {
        DbUtil dbHelper = new DbUtil(getApplicationContext());
        // Insert details
        dbHelper.insertUserDetails(userModel);
        updateUserDateFormat();
        try {
            if (getIntent().hasExtra("type")) {
                if (getIntent().getStringExtra("type").equalsIgnoreCase("connect")) {
                    Intent i = new Intent(this, MessageActivity.class);
                    i.putExtra("caseID", getIntent().getIntExtra("caseID", 0));
                    i.putExtra("isClosed", getIntent().getBooleanExtra("isClosed", false));
                    i.putExtra("isSurveyCompleted", getIntent().getBooleanExtra("isSurveyCompleted", false));
                    startActivity(i);
                }
            }
        } catch (Exception e) {
            // A failure while opening the message screen closes the database here, and the close
            // after the try block runs as well.
            dbHelper.closeDB();
            e.printStackTrace();
        }
        dbHelper.closeDB();
    }

    /**
     * Copies the user's language-specific date and time formats into "keepLogged" in one apply; a
     * null format is stored as null.
     */
    private void updateUserDateFormat() {
        SharedPreferences.Editor preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).edit();
        preferences.putString("languageSpecificDateFormat", userModel.getLanguageSpecificDateFormat());
        preferences.putString("languageSpecificTimeFormat", userModel.getLanguageSpecificTimeFormat());
        preferences.apply();
    }

    @Override
    public void networkRetry(String message) {

        // Shows the message in a normal dialog through DialogUtility, with this activity as the
        // host.
        new DialogUtility().onNormalDialog(this, message);
    }

    @Override
    public void onDeviceTokenSuccess(String deviceToken) {
        if (userModel.getDeviceToken().equalsIgnoreCase(deviceToken)) {
            updateUserDetailsToDB();
            welcomePresenter.updateDeviceTokenIfChanged();
            if (launchFromNotification)
                launchFromNotification(notificationType);
            else
                launchHomeActivity();
            finish();
        } else {
            if (!launchFromNotification) {
                // Unlike checkNewDevice, this new-device intent carries no UserModel extra.
                startActivity(new Intent(this, WelcomeActivity.class)
                        .putExtra("password", password)
                        .putExtra("keepLoggedIn", keepLoggedIn.isChecked())
                        .putExtra("newDevice", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                launchNotificationFromNewDevice();
            }

            SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
            preferences.edit().putBoolean("is_currently_logged", false).apply();
            preferences.edit().putBoolean("logged", false).apply();
        }
    }

    /**
     * Stores the session details and opens the home screen
     * as the base activity
     */
    private void launchHomeActivity() {
        // Persists the session as in launchDeepLinkedFromNotification. The serialized model and
        // employeeID are kept only when "logged" is true, and otherwise the model file is
        // overwritten with null.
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
        setCompanyCode();
        Intent nextIntent = new Intent(this, HomeActivity.class);
        // The logo is blanked before the model is parcelled into the intent, which also changes
        // the model held in this activity.
        model.setLogoInBase64("");
        nextIntent.putExtra("CompanyModel", (Parcelable) model);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextIntent);
        finish();
    }

    /**
     * Overwrites UserData.data with a serialized null rather than deleting the file, so a later
     * read of the file gets null instead of a stale company. Errors are only printed.
     */
    private void deleteCompanyModelObject() {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("UserData.data", MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(null);
            os.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the current company model to the private UserData.data file, replacing what was
     * there, and keeps it in appUser. Any failure, including a model that cannot be serialized, is
     * only logged.
     */
    public void storeCompanyModelObject() {
        appUser = model;
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("UserData.data", MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(appUser);
            os.close();
            fos.close();
        } catch (Exception e) {
            Log.e("MainActivity", "Error: Failed to save User into internal storage - \n" + e.toString());
        }
    }

    @Override
    public void showLanguageOptions(JSONObject languageObject) {

    }

    /**
     * Input filter shared by the user name and company code fields. Returning "" drops the
     * inserted text, while returning null keeps it unchanged.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // This compares the whole inserted text against the character list, so a single typed
            // "$" or a space is rejected. An empty source, as in a deletion, also matches, and
            // returning "" leaves the deletion as it is.
            if (source != null && "~#™,|$£¢€¥°∆¶×÷π√✓•`©®%&*! ?{}<>[]()₹@^+-=:;'\"\\/".contains("" + source)) {
                return "";
            }

            // Each inserted character is then checked by Unicode category. Combining marks,
            // surrogate halves (which make up emoji) and other symbols reject the whole insertion,
            // so pasting "ab✓" inserts nothing.
            for (int i = start; i < end; i++) {


                int type = Character.getType(source.charAt(i));

                if (type == Character.NON_SPACING_MARK ||
                        type == Character.SURROGATE ||
                        type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }

            return null;
        }
    };

    @Override
    public void onClearText() {

    }

    @Override
    public void refreshScreen() {
        // A refresh request repeats the post-login step, dropping the login presenter and fetching
        // the user details again.
        goToWelcomeActivity();

    }
}
