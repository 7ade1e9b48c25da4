/*
 * Shows the post-login welcome screen, fills it from the company and user returned through the
 * IWelcomeView callbacks, and decides whether this device may continue. onCreate reads intent
 * extras and asks WelcomePresenterImpl for user details. onSuccess then renders the company and
 * compares the user's registered device token with the current one. On a match it persists the
 * user; otherwise it switches to the company-code and employee-id form, which submits to
 * presenter.validateEmpIdCompCode. Once a device is accepted, the "keepLogged" preferences, the
 * UserData.data file and static Config fields are written before HomeActivity or a notification
 * target is started, so the company model, user model and notification fields must be filled
 * before any launch path runs.
 */
package com.alvonia.wovo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.database.DatabaseHelper;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.presenter.WelcomePresenterImpl;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IWelcomeView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Acts as the view half of the welcome flow: WelcomePresenterImpl calls back into the IWelcomeView
 * methods, and the login, submit and logout buttons all route through the single onClick below.
 */
public class WelcomeActivity extends MainActivity implements IWelcomeView,
        View.OnClickListener {

    private static final String LOG_TAG = "WelcomeActivity";
    private Button btnLaunchHome;
    private ImageView companyLogo;
    private TextView welcomeText;
    private String companyName;
    /**
     * Company returned by onSuccess; it stays null until then, and the login button,
     * userDeviceValidated's launch and both launch paths test or dereference it.
     */
    private CompanyModel model;
    /**
     * Alias set by storeCompanyModelObject to the object it serialises.
     */
    CompanyModel appUser;
    private Button submitNewDevice, logoutBtn;
    private TextView headerTextNewDevice, compCode, employeeID;
    private EditText compCodeEdit, empIdEdit;
    private RelativeLayout relativeLayoutNewDevice;
    private RelativeLayout relativelayout;
    /**
     * Read from the keepLoggedIn extra; in userDeviceValidated it decides whether the persistent
     * "logged" flag is also set.
     */
    private boolean keepLoggedIn;
    /**
     * Taken from the "password" intent extra and copied onto the user model in onSuccess; it stays
     * null when the extra is absent.
     */
    private String password;
    private UserModel userModel;
    /**
     * Created in onCreate and used for user details, token checks, code validation, retries and
     * closing the database; the logout request goes straight to Volley instead.
     */
    private WelcomePresenterImpl presenter;
    private TextInputLayout input_layout_employeeid, input_layout_compCode;
    private CustomProgress progressBar;
    /**
     * Case id read from the intent by launchFromNotification and forwarded only for the "connect"
     * type.
     */
    int caseID;
    private String notificationType;
    /**
     * Filled by launchFromNotification for post-based notification types and passed on as extras
     * by launchDeepLinkedFromNotification; day, month and year are read only for "CalendarEvent"
     * and default to 0.
     */
    private int companyPostId,day,month,year;
    /**
     * Set from the "notification" extra; when the user proceeds it selects launchFromNotification
     * over launchHomeActivity.
     */
    private boolean fromNotification=false;
    private DatabaseHelper mDbHelper;
    private DbUtil dbUtil;
    private GestureDetectorCompat gestureObject;
    private SQLiteDatabase db;

    /**
     * Builds the views, starts the pulsing login button, asks the presenter for user details and
     * then reads the intent extras. Extra parsing is split into two try blocks, so an exception
     * while reading the notification extras does not stop the login extras from being read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);
        mDbHelper = new DatabaseHelper(getApplicationContext());

        initViews();
        base64image();
        welcomeText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }});

        btnLaunchHome.setOnClickListener(this);
        // The two animators form one 2-second cycle. Alpha goes from 0.5 to 0.1 over 1000 ms, then
        // from 0.1 back to 0.5 over 1000 ms.
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(btnLaunchHome, "alpha", 0.5f, 0.1f);
        fadeOutAnim.setDuration(1000);

        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(btnLaunchHome, "alpha", 0.1f, 0.5f);
        fadeInAnim.setDuration(1000);

        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fadeInAnim).after(fadeOutAnim);

        // Restarting the set from its own end callback makes the pulse repeat for as long as the
        // activity lives, since AnimatorSet has no repeat count of its own.
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationSet.start();
            }
        });
        mAnimationSet.start();
        presenter = new WelcomePresenterImpl(this);
        presenter.getUserDetails();
        try {
            // fromNotification and notificationType are set only when the "notification" extra
            // exists; otherwise they keep false and null.
            if (getIntent().hasExtra("notification")) {
                fromNotification = getIntent().getBooleanExtra("notification", false);
                notificationType=getIntent().getStringExtra("activity");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("keepLoggedIn")) {
                keepLoggedIn = getIntent().getBooleanExtra("keepLoggedIn", false);
            }
            if (getIntent().hasExtra("password")) {
                password = getIntent().getStringExtra("password");
            }

            // Only the presence of "newDevice" matters, not its value; it shows the company code
            // and employee id form in place of the welcome content.
            if (getIntent().hasExtra("newDevice")) {
                setNewDeviceAlertUIVisibility(View.VISIBLE);
                setWelcomeScreenVisibility(View.GONE);
            }
            // This value can be replaced later by onSuccess, which overwrites userModel with the
            // presenter's result.
            if (getIntent().hasExtra("UserModel")) {
                userModel = getIntent().getExtras().getParcelable("UserModel");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Fonts are replaced across the whole content view only when the stored language code
        // contains "my"; the default "en-US" leaves them unchanged.
        SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String language = mPrefs.getString("current_language", "en-US");
        if (language.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this
                    .findViewById(android.R.id.content));
        }
    }

    /**
     * Binds the views and applies localized labels with English fallbacks. It registers this
     * activity as the click listener for the login, submit and logout buttons. It ends by showing
     * the welcome content and hiding the new-device form, which onCreate or the device checks may
     * reverse.
     */
    private void initViews() {

        companyLogo = (ImageView) findViewById(R.id.logoImg);
        welcomeText = (TextView) findViewById(R.id.welcomeTxt);
        btnLaunchHome = (Button) findViewById(R.id.btnLaunchHome);
        btnLaunchHome.setText(ResourceUtility.getString("login","Login"));
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        relativeLayoutNewDevice = (RelativeLayout) findViewById(R.id.relativeLayoutNewDevice);
        headerTextNewDevice = (TextView) findViewById(R.id.enterEmpIdCompCodeTV);
        headerTextNewDevice.setText(ResourceUtility.getString("newDeviceValidationMsg","Looks like you are trying to log in with a new device. Please provide:"));

        compCode = (TextView) findViewById(R.id.companyCodeND);
        employeeID = (TextView) findViewById(R.id.employeeidND);
        compCode.setText(ResourceUtility.getString("companyCodeTxt","Company Code"));
        employeeID.setText(ResourceUtility.getString("empIdTxt","Employee id"));

        compCodeEdit = (EditText) findViewById(R.id.input_companyCode);
        empIdEdit = (EditText) findViewById(R.id.input_employeeid);
        submitNewDevice = (Button) findViewById(R.id.submitBtn);
        submitNewDevice.setText(ResourceUtility.getString("submit","Submit"));
        submitNewDevice.setOnClickListener(this);

        input_layout_employeeid = (TextInputLayout) findViewById(R.id.input_layout_employeeid);
        input_layout_compCode = (TextInputLayout) findViewById(R.id.input_layout_compCode);

        logoutBtn = (Button) findViewById(R.id.logOutBtn);
        logoutBtn.setOnClickListener(this);
        logoutBtn.setText(ResourceUtility.getString("logout_title","Log out"));

        setNewDeviceAlertUIVisibility(View.GONE);
        setWelcomeScreenVisibility(View.VISIBLE);
    }

    private void setNewDeviceAlertUIVisibility(int viewType) {

        relativeLayoutNewDevice.setVisibility(viewType);
    }

    /**
     * Toggles the logo, welcome text and login button together. Each call is paired with the
     * opposite setting of setNewDeviceAlertUIVisibility, so only one panel is visible at a time.
     */
    private void setWelcomeScreenVisibility(int viewType) {
        companyLogo.setVisibility(viewType);
        welcomeText.setVisibility(viewType);
        btnLaunchHome.setVisibility(viewType);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Does not call super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    protected void onLeaveThisActivity() {
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    private void lanchHomeActivity() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_out_to_bottom,
                R.anim.pull_up_from_bottom);
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated VISIBLE calls do not add it
     * twice. Only View.INVISIBLE dismisses it, so View.GONE leaves it as it is. Exceptions from
     * the fragment transaction are caught and printed.
     */
    @Override
    public void onSetProgressBarVisibility(int visibility) {
        try {
            if (progressBar != null) {
                if (visibility == View.VISIBLE && !progressBar.isShowing()) {
                    progressBar.show(getSupportFragmentManager(), "");
                } else if (visibility == View.INVISIBLE) {
                    progressBar.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the company and user from the presenter, keeps both, renders the greeting and logo,
     * then starts the device check. With the default strings and a company named ABC, the text
     * reads "Welcome To ABC WoVo".
     */
    @Override
    public void onSuccess(CompanyModel company, final UserModel userModel) {
        model = company;
        this.userModel = userModel;
        // The password comes from the intent, not the presenter, so it is attached here before
        // updateUserDetailsToDB writes the user to the database.
        this.userModel.setPassword(password);
        String companyName = model.getName();
        String welcomeText = ResourceUtility.getString("welcomeToTxt","Welcome To") + " " + companyName + " " +
                ResourceUtility.getString("app_name","WoVo");
        this.welcomeText.setText(welcomeText);
        updateCompanyLogo();
        checkNewDevice(userModel);

    }

    /**
     * Compares the user's registered device token with this device's token. A match stores the
     * user and lets the presenter refresh the token. A mismatch shows the new-device form and
     * clears is_currently_logged and logged in "keepLogged".
     */
    private void checkNewDevice(UserModel userModel) {


        try {
            // The branch is chosen by the push channel that WovoApplication reports. On the
            // "firebase" branch the returned token is not used here; the same comparison is made
            // in onDeviceTokenSuccess. A channel matching neither string leaves both panels as
            // they are.
            if(WovoApplication.getChannel()=="firebase") {
                presenter.getDeviceToken();

            }else if(WovoApplication.getChannel()=="baidu"){
                String deviceToken = presenter.getDeviceToken();
                // The comparison ignores case, so tokens that differ only in letter case count as
                // the same device.
                if (userModel.getDeviceToken().equalsIgnoreCase(deviceToken)) {
                    updateUserDetailsToDB();
                    presenter.updateDeviceTokenIfChanged();
                } else {
                    setNewDeviceAlertUIVisibility(View.VISIBLE);
                    setWelcomeScreenVisibility(View.GONE);
                    SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                            .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                    mPrefs.edit().putBoolean("is_currently_logged", false).apply();
                    mPrefs.edit().putBoolean("logged", false).apply();
                }
            }
        }catch (Exception ume){
            // Any exception from the presenter or from the comparison lands here, where the token
            // saved under "deviceToken" takes the place of the live one, with the same match and
            // mismatch outcomes.
            ume.printStackTrace();

            // fall back to the device token kept in preferences
            SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                    .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);

            String deviceToken=mPrefs.getString("deviceToken","");
            if(userModel.getDeviceToken().equalsIgnoreCase(deviceToken)){
                updateUserDetailsToDB();
                presenter.updateDeviceTokenIfChanged();
            }else{
                setNewDeviceAlertUIVisibility(View.VISIBLE);
                setWelcomeScreenVisibility(View.GONE);
                mPrefs.edit().putBoolean("is_currently_logged", false).apply();
                mPrefs.edit().putBoolean("logged", false).apply();
            }
        }
    }

    /**
     * Callback carrying the current device token. It applies the same match or mismatch outcome as
     * checkNewDevice, using the userModel field set in onSuccess.
     */
    @Override
    public void onDeviceTokenSuccess(String deviceToken) {
        if (userModel.getDeviceToken().equalsIgnoreCase(deviceToken)) {
            updateUserDetailsToDB();
            presenter.updateDeviceTokenIfChanged();
        } else {
            setNewDeviceAlertUIVisibility(View.VISIBLE);
            setWelcomeScreenVisibility(View.GONE);
            SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                    .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            mPrefs.edit().putBoolean("is_currently_logged", false).apply();
            mPrefs.edit().putBoolean("logged", false).apply();
        }
    }

    /**
     * Decodes the company's Base64 logo into a bitmap; a null string leaves the layout's image
     * unchanged. If the bytes are not a decodable image, BitmapFactory returns null and the view
     * is cleared.
     */
    private void updateCompanyLogo() {

        String base64str = model.getLogoInBase64();
        if (base64str != null) {

            byte[] imgBytes = Base64.decode(base64str, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imgBytes,
                    0, imgBytes.length);
            companyLogo.setImageBitmap(decodedByte);
        }

    }

    private void getCompanyDetails() {

    }

    /**
     * Writes userModel through a new DbUtil and stores its date and time formats. When the
     * intent's "type" extra is "connect", it also opens MessageActivity with the case id (default
     * 0) and the closed and survey flags (default false). This activity is not finished here, so
     * it stays below MessageActivity.
     */
    private void updateUserDetailsToDB() {

        dbUtil = new DbUtil(getApplicationContext());

        dbUtil.insertUserDetails(userModel);
        updateUserDateFormat();
        try {
            if (getIntent().hasExtra("type")) {
                if (getIntent().getStringExtra("type")
                        .equalsIgnoreCase("connect")) {
                    Intent i = new Intent(this, MessageActivity.class);
                    i.putExtra("caseID", getIntent().getIntExtra("caseID", 0));
                    i.putExtra("isClosed", getIntent().getBooleanExtra("isClosed",false));
                    i.putExtra("isSurveyCompleted", getIntent().getBooleanExtra("isSurveyCompleted",false));
                    startActivity(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the user's language-specific date and time patterns into the shared "keepLogged" file
     * with a single editor and apply; userModel must already be set.
     */
    private void updateUserDateFormat(){
        SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("languageSpecificDateFormat",userModel.getLanguageSpecificDateFormat());
        editor.putString("languageSpecificTimeFormat",userModel.getLanguageSpecificTimeFormat());
        editor.apply();
    }

    /**
     * Hands a retry of the request identified by tag to the presenter.
     */
    @Override
    public void networkRetry(String tag) {

        presenter.onNetworkRetry(this, tag);

    }

    /**
     * Called after the entered company code and employee id are accepted. The token refresh and
     * the database write run first, then is_currently_logged is set. logged is set only when
     * keepLoggedIn came in the intent; a false value leaves any earlier value in place.
     */
    @Override
    public void userDeviceValidated(UserModel model) {

        presenter.updateDeviceTokenIfChanged();
        updateUserDetailsToDB();
        SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean("is_currently_logged", true).apply();
        if (keepLoggedIn) {
            mPrefs.edit().putBoolean("logged", true).apply();

        }
        // This model is the UserModel parameter, which hides the company field. A null parameter
        // launches no screen, and the user stays on the form.
        if (model != null) {
            if (fromNotification) {
              launchFromNotification(notificationType);
            } else {
              launchHomeActivity();
            }
        }

    }

    @Override
    public void onfailure() {

    }

    /**
     * Shows a dialog that cannot be dismissed by the back key or an outside touch. Its Retry
     * button does nothing beyond closing the dialog, which leaves the form open for another
     * attempt.
     */
    @Override
    public void userDeviceInvalid(String invalidValues) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(ResourceUtility.getString("Error","Error"));
        alertDialog.setMessage(ResourceUtility.getString("compCodeEmpIdDontMatchTxt","Company code and Employee ID do not match"));
        alertDialog.setButton(ResourceUtility.getString("retryTxt","Retry"),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends an asynchronous POST to the logout endpoint under Config.WOVO_API with the shared
     * headers and retry policy. No form parameters are supplied, so the request carries no body
     * fields. Config.TOKEN is cleared only when a response arrives; an error is only logged and
     * the token stays in place.
     */
    private void signout() {
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(
                WovoApplication.getInstance().getContext()).getRequestQueue();
        String url = Config.WOVO_API
                + "api/Account/Logout";
        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        response.toString();
                        Config.TOKEN = "";
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(LOG_TAG, url + " : error : url");
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = NetworkUtils.getHeaders();
                return params;
            }
        };
        postRequest.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(postRequest);
    }

    /**
     * Routes the three buttons registered in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Proceeding needs the company from onSuccess; before it arrives, a tap does nothing.
            case R.id.btnLaunchHome:
                if (model != null) {
                    if (fromNotification) {
                        launchFromNotification(notificationType);
                    } else {
                        launchHomeActivity();
                    }
                }
                break;
            case R.id.submitBtn:
                // Both fields are trimmed, so whitespace-only input counts as blank, and each
                // blank field gets its own error. The presenter is called only when both fields
                // are filled and a user model exists, with the user's name as the third argument.
                if (compCodeEdit.getText().toString().trim().isEmpty() || empIdEdit.getText().toString().trim().isEmpty()) {
                    if (compCodeEdit.getText().toString().trim().isEmpty()) {
                        input_layout_compCode.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    }
                    if (empIdEdit.getText().toString().trim().isEmpty()) {
                        input_layout_employeeid.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    }
                } else {

                    if(this.userModel!=null)
                        presenter.validateEmpIdCompCode(compCodeEdit.getText().toString().trim(), empIdEdit.getText().toString().trim(), userModel.getUserName());
                }
                break;

            // Both login flags are cleared before the logout request is queued, so local state is
            // reset whatever the request's outcome. The login screen is then opened and this one
            // finished.
            case R.id.logOutBtn:
                SharedPreferences mPrefs = WovoApplication.getInstance().getContext()
                        .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                mPrefs.edit().putBoolean("is_currently_logged", false).apply();
                mPrefs.edit().putBoolean("logged", false).apply();
                signout();
                Intent i = new Intent(this, NewLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                WelcomeActivity.this.finish();
                break;
        }
    }


    public void base64image() {
    }


    /**
     * Maps the notification type, matched ignoring case, to a target activity and copies the
     * extras it needs into fields. For example, "CalendarEvent" picks CalendarActivity and reads
     * companyPostId, day, month and year, each defaulting to 0. A type matching no branch leaves
     * activity null, and launchDeepLinkedFromNotification then starts nothing for it.
     */
    private void launchFromNotification(String notificationType){


        Class activity=null;
        try {

            if (notificationType.equalsIgnoreCase("connect")) {
                activity = MessageActivity.class;
                caseID=getIntent().getIntExtra("caseID",0);
            }else if (notificationType.equalsIgnoreCase("areyousafe")) {
                // "areyousafe" and "broadcast" both open HomeActivity; the "type" extra added
                // later tells them apart.
                activity = HomeActivity.class;
            }else if (notificationType.equalsIgnoreCase("newsletter")) {
                activity = NewsLetterInfoActivity.class;
                companyPostId=getIntent().getIntExtra("companyPostId",0);
            }else if (notificationType.equalsIgnoreCase("survey")) {
                activity = SurveyMain.class;
                companyPostId=getIntent().getIntExtra("companyPostId",0);
            }else if (notificationType.equalsIgnoreCase("broadcast")) {
                activity = HomeActivity.class;
                companyPostId=getIntent().getIntExtra("companyPostId",0);
            }else if (notificationType.equalsIgnoreCase("CalendarEvent")) {
                activity = CalendarActivity.class;
                companyPostId=getIntent().getIntExtra("companyPostId",0);
                day = getIntent().getIntExtra("day", 0);
                month = getIntent().getIntExtra("month", 0);
                year = getIntent().getIntExtra("year", 0);
            }else if (notificationType.equalsIgnoreCase("Payslip")) {
                activity = PayslipInfoActivity.class;
                companyPostId=getIntent().getIntExtra("companyPostId",0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        launchDeepLinkedFromNotification(activity);


    }

    /**
     * Persists session data the same way as launchHomeActivity, then starts the given activity
     * with the company and type-specific extras, and finishes this screen, including for an
     * unmatched type where nothing is started.
     */
    private void launchDeepLinkedFromNotification(Class<? extends Activity> activity) {
        // Clearing the logo here, before storeCompanyModelObject, means neither the parcelled
        // extra nor the UserData.data file carries the logo string.
        if (null != model) {
            model.setLogoInBase64("");
        }

        // When the persistent "logged" flag is set, the company is serialised to UserData.data and
        // employeeID is saved too. Otherwise the same keys minus employeeID are saved and the file
        // is overwritten with a null object. Each put uses its own editor and apply, so the keys
        // are written one at a time.
        if (getApplicationContext()
                .getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                .getBoolean("logged", false)) {
            storeCompanyModelObject();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                    .edit().putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("userID", this.userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("employeeID", this.userModel.getEmployeeID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                    .edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("appVersion", "").apply();

        } else {
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("userID", userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                    .edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("appVersion", "").apply();
            deleteCompanyModelObject();

        }
        // Sets the static company code and user id in Config from userModel before the target
        // activity starts.
        setCompanyCode();

        // Each branch builds its own intent. "connect" adds caseID; newsletter, survey, broadcast,
        // CalendarEvent and Payslip add companyPostId. All but newsletter among those also add
        // notification=true, and CalendarEvent adds day, month and year.
        if (notificationType.equalsIgnoreCase("connect")) {
            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("caseID",caseID)
                    .putExtra("CompanyModel", (Parcelable) model);
            startActivity(i);

        }else if (notificationType.equalsIgnoreCase("areyousafe")){

            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("CompanyModel", (Parcelable) model).putExtra("type", notificationType);
            startActivity(i);

        }else if (notificationType.equalsIgnoreCase("newsletter")){

            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("CompanyModel", (Parcelable) model).putExtra("type", notificationType).putExtra("companyPostId",companyPostId);
            startActivity(i);

        }else if (notificationType.equalsIgnoreCase("survey")){

            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("CompanyModel", (Parcelable) model).putExtra("type", notificationType)
                    .putExtra("companyPostId",companyPostId).putExtra("notification",true);
            startActivity(i);

        }else if (notificationType.equalsIgnoreCase("broadcast")){

            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("CompanyModel", (Parcelable) model).putExtra("type", notificationType).putExtra("companyPostId",companyPostId).putExtra("notification",true);
            startActivity(i);
        }else if (notificationType.equalsIgnoreCase("CalendarEvent")){

            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("CompanyModel", (Parcelable) model)
                    .putExtra("type", notificationType).putExtra("companyPostId", companyPostId).putExtra("notification", true)
                    .putExtra("day", day)
                    .putExtra("month", month)
                    .putExtra("year", year);
            startActivity(i);

        }else if (notificationType.equalsIgnoreCase("Payslip")){

            Intent i = new Intent(this, activity).putExtra("startedFrom",
                    WelcomeActivity.class.toString()).putExtra("CompanyModel",
                   (Parcelable) model).putExtra("type", notificationType).putExtra("companyPostId", companyPostId).putExtra("notification", true);
            startActivity(i);

        }

        finish();

    }

    /**
     * Uses the same persistence split as launchDeepLinkedFromNotification. It then opens
     * HomeActivity with the company model and the clear-top and clear-task flags, and finishes
     * this screen.
     */
    private void launchHomeActivity() {
        if (getApplicationContext()
                .getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                .getBoolean("logged", false)) {
            storeCompanyModelObject();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                    .edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                    .edit().putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("userID", this.userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("employeeID", this.userModel.getEmployeeID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("appVersion", "").apply();

        } else {
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                    .edit().putString("companyID", model.getId()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("token", Config.TOKEN).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("userID", this.userModel.getUserID()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("companyCode", userModel.getCompanyCode()).apply();
            getApplicationContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit()
                    .putString("appVersion", "").apply();
            deleteCompanyModelObject();
        }
        setCompanyCode();

        Intent i = new Intent(this, HomeActivity.class);
        // The logo is cleared after storeCompanyModelObject, so on the logged branch UserData.data
        // still holds the logo while the intent extra does not.
        model.setLogoInBase64("");
        i.putExtra("CompanyModel", (Parcelable) model);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        WelcomeActivity.this.finish();
    }

    /**
     * Copies the user's company code and user id into static Config fields; userModel must be
     * non-null.
     */
    private void setCompanyCode() {
        Config.COMPANY_CODE = this.userModel.getCompanyCode();
        Config.USER_ID=userModel.getUserID();
    }

    /**
     * Writes a serialised null over UserData.data, so the file still exists but reading it back
     * yields null rather than a saved company.
     */
    private void deleteCompanyModelObject() {
        try {
            FileOutputStream mFileOutput = getApplicationContext()
                    .openFileOutput("UserData.data", Context.MODE_PRIVATE);
            ObjectOutputStream mObjOutputStream = new ObjectOutputStream(
                    mFileOutput);
            mObjOutputStream.writeObject(null);
            mObjOutputStream.close();
            mFileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the current company into the private file UserData.data, replacing earlier
     * contents. If the model cannot be serialised, the exception is logged, not thrown.
     */
    public void storeCompanyModelObject() {
        appUser = model;

        try {
            FileOutputStream mFileOutput = getApplicationContext()
                    .openFileOutput("UserData.data", Context.MODE_PRIVATE);
            ObjectOutputStream mObjOutputStream = new ObjectOutputStream(
                    mFileOutput);
            mObjOutputStream.writeObject(appUser);
            mObjOutputStream.close();
            mFileOutput.close();
        } catch (Exception e) {
            Log.e("MainActivity",
                    "Error: Failed to save User into internal storage - \n"
                            + e.toString());
        }
    }

    /**
     * Hands the db field to the presenter to close when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.closeDB(db);
    }

    @Override
    public void onSessionTimeOut(String message) {

    }
}
