/*
 * Shows the signed-in user's profile (name, user name, phone, company code, employee id) and lets
 * them change the phone number, language and time zone. onCreate wires the views and asks
 * EditProfilePresenterImpl for the user record and time zones; the presenter answers through the
 * IEditProfileView callbacks, which fill the fields and spinners and pick the saved defaults. The
 * loaded language, time zone and phone number are kept as baselines, and submit sends an update
 * only when a value differs from them. The "keepLogged" shared preferences supply userID,
 * companyCode and current_language, and a current_language containing "my" switches fonts
 * throughout.
 */
package com.alvonia.wovo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.hbb20.CountryCodePicker;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.EditProfilePresenterImpl;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IEditProfileView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and as the click listener for the submit button and the tooltip
 * icon, so onClick dispatches on the view id.
 */
public class EditProfileActivity extends MainActivity implements IEditProfileView,
                                                                 View.OnClickListener
{
    private TextView infoName;
    private ImageView editProfileTooltipIMg;
    private TextView editprofTV;
    private TextView phoneNumberTextView;
    private EditText phoneNumberEditText;
    private TextView languageTextView;
    private TextView timeZoneTextView;
    private Spinner languageSpinner;
    private Spinner timeZoneSpinner;

    private Button submitProfileBtn;

    private TextView companyCodeTextView;
    private TextView employeeIdTextView;
    private EditText companyCodeEditText;
    private EditText employeeIdeEditText;

    private TextView toolbarTitle;

    private EditProfilePresenterImpl editProfilePresenter;
    FrameLayout frameLayout;
    private CustomProgress progressBar;
    private CountryCodePicker countryCodePicker;

    /**
     * Spinner texts captured by storeInitialValues; ifUpdated compares the current selections
     * against them, ignoring case.
     */
    private String langPrevious;
    private String timeZonePrevious;
    private TextView disclaimerTv;
    /**
     * Full number in the "+code" plus local-digits form that phoneUpdated builds, taken from the
     * loaded user and moved forward after each successful save.
     */
    private String phoneNumberBefore;
    private CompanyModel companyModel;

    private TextView userNameTextView;
    private EditText UsernameEditText;
    private int userID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // The presenter must exist before callGetUserAPI and populateSpinners, which both go
        // through it.
        editProfilePresenter = new EditProfilePresenterImpl(this);

        initToolbar();
        // Views are looked up before initText and initListeners, which dereference them.
        initViews();
        initText();
        initListeners();
        callGetUserAPI();
        populateViews();
        populateSpinners();


        SharedPreferences preferences = WovoApplication.getInstance().getContext().
                getSharedPreferences("keepLogged",
                        Context.MODE_PRIVATE);

        // An unset language defaults to "en-US", so fonts are only replaced when a stored language
        // tag contains "my".
        if (preferences.getString("current_language","en-US").contains("my"))
        {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    private void callGetUserAPI()
    {
        editProfilePresenter.callGetUserAPI();
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        /*setup toolbar*/
        if (actionBarToolbar != null)
        {
            // The built-in title is cleared so only the custom toolbarTitle TextView shows a
            // heading.
            actionBarToolbar.setTitle(null);
        }
        setSupportActionBar(actionBarToolbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) actionBarToolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("myInfoTxt","My Info"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up arrow just finishes this activity, returning to whatever is below it in the back
     * stack.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    private void initViews()
    {
        frameLayout = findViewById(R.id.layoutMain);
        progressBar = new CustomProgress();
        // Not cancellable, so the user can't dismiss the progress dialog while a request is
        // running.
        progressBar.setCancelable(false);

        editProfileTooltipIMg = (ImageView) findViewById(R.id.editProfileTooltip);
        editprofTV = (TextView) findViewById(R.id.editProfileTv);
        infoName = (TextView) findViewById(R.id.infoName);
        phoneNumberTextView = (TextView) findViewById(R.id.phoneNoTextView);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);

        phoneNumberEditText = (EditText) findViewById(R.id.phoneNoEditText);
        languageTextView = (TextView) findViewById(R.id.languageTextView);
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        timeZoneTextView = (TextView) findViewById(R.id.timeZoneTextView);
        timeZoneSpinner = (Spinner) findViewById(R.id.timeZoneSpinner);

        companyCodeTextView = (TextView) findViewById(R.id.companyCodeTextView);
        companyCodeEditText = (EditText) findViewById(R.id.companyCodeEditText);
        employeeIdTextView = (TextView) findViewById(R.id.employeeIDTextView);
        employeeIdeEditText = (EditText) findViewById(R.id.employeeIDEditText);
        UsernameEditText = (EditText) findViewById(R.id.UsernameEditText);

        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        submitProfileBtn = (Button) findViewById(R.id.submitProfileBtn);
    }

    private void initText()
    {

        phoneNumberTextView.setText(ResourceUtility.getString( "phoneCallNumber","Phone Number").toUpperCase());
        languageTextView.setText(ResourceUtility.getString( "languageTxt","Language").toUpperCase());

        timeZoneTextView.setText(ResourceUtility.getString( "TimeZone","TimeZone").toUpperCase());

        companyCodeTextView.setText(ResourceUtility.getString( "companyCodeTxt","Company Code").toUpperCase());

        employeeIdTextView.setText(ResourceUtility.getString( "empIdTxt","Employee id").toUpperCase());
        submitProfileBtn.setText(ResourceUtility.getString( "submit","Submit").toUpperCase());
        editprofTV.setText(ResourceUtility.getString("editProfileTxt","Edit Profile"));
        userNameTextView.setText(ResourceUtility.getString("UserName","User Name"));
    }

    private void initListeners()
    {
        submitProfileBtn.setOnClickListener(this);
        editProfileTooltipIMg.setOnClickListener(this);
    }

    /**
     * Replaces the action bar with a custom layout, titles it and applies the same "my" language
     * font change to that custom view.
     */
    private void initActionBar()
    {
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        TextView actionBarTextView = (TextView) findViewById(R.id.actionBarHeaderTextView);
        actionBarTextView.setText(ResourceUtility.getString("editProfileTxt", "EDIT PROFILE"));
        SharedPreferences prefs = WovoApplication.getInstance().getContext().
                getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        if (prefs.getString("current_language","en-US").contains("my"))
        {
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }
    }

    /**
     * Loads the user row from the local database by the stored userID ("0" when none is stored)
     * and fills company code, employee id and first name. A parse failure or a missing user object
     * is printed and leaves those fields as they were.
     */
    @Override
    public void populateViews()
    {
        String unknown = ResourceUtility.getString("notSetTxt","Not Set");
        DbUtil dbUtil = new DbUtil(getApplicationContext());
        try
        {
            UserModel userModel = dbUtil.getUSerDetails(Integer.parseInt(getApplicationContext()
                    .getSharedPreferences("keepLogged",
                            Context.MODE_PRIVATE).getString("userID", "0")));
            companyCodeEditText.setText(getApplicationContext()
                    .getSharedPreferences("keepLogged",
                            Context.MODE_PRIVATE).getString("companyCode", ""));
            employeeIdeEditText.setText(userModel.getCompanyEmployeeIDNum());
            infoName.setText(userModel.getFirstName());
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Outside the try so the database is closed whether or not loading succeeded.
        dbUtil.closeDB();

    }

    /**
     * All network retry callbacks hand their message to the presenter's connection-failure
     * handling.
     */
    @Override
    public void networkRetrylanguages(String message)
    {
        editProfilePresenter.onConnectFailedError(this,message);
    }

    @Override
    public void networkRetryUpdateProfile(String message)
    {
        editProfilePresenter.onConnectFailedError(this,message);
    }

    /**
     * Forwards the CompanyModel from this activity's extras, or the current field when there are
     * none, to HomeActivity and flags languageChanged. CLEAR_TOP removes any activities above an
     * existing HomeActivity in the task.
     */
    @Override
    public void backToHomeScreen()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            this.companyModel = bundle.getParcelable("CompanyModel");
        }
        Intent mailMenuIntent = new Intent(this, HomeActivity.class).
                putExtra("CompanyModel", (Parcelable) companyModel).
                putExtra("languageChanged",true);
        mailMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mailMenuIntent);
    }

    @Override
    public void networkRetryUpdateLanguage(String message)
    {
        editProfilePresenter.onConnectFailedError(this,message);
    }

    /**
     * Intentionally empty: empty values need no handling on this screen.
     */
    @Override
    public void onEmptyValues()
    {
    }

    /**
     * Splits the stored international number into a country code for the picker and local digits
     * for the text field. With no default region, libphonenumber only parses numbers that start
     * with '+', so other input ends up in the catch.
     */
    @Override
    public void updatePhoneNumber(UserModel userModel)
    {

        phoneNumberBefore = userModel.getPhoneNo();

        this.infoName.setText(userModel.getFirstName());
        this.UsernameEditText.setText(userModel.getUserName());
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
        try
        {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(userModel.getPhoneNo(), "");
            int countryCode = phoneNumber.getCountryCode();
            String phoneNo = userModel.getPhoneNo();
            // Example: "+959123456789" has country code 95, found at index 1, so index becomes 3
            // and the remainder is "9123456789".
            int index = phoneNo.indexOf(String.valueOf(countryCode));
            index = index + String.valueOf(countryCode).length();
            String remainder = phoneNo.substring(index, phoneNo.length());
            this.phoneNumberEditText.setText(remainder);
            countryCodePicker.setCountryForPhoneCode(countryCode);
            // The picker is locked so only the local digits can change; the country stays the one
            // from the stored number.
            countryCodePicker.setEnabled(false);
            countryCodePicker.setClickable(false);
            countryCodePicker.setCcpClickable(false);

        } catch (Exception e)
        {
            System.err.println("NumberParseException was thrown: " + e.toString());
            this.phoneNumberEditText.setText(userModel.getPhoneNo());
            // Fallback baseline uses the picker's current code plus the raw number, matching the
            // form phoneUpdated compares.
            phoneNumberBefore = countryCodePicker.getSelectedCountryCodeWithPlus() + userModel.getPhoneNo();
        }

    }

    /**
     * Only time zones are requested here; the language list arrives through showLanguages.
     */
    private void populateSpinners()
    {
        editProfilePresenter.callTimeZones();
    }

    /**
     * Builds the language list from each entry's languageName in array order, then lets the
     * presenter select the user's saved language before the baselines are recorded.
     */
    @Override
    public void showLanguages(LanguageModel[] responseLanguagesObject)
    {
        Collection languageResponsCollection = new ArrayList();
        for(int i=0;i<responseLanguagesObject.length;i++)
            languageResponsCollection.add(responseLanguagesObject[i].languageName);
        final String[] languages = (String[]) languageResponsCollection.toArray(new String[languageResponsCollection.size()]);




       // Both the closed spinner view and its drop-down rows get the bundled font when the current
       // language contains "my", checked again on every row.
       ArrayAdapter<String> languagesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, languages)
        {
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                TextView v = (TextView) super.getView(position, convertView, parent);

                SharedPreferences preferences = WovoApplication.getInstance().getContext()
                        .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                if (preferences.getString("current_language", "en-US").contains("my"))
                {

                    v.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/Zawgyi-One-20051130.ttf"));
                }
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
            {
                TextView v = (TextView) super.getView(position, convertView, parent);

                SharedPreferences preferences = WovoApplication.getInstance().getContext()
                        .getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                if (preferences.getString("current_language", "en-US").contains("my"))
                {

                    v.setTypeface(Typeface.createFromAsset(getAssets(),
                            "fonts/Zawgyi-One-20051130.ttf"));
                }
                return v;
            }
        };

        languageSpinner.setAdapter(languagesArrayAdapter);
        editProfilePresenter.setDefaultLanguageSelected(Integer.parseInt(getApplicationContext()
                .getSharedPreferences("keepLogged",
                        Context.MODE_PRIVATE).getString("userID", "0")), languagesArrayAdapter);
       // storeInitialValues reads both spinners, so it relies on the time zone spinner already
       // having an adapter and a selection.
       storeInitialValues();
    }

    /**
     * Records the currently shown selections as the baseline for detecting edits on submit.
     */
    private void storeInitialValues()
    {
        langPrevious = languageSpinner.getSelectedItem().toString();
        timeZonePrevious = timeZoneSpinner.getSelectedItem().toString();
    }

    /**
     * Only the map's values (display names) are listed, in the map's iteration order; the keys are
     * not kept.
     */
    @Override
    public void showTimeZones(Map<String, String> timeZonesMap)
    {

        Collection<String> timeZoneNames = timeZonesMap.values();

        final String[] timeZones = timeZoneNames.toArray(new String[timeZoneNames.size()]);
        ArrayAdapter<String> languagesArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, timeZones);
        timeZoneSpinner.setAdapter(languagesArrayAdapter);

        editProfilePresenter.setTimeZoneDefaultSelected(Integer.parseInt(getApplicationContext()
                .getSharedPreferences("keepLogged",
                        Context.MODE_PRIVATE).getString("userID", "0")), languagesArrayAdapter);
    }

    /**
     * VISIBLE shows the progress dialog fragment, INVISIBLE dismisses it; GONE and other values do
     * nothing.
     */
    @Override
    public void setProgressBarVisibility(int visibilityStatus)
    {
        if (progressBar != null)
        {
            if (visibilityStatus == View.VISIBLE)
                progressBar.show(getSupportFragmentManager(), "");
            else if (visibilityStatus == View.INVISIBLE)
                progressBar.dismiss();
        }
    }

    /**
     * Selects the entry whose text equals lang; if selection throws, the second entry (index 1) is
     * selected instead.
     */
    @Override
    public void setLanguageDefaultSelected(String lang, ArrayAdapter<String> languagesArrayAdapter)
    {

        try
        {
            languageSpinner.setSelection(languagesArrayAdapter.getPosition(lang));
        } catch (Exception ex)
        {
            ex.printStackTrace();
            languageSpinner.setSelection(1);
        }
    }

    /**
     * Selects the matching time zone; if selection throws, the error is printed and the current
     * selection stays.
     */
    @Override
    public void setTimeZoneDefaultSelected(String timeZone, ArrayAdapter<String> languagesArrayAdapter)
    {
        try
        {
            timeZoneSpinner.setSelection(languagesArrayAdapter.getPosition(timeZone));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void showUpdateSuccess(String jsonUpdateObject)
    {
        // The presenter stores the server response before the baseline moves, and invalid JSON
        // skips only the baseline step.
        editProfilePresenter.updateDB(jsonUpdateObject);

        try
        {
            JSONObject jsonObject = new JSONObject(jsonUpdateObject);
            UserModel userModel = new UserModel();
            userModel.setUserData(jsonObject);
            // Moves the baseline to the number now shown, in the form phoneUpdated compares, so
            // pressing submit again without edits sends nothing.
            phoneNumberBefore = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumberEditText.getText().toString();

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * An expired session shows the relogin dialog with the server's message.
     */
    @Override
    public void onSessionTimeOut(String errorMsg)
    {
        new DialogUtility().onRelogin(this,errorMsg, ResourceUtility.getString("Error","Error"));
    }

    @Override
    public void networkRetryTimeZone(String message)
    {
        editProfilePresenter.onConnectFailedError(this,message);
    }


    /**
     * The tooltip shows the disclaimer popup and submit sends the profile update.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.editProfileTooltip:
                showPopup(this, editProfileTooltipIMg, 1);
                break;
            case R.id.submitProfileBtn:

                // check whether editable text fields have been updated before firing a request to the server
                if (ifUpdated()) {
                    // The first three arguments are always null. The phone is sent with its
                    // "+code" prefix only when the field is non-empty and differs from the
                    // baseline, otherwise null; language and time zone are always sent as their
                    // current texts.
                    editProfilePresenter.updateProfile(null,
                            null,
                            null,
                                    (!phoneNumberEditText.getText().toString().isEmpty() &&
                                            phoneUpdated()) ?
                                     countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumberEditText.getText().toString()
                                     :null,
                            languageSpinner.getSelectedItem().toString(),
                            timeZoneSpinner.getSelectedItem().toString());
                }
                break;
        }
    }

    /**
     * Builds "+code" plus the field text and reports a change when it differs from
     * phoneNumberBefore, ignoring case. Example: "+95" + "9123456789" against "+959123456789"
     * gives false. Needs phoneNumberBefore to have been set by updatePhoneNumber or
     * showUpdateSuccess.
     */
    private boolean phoneUpdated()
    {
            String phoneNumber = countryCodePicker.getSelectedCountryCodeWithPlus() +
                    phoneNumberEditText.getText().toString();
            boolean phoneUpdated = phoneNumberBefore.equalsIgnoreCase(phoneNumber)? false:true;
            return  phoneUpdated;
    }

    /**
     * Shows the disclaimer in a dialog pinned near the top of the screen. It is not cancellable,
     * so only the OK button closes it.
     */
    private void showPopup(final Activity context, final View v, int isAlertPresent)
    {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

           alertDialog.setMessage(ResourceUtility.getString("editProdileDisclaimerTxt","The below displayed personal information will not be shared with your company.This is only for your information."));
           alertDialog.setCancelable(false);


        alertDialog.setButton(ResourceUtility.getString("ok","ok"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alertDialog.show();
        // Fonts are swapped after show(), when the dialog's content views exist.
        SharedPreferences preferences = WovoApplication.getInstance().getContext().
                getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        if (preferences.getString("current_language", "en-US").contains("my"))
        {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) alertDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        }

        final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        // Existing window attributes are copied first so that only gravity and the vertical offset
        // change.
        wmlp.copyFrom(alertDialog.getWindow().getAttributes());
        wmlp.gravity = Gravity.TOP;
        // Offsets the dialog down by the anchor view's height, so it sits just below the top edge
        // by that amount.
        wmlp.y = v.getHeight();   //y position
        alertDialog.getWindow().setAttributes(wmlp);
    }



    /**
     * Returns false only when the language, the time zone and the phone number all match their
     * baselines.
     */
    private boolean ifUpdated()
    {
        if (languageSpinner.getSelectedItem().toString().equalsIgnoreCase(langPrevious) &&
                timeZoneSpinner.getSelectedItem().toString().equalsIgnoreCase(timeZonePrevious) && (!phoneUpdated()))
        {
            return false;
        }
        // Only the time zone baseline is refreshed here; langPrevious keeps the value captured at
        // load.
        timeZonePrevious = timeZoneSpinner.getSelectedItem().toString();
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Makes this activity the application's current context each time it resumes, since other
        // code reads the context through WovoApplication.getInstance().getContext().
        WovoApplication.getInstance().setContext(this);
    }
}
