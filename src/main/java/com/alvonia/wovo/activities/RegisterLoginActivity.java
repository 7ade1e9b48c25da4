/*
 * Runs a two-stage registration screen: the user first enters a company code and confirms the
 * company name returned for it, then enters an employee ID and may pick an avatar before moving on
 * to PIN entry or a device-switch flow. Text from the single EditText goes through
 * RegisterPresenterImpl, and the IRegisterLoginView callbacks implemented here receive the
 * outcomes: company-code success or failure, employee-ID validation, the avatar list and device
 * registration status. The isEmployeeID flag, together with the avatar button's visibility,
 * records which stage is showing and decides what the shared Next button sends. onCreate must bind
 * views before setting texts and listeners. The Play install referrer may pre-fill the company
 * code once its connection succeeds.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.LinkTouchMovementMethod;
import com.alvonia.wovo.customviews.ProgressButton;
import com.alvonia.wovo.customviews.TouchableSpan;
import com.alvonia.wovo.presenter.RegisterPresenterImpl;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IRegisterLoginView;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginActivity extends MainActivity implements IRegisterLoginView {

    private TextView welcomeTv, registerOnThisDeviceTv;
    TextView loginPretextTv, loginTv;
    boolean doubleBackToExitPressedOnce = false;
    private Button registerBtn, loginBtn;
    private TextView welcomeToTv, wovoTv, termsNcondTxt, termsTextView, privacyPolicyTextView, andTextView, companyLabelTextView, companyNameTextView, editCompanyTextView, employeeIDErrorTV;
    private RelativeLayout termsCondLay;
    private EditText companyCode;
    private ProgressButton progressButton;
    private View progressButtonView;
    /**
     * Stage flag: false while the field takes a company code, true once it takes an employee ID.
     * It picks which presenter call the Next button makes and the field hint set in initText, and
     * it decides whether an install referrer may fill the field.
     */
    private boolean isEmployeeID;
    /**
     * Key of the chosen avatar in the map given to showAvatars. It stays 0 until an avatar is
     * loaded or chosen, and it is set back to 0 when a tapped key cannot be cast to int.
     */
    private int selectedAvatarID;
    private ImageButton avatarImageButton;
    /**
     * companyID holds the trimmed company code typed in the first stage; it is later sent with the
     * employee ID and forwarded to the next screens. avatarUrl is the image currently shown on
     * avatarImageButton.
     */
    private String companyID, companyName, referrer, employeeID, avatarUrl;
    RegisterPresenterImpl presenter;
    /**
     * Holds the avatar picker dialog only; showAvatars and dismissAvatarDialogAndGetData act on
     * it, while the other dialogs use locals of the same name.
     */
    private Dialog dialog;
    GridLayout gridLayout;
    ConstraintLayout rootLayout;
    InstallReferrerClient referrerClient;
    private LinearLayout companyNameLinearLayout;
    /**
     * Shared Glide options for every avatar load; onCreate gives them a placeholder, an error
     * image and full disk caching.
     */
    RequestOptions requestOptions = new RequestOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before inflating the layout, tries to open a vendor-specific settings activity by
        // explicit component: on Xiaomi (matched by BRAND), Oppo and OnePlus (both matched by
        // MANUFACTURER). When that activity is not installed, startActivity throws, and the catch
        // lets the screen still load. This runs on every onCreate, including the restarts made by
        // the device dialogs.
        if(Build.BRAND.equalsIgnoreCase("xiaomi") ){
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {

            // Oppo has three candidate components; each failure falls through to the next, and a
            // failure of the last one is ignored.
            try {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                        startActivity(intent);
                    } catch (Exception exx) {

                    }
                }
            }
        }else if ("oneplus".equalsIgnoreCase(Build.MANUFACTURER)) {

            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
                startActivity(intent);
            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        Log.d("TAG", "onCreate: ");
        // Must come before initViews, whose findViewById calls need the inflated layout.
        setContentView(R.layout.activity_login_register_new);

        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        isEmployeeID = false;
        presenter = new RegisterPresenterImpl(this);
        // navigationBackType picks the starting stage when this screen is reopened. "editCompany"
        // keeps the company-code stage. "editEmployeeId" restores the company name and ID and
        // opens the employee-ID stage. The extra is compared directly, so when present it must
        // hold a string.
        if (getIntent().hasExtra("navigationBackType")) {
            if (getIntent().getStringExtra("navigationBackType").equalsIgnoreCase("editCompany")) {
                isEmployeeID = false;
            } else if (getIntent().getStringExtra("navigationBackType").equalsIgnoreCase("editEmployeeId")) {
                companyName = getIntent().getStringExtra("companyName");
                companyID = getIntent().getStringExtra("companyID");
                isEmployeeID = true;
            }
        }
        // Order matters. initViews binds the fields. initText sets the translated strings and then
        // attaches the link spans to them. initListeners attaches the login span. Setting any of
        // those texts later would drop its spans.
        initViews();
        initText();
        initListeners();

        SharedPreferences sp = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String currentLanguage = sp.getString("current_language", "en-US");
        // current_language defaults to "en-US". Any value containing "my" swaps the fonts across
        // the whole content view, which is why this runs after all texts are set.
        if (currentLanguage.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
        // Started last, so companyCode is bound and isEmployeeID has its starting value by the
        // time the referrer callback may fill the field.
        installRefererCheck();
    }


    private void installRefererCheck() {

        // Connects to the Play install referrer service. Only the OK response is handled; any
        // other response code, or a disconnect, leaves the field untouched.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // endConnection is reached only when every read succeeds; an exception
                            // thrown earlier skips it.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrer = response.getInstallReferrer();
                            setCompanyCodeInstallReferrer(referrer);
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long installBeginTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Pre-fills the company code from the raw referrer string only in the company-code stage, and
     * only when the string is non-null, non-empty and has no "utm" substring. For example,
     * "abc123" fills the field while "utm_source=x" is ignored. setText fires the TextWatcher, so
     * a filled value also enables Next.
     */
    private void setCompanyCodeInstallReferrer(String referrer) {
        if (!isEmployeeID) {
            if (referrer != null) {
                if (!referrer.isEmpty()) {
                    if (!referrer.contains("utm")) {
                        companyCode.setText(referrer);
                    }
                }
            }
        }
    }

    /**
     * Both overloads forward to CheckPermission with request code 1, so every request made here
     * carries the same code.
     */
    private void requstPermission(String[] permissions)
    {

        CheckPermission.requestPermissions(this, permissions, 1);

    }

    private void requstPermission(String permission)
    {
        String[] permissions = {permission};
        CheckPermission.requestPermissions(this, permissions, 1);


    }

    /**
     * Initializing views
     */
    private void initViews() {
        welcomeTv = findViewById(R.id.welcometxt1);
        registerOnThisDeviceTv = findViewById(R.id.registeronDevice);
        companyCode = findViewById(R.id.companyCodeEdit);

        welcomeToTv = findViewById(R.id.welcomeToTextView);
        wovoTv = findViewById(R.id.wovoTextView);

        loginBtn = findViewById(R.id.loginBtn);
        loginPretextTv = findViewById(R.id.loginPretextTv);
        loginTv = findViewById(R.id.loginTv);

        termsNcondTxt = findViewById(R.id.termsNCond);
        termsTextView = findViewById(R.id.termsTV);
        andTextView = findViewById(R.id.andTV);
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTV);

        termsCondLay = findViewById(R.id.termsCondLay);

        progressButtonView = findViewById(R.id.registerBtn);
        // ProgressButton wraps the registerBtn view. Below, the wrapper and the raw view are
        // enabled and disabled together.
        progressButton = new ProgressButton(this, progressButtonView);

        avatarImageButton = findViewById(R.id.avatarImageButton);
        avatarImageButton.setVisibility(View.GONE);
        companyNameLinearLayout = findViewById(R.id.companyNameLinearLayout);
        companyNameLinearLayout.setVisibility(View.GONE);
        companyLabelTextView = findViewById(R.id.companyLabelTextView);
        companyNameTextView = findViewById(R.id.companyNameTextView);
        editCompanyTextView = findViewById(R.id.editCompanyTextView);

        employeeIDErrorTV = findViewById(R.id.employeeIDErrorTV);
        employeeIDErrorTV.setVisibility(View.GONE);


        // isEmployeeID was already set by onCreate at this point. This branch reassigns companyID
        // from the "companyId" extra and opens the employee-ID stage with the intent's company
        // name, which also starts an avatar fetch.
        if(isEmployeeID){
            companyID = getIntent().getStringExtra("companyId");
            initEmployeeIDEntryScreen(getIntent().getStringExtra("companyName"));
        }
    }

    /**
     * initializing listeners
     */
    private void initListeners() {

        // Next shows the busy state, then sends the trimmed field text either as a company code
        // (kept in companyID) or as an employee ID together with the stored companyID. The
        // presenter's answer arrives through the view callbacks below, which restore the button.
        progressButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onClick: 0 ");
                progressButton.buttonActivated();
                progressButton.setText(ResourceUtility.getString("pleaseWaitTxt", "Please wait..."));
                if (!isEmployeeID) {
                    Log.d("TAG", "onClick: 1 ");
                    companyID = companyCode.getText().toString().trim();
                    presenter.validateCompanyCode(companyID);
                } else {
                    Log.d("TAG", "onClick: 2 ");
                    employeeID = companyCode.getText().toString().trim();
                    presenter.validateEmployeeID(companyCode.getText().toString().trim(), companyID);

                }
            }
        });

        // Next starts disabled with a pale tint until the field has text.
        progressButtonView.setEnabled(false);
        progressButton.setEnabled(false);
        progressButtonView.setBackgroundColor(Color.parseColor("#C8B7E0F3"));

        companyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
               // Emptying the field, including through the setText("") calls in resetScreen and
               // initEmployeeIDEntryScreen, disables Next, hides the employee-ID error and
               // restores the normal border.
               if (charSequence.toString().length() == 0)
                {
                    progressButtonView.setEnabled(false);
                    progressButton.setEnabled(false);
                    progressButtonView.setBackgroundColor(Color.parseColor("#C8B7E0F3"));
                   employeeIDErrorTV.setVisibility(View.GONE);
                   // The field's background must be a GradientDrawable, or this cast throws.
                   // Stroke width 1 is the normal border; width 5 marks the error state.
                   GradientDrawable shape = (GradientDrawable) companyCode.getBackground();
                   shape.setStroke(1, getResources().getColor(R.color.edittext_new_background_strokecolor));

                } else {
                    progressButtonView.setEnabled(true);
                    progressButton.setEnabled(true);
                    progressButtonView.setBackgroundColor(Color.parseColor("#2196F3"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        initLoginCLick();
        // Edit leaves the employee-ID stage and returns to an empty company-code stage.
        editCompanyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetScreen();
            }
        });

        avatarImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarDialog();
            }
        });
    }

    /**
     * Creates a fresh full-screen dialog on each open and stores it and its grid in fields, then
     * asks the presenter for avatars; showAvatars fills this grid when the list arrives.
     * requestWindowFeature comes before setContentView, as Dialog requires.
     */
    private void showAvatarDialog() {
        dialog = new Dialog(RegisterLoginActivity.this);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.avatar_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        gridLayout = (GridLayout) dialog.findViewById(R.id.avatarGrid);
        dialog.show();
        presenter.fetchAvatars();
    }

    /**
     * Makes the whole login text one underlined, tappable span that opens NewLoginActivity. The
     * cast requires loginTv's text to be Spannable, and it sits outside the try, so any other text
     * type would throw here.
     */
    private void initLoginCLick() {
        //Login link click
        int textColor = getResources().getColor(R.color.colorAccent);
        int highlightColor = getResources().getColor(R.color.wfcSecondaryLoading);
        loginTv.setMovementMethod(new LinkTouchMovementMethod());
        Spannable spannableString = (Spannable) loginTv.getText();

        UnderlineSpan ulSpan = new UnderlineSpan();
        spannableString.setSpan(ulSpan, 0, spannableString.length(), 0);


        TouchableSpan touchableSpan = new TouchableSpan(textColor, highlightColor, 0x00000000) {
            @Override
            public void onClick(final View widget) {
                Intent obj = new Intent(RegisterLoginActivity.this, NewLoginActivity.class);
                obj.putExtra("login", "clicked Login");
                startActivity(obj);
            }

        };
        try {
            spannableString.setSpan(touchableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the login link, but it opens TermsnCondPVActivity with "privacy" and the
     * accept/decline option.
     */
    private void initPrivacyPolicyClick() {
        //Privacy policy link click
        int textColor = getResources().getColor(R.color.white);
        int highlightColor = getResources().getColor(R.color.wfcSecondaryLoading);
        privacyPolicyTextView.setMovementMethod(new LinkTouchMovementMethod());
        Spannable spannableString = (Spannable) privacyPolicyTextView.getText();

        UnderlineSpan ulSpan = new UnderlineSpan();
        spannableString.setSpan(ulSpan, 0, spannableString.length(), 0);


        TouchableSpan touchableSpan = new TouchableSpan(textColor, highlightColor, 0x00000000) {
            @Override
            public void onClick(final View widget) {
                Intent obj = new Intent(RegisterLoginActivity.this, TermsnCondPVActivity.class);
                obj.putExtra("TNCPP", "privacy");
                obj.putExtra("showAcceptDecline", true);
                startActivity(obj);
            }

        };
        try {
            spannableString.setSpan(touchableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like initPrivacyPolicyClick but passes "tnc", and it adds no UnderlineSpan.
     */
    private void initTermsNCondClick() {
        //Terms Button click
        int textColor = getResources().getColor(R.color.white);
        int highlightColor = getResources().getColor(R.color.wfcSecondaryLoading);
        termsTextView.setMovementMethod(new LinkTouchMovementMethod());
        Spannable spannableString = (Spannable) termsTextView.getText();


        TouchableSpan touchableSpan = new TouchableSpan(textColor, highlightColor, 0x00000000) {
            @Override
            public void onClick(final View widget) {
                Intent obj = new Intent(RegisterLoginActivity.this, TermsnCondPVActivity.class);
                obj.putExtra("TNCPP", "tnc");
                obj.putExtra("showAcceptDecline", true);
                startActivity(obj);
            }

        };
        try {
            spannableString.setSpan(touchableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each string comes from ResourceUtility by key, with an English fallback. The hint follows
     * isEmployeeID. The link spans are attached only after their texts are set, since setText
     * replaces the Spannable they live on.
     */
    private void initText() {
        progressButton.setText(ResourceUtility.getString("next", "Next"));
        welcomeTv.setText(ResourceUtility.getString("LoginWelcome", "Welcome"));
        loginPretextTv.setText(ResourceUtility.getString("accexist", "Already have an account on this device?"));
        registerOnThisDeviceTv.setText(ResourceUtility.getString("registerOnDeviceTxt", "Register on this Device to get started"));
        loginTv.setText(ResourceUtility.getString("LoginButton", "Log in"));
        editCompanyTextView.setText(ResourceUtility.getString("Edit", "Edit"));
        welcomeToTv.setText(ResourceUtility.getString("registerTxt", "Register"));

        companyLabelTextView.setText(ResourceUtility.getString("companyTxt", "Company") + ":");
        termsNcondTxt.setText(ResourceUtility.getString("termsAndConditionsTxt", "By registering, you agree to the below:"));
        termsTextView.setText(ResourceUtility.getString("profile_page_termsofservice", "Terms of Service"));
        andTextView.setText(ResourceUtility.getString("andTxt", "and"));
        privacyPolicyTextView.setText(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        if (isEmployeeID) {
            companyCode.setHint(ResourceUtility.getString("empIdTxt", "EmployeeID"));
        } else {
            companyCode.setHint(ResourceUtility.getString("companyCodeTxt", "CompanyCode"));
        }
        initTermsNCondClick();
        initPrivacyPolicyClick();
    }

    private void checkIfLoggedIn() {
        SharedPreferences sp = getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
    }

    /**
     * Navigates to the HomeActivity class
     */
    private void goToHomeActivity() {
        Intent homeActivity = new Intent(this, HomeActivity.class);
        startActivity(homeActivity);
        // finish() removes this screen, so Back from the next screen does not return here.
        finish();
    }

    /**
     * Navigates to the LoginActivity class
     */
    private void goToLoginActivity() {
        Intent registerActivity = new Intent(this, LoginActivity.class);
        startActivity(registerActivity);
        finish();
    }

    /**
     * Navigates to the RegisterActivity class
     */
    private void goToRegisterActivity() {
        Intent registerActivity = new Intent(RegisterLoginActivity.this, RegisterActivity.class);
        startActivity(registerActivity);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Company code rejected: restores Next and shows the error alert. Both steps are skipped if
     * progressButton has not been built yet.
     */
    @Override
    public void onCompanyCodeNameFailure() {
        if (progressButton != null) {
            progressButton.buttonFinished();
            progressButton.setText(ResourceUtility.getString("next", "Next"));
            showErrorCompanyCode();
        }
    }
    private void showErrorCompanyCode() {
        // The empty OK handler is enough, because the alert dismisses itself on any button press.
        new AlertDialog.Builder(this)
                .setTitle(ResourceUtility.getString("error", "Error"))
                .setMessage(ResourceUtility.getString("incorrectCompanyCodeTxt", "The company code is incorrect"))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * Shows the presenter's message in a plain dialog and leaves the button state as it is.
     */
    @Override
    public void onConnectionFailedError(String message) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNormalDialog(this, message);
    }

    @Override
    public void onSetProgressBarVisibility(boolean isVisible) {

    }

    /**
     * Company code accepted: restores Next and asks the user to confirm the returned company name
     * before the stage changes.
     */
    @Override
    public void onCompanyCodeNameSuccess(String companyName) {
        if (progressButton != null) {
            progressButton.buttonFinished();
            progressButton.setText(ResourceUtility.getString("next", "Next"));
            showDialog(companyName);
        }
    }
    /**
     * Avatar button visibility marks the stage. Hidden means the company-code stage, which is
     * fully reset. Visible means the employee-ID stage, where only the button is restored and the
     * typed ID stays.
     */
    @Override
    public void resetScreens() {
        if (avatarImageButton != null && avatarImageButton.getVisibility() != View.VISIBLE) {
            resetScreen();
        }
        if (progressButton != null) {
            progressButton.buttonFinished();
            progressButton.setText(ResourceUtility.getString("next", "Next"));
        }
    }

    @Override
    public void showAvatars(Map avatarsMap) {
        if (avatarsMap.size() > 0) {
            // Throws if key 1 is absent. The reverse lookup below returns the first key whose
            // value equals this URL, normally 1.
            avatarUrl = avatarsMap.get(1).toString();  // default image URL
            selectedAvatarID = (int) getKeyFromValue(avatarsMap, avatarUrl);

            Glide.with(this).setDefaultRequestOptions(requestOptions).load(avatarsMap.get(1)).into(avatarImageButton); // default image
            int avatarSize = avatarsMap.size();
            // gridLayout stays null until showAvatarDialog runs, so a fetch started by
            // initEmployeeIDEntryScreen before any picker opens only sets the default avatar.
            if (gridLayout != null) {
                // With three columns, the row count is the ceiling of size/3. For example, 7
                // avatars give 7/3 = 2 plus 1 for the remainder, so 3 rows; 6 give 2 rows; 1 or 2
                // give 1 row.
                gridLayout.setColumnCount(3);
                if (avatarSize < 3) {
                    gridLayout.setRowCount(1);
                } else {
                    if (avatarSize % 3 == 0) {
                        gridLayout.setRowCount(avatarSize / 3);
                    } else {
                        gridLayout.setRowCount((avatarSize / 3) + 1);
                    }
                }

                // Resolves the theme's selectableItemBackground once, so every tile gets touch
                // feedback.
                TypedValue outValue = new TypedValue();
                getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                // Keys are read as i from 1 to size, so a map with gaps or other keys yields null
                // URLs for the missing indexes.
                for (int i = 1; i <= avatarSize; i++) {

                    final GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.height = 0;
                    param.width = 0;

                    View view = new View(this);
                    view.setBackgroundColor(Color.BLUE);

                    final ImageView imageView = new ImageView(this);
                    imageView.setBackground(getResources().getDrawable(R.drawable.circle));
                    Glide.with(this).setDefaultRequestOptions(requestOptions).load(avatarsMap.get(i)).into(imageView);
                    imageView.setImageResource(R.drawable.file_icon);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins and size are raw pixels: 150 px tiles with 40 px on each side.
                    layoutParams.setMargins(40, 40, 40, 40);
                    layoutParams.width = 150;
                    layoutParams.height = 150;
                    layoutParams.gravity = Gravity.CENTER;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setBackground(getResources().getDrawable(R.drawable.circle));
                    imageView.setClickable(true);
                    // This last background call replaces the circle drawable set above, so the
                    // tile shows the selectable background.
                    imageView.setBackgroundResource(outValue.resourceId);
                    // Copy of i for the listener to capture. A tap reports the first key holding
                    // that tile's URL, together with the URL.
                    int finalI = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object key = getKeyFromValue(avatarsMap, avatarsMap.get(finalI));
                            String selectedAvatarUrl = (String) avatarsMap.get(finalI);
                            dismissAvatarDialogAndGetData(key, selectedAvatarUrl);

                        }
                    });
                    gridLayout.addView(imageView);
                }
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void avatarFetchError() {
    }

    /**
     * Applies a tap only while the picker dialog exists. If the key is null or not an Integer, the
     * cast throws, selectedAvatarID becomes 0, and the button image and avatarUrl keep their
     * previous values.
     */
    private void dismissAvatarDialogAndGetData(Object key, String avatarUrl) {
        if (dialog != null) {
            dialog.dismiss();
            try {
                selectedAvatarID = (int) key;
                Glide.with(this).setDefaultRequestOptions(requestOptions).load(avatarUrl).into(avatarImageButton);
                this.avatarUrl = avatarUrl;
            } catch (Exception e) {
                e.printStackTrace();
                selectedAvatarID = 0;
            }
        }
    }

    /**
     * Scans the keys in order and returns the first whose value equals the given one, or null when
     * none does. A null value stored in the map makes the equals call throw.
     */
    public static Object getKeyFromValue(Map map, Object value) {
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (map.get(key).equals(value)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public void employeeIDValidateSuccess(JSONObject jsonObject) {
        employeeIDErrorTV.setVisibility(View.GONE);
        GradientDrawable shape = (GradientDrawable) companyCode.getBackground();
        shape.setStroke(1, getResources().getColor(R.color.edittext_new_background_strokecolor));
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        resetEmployeeIDscreen();
        if (jsonObject.has("deviceID")) {
            try {
                if (jsonObject.getString("deviceID").equalsIgnoreCase("0")) {
                    if (!jsonObject.getString("deviceID").equalsIgnoreCase(androidId)) {
                        presenter.onUserDeviceSwitchingLogic(jsonObject);
                    }
                } else {
                    proceedWithPincodeScreen();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (jsonObject.has("companyEmployeeIDNum")) {
            proceedWithPincodeScreen();
        }

    }
    /**
     * Hands the collected company, employee and avatar data to PinEntryActivity and closes this
     * screen. avatarUrl may still be null, and the avatar ID 0, if no avatar was loaded.
     */
    private void proceedWithPincodeScreen(){
        Intent goToLogin = new Intent(RegisterLoginActivity.this, PinEntryActivity.class);
        goToLogin.putExtra("companyID", companyID).putExtra("employeeID", employeeID).
                putExtra("companyName", companyName).putExtra("avatarUrl", avatarUrl).
                putExtra("avatarId", selectedAvatarID);
        startActivity(goToLogin);
        finish();
    }

    @Override
    public void employeeIDValidateFailure() {
        employeeIDErrorTV.setVisibility(View.VISIBLE);
        GradientDrawable shape = (GradientDrawable) companyCode.getBackground();
        shape.setStroke(5, getResources().getColor(R.color.error_edittext));
        resetEmployeeIDscreen();
    }
    @Override
    public void userRegisteredOnSameDeviceNavToLogin() {
        final Dialog dialog = new Dialog(RegisterLoginActivity.this);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView confirmationTV = (TextView) dialog.findViewById(R.id.confirmationTV);
        TextView cmpynameTv = (TextView) dialog.findViewById(R.id.companyNameTv);
        confirmationTV.setText(ResourceUtility.getString("helloAgnTxt", "Welcome Back"));
        cmpynameTv.setText(ResourceUtility.getString("switchDeviceAccessTxt", "Looks like you have already registered on WOVO on another device. Do you want to switch access through this device and unlink your other device?"));
        buttonOK.setText(ResourceUtility.getString("switchToThisDeviceTxt", "Switch To This Device").toUpperCase());
        buttonCancel.setText(ResourceUtility.getString("keepAccessOldDeviceTxt", "Keep Access On Old Device").toUpperCase());
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        dialog.show();
    }
    @Override
    public void userRegisteredOnAnotherDevice() {
        final Dialog dialog = new Dialog(RegisterLoginActivity.this);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView confirmationTV = (TextView) dialog.findViewById(R.id.confirmationTV);
        TextView cmpynameTv = (TextView) dialog.findViewById(R.id.companyNameTv);
        confirmationTV.setText(ResourceUtility.getString("helloAgnTxt", "Welcome Back"));
        cmpynameTv.setText(ResourceUtility.getString("olddevice", "Looks like you have already registered on WOVO on another device. Do you want to switch access through this device and unlink your other device?"));
        buttonOK.setText(ResourceUtility.getString("switchdevice", "Switch To This Device").toUpperCase());
        buttonCancel.setText(ResourceUtility.getString("keepaccess", "Keep Access On Old Device").toUpperCase());
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                presenter.callSwitchDeviceAPI(employeeID, companyID);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        dialog.show();
    }
    @Override
    public void switchDeviceShowScreen() {
        startActivity(new Intent(RegisterLoginActivity.this, SwitchedDeviceActivity.class)
                .putExtra("employeeId",employeeID)
                .putExtra("companyName",companyName)
                .putExtra("avatarUrl",avatarUrl)
                .putExtra("companyId", companyID));
        finish();
    }
    /**
     * Confirms the company name passed in by onCompanyCodeNameSuccess. Yes stores it in
     * companyName and opens the employee-ID stage; No returns to an empty company-code stage.
     */
    private void showDialog(String sourceActivity) {
        final Dialog dialog = new Dialog(RegisterLoginActivity.this);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView confirmationTV = (TextView) dialog.findViewById(R.id.confirmationTV);
        TextView cmpynameTv = (TextView) dialog.findViewById(R.id.companyNameTv);
        confirmationTV.setText(ResourceUtility.getString("cmpnyconfirm", "Is this your company?"));
        cmpynameTv.setText(sourceActivity);
        buttonOK.setText(ResourceUtility.getString("Yes", "Yes"));
        buttonCancel.setText(ResourceUtility.getString("No", "No"));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                companyName = sourceActivity;
                initEmployeeIDEntryScreen(sourceActivity);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                resetScreen();
            }
        });
        dialog.show();
    }

    /**
     * Returns to the company-code stage. Clearing the field triggers the TextWatcher, which
     * disables Next and resets the border. companyID is not cleared here; the next Next press
     * overwrites it.
     */
    private void resetScreen() {
        isEmployeeID = false;
        avatarImageButton.setVisibility(View.GONE);
        companyNameLinearLayout.setVisibility(View.GONE);
        companyCode.setText("");
        companyCode.setHint(ResourceUtility.getString("companyCodeTxt", "CompanyCode"));
        if (progressButton != null) {
            progressButton.buttonFinished();
            progressButton.setText(ResourceUtility.getString("next", "Next"));
        }
    }

    /**
     * Enters the employee-ID stage with an empty field, which keeps Next disabled until an ID is
     * typed. fetchAvatars loads the default avatar onto the button. isEmployeeID is set last,
     * after the request is made.
     */
    private void initEmployeeIDEntryScreen(String cmpName) {
        avatarImageButton.setVisibility(View.VISIBLE);
        companyNameTextView.setText(cmpName);
        companyNameLinearLayout.setVisibility(View.VISIBLE);
        companyCode.setText("");
        companyCode.setHint(ResourceUtility.getString("empIdTxt", "EmployeeID"));
        presenter.fetchAvatars();
        isEmployeeID = true;
    }

    /**
     * Redraws the employee-ID stage after a validation answer without clearing the field, using
     * the stored companyName.
     */
    private void resetEmployeeIDscreen() {
        avatarImageButton.setVisibility(View.VISIBLE);
        companyNameTextView.setText(companyName);
        companyNameLinearLayout.setVisibility(View.VISIBLE);
        if (progressButton != null) {
            progressButton.buttonFinished();
            progressButton.setText(ResourceUtility.getString("next", "Next"));
        }
        isEmployeeID = true;
    }
}
