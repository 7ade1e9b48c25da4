/*
 * Drives a self-registration form that collects first name, date of birth, gender, postal code, a
 * phone number with country code, and one dropdown per company-defined custom field, then sends
 * them as one JSON object to CreateContactPresenterImpl. onCreate reads the intent extras, binds
 * views, sets labels and listeners, and creates the presenter, passing this activity as its view.
 * Gender choices and custom fields arrive through onContactDataSuccess, which builds the spinners
 * and sizes customFieldObject. The spinners' listeners fill genderID and customFieldObject, and
 * createContact reads them. Later view callbacks show a duplicate-match dialog, open OTPActivity,
 * or show a success alert that returns to login.
 */
package com.alvonia.wovo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.DuplicateContactAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.CompanyCustomFieldsModel;
import com.alvonia.wovo.model.CustomFieldOptionsServiceModel;
import com.alvonia.wovo.model.ParticipantMatchedServiceModel;
import com.alvonia.wovo.presenter.CreateContactPresenterImpl;
import com.alvonia.wovo.presenter.ICreateContactPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ICreateContactView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         This class handles operations for Creating a Contact
 *
 */
public class CreateContactActivity extends MainActivity implements View.OnClickListener, ICreateContactView  {
    /**
     * Application context from WovoApplication; populateGender reads the stored language
     * preference through it.
     */
    private Context context;
    private List<CompanyCustomFieldsModel> customFieldsModelList;
    /**
     * One slot per custom field, at the same index as customFieldsModelList; a slot stays null
     * until that field's spinner reports a selection, and createContact copies the slots in index
     * order.
     */
    private JSONObject[] customFieldObject;
    /**
     * Maps gender id strings to display names; the values fill the gender spinner and
     * getKeyFromValue maps a chosen name back to its id.
     */
    private HashMap<String, String> genderTypes;
    private String companyCode;
    private CustomProgress progressBar;
    /**
     * Set by showAlert for the known success responses; the alert button navigates to login only
     * when this is true.
     */
    private boolean backToLogin;
    /**
     * Both credentials come from the launching intent and are sent unchanged in the create-contact
     * JSON.
     */
    private String userName;
    private String password;
    /**
     * Holds the id parsed from the selected gender's key; createContact sends it as genderId.
     */
    private int genderID;


    private TextView createContactHeader;
    private TextView firstNameTV;
    private TextView DOBTV;
    private TextView genderTV;
    private TextView postalCodeTV;
    private TextView phoneNumberTV;

    private EditText firstNameEdit;
    private EditText dobEdit;
    private TextView genderTextView;
    private Spinner gender;
    /**
     * Never null after getCompanyCodefromIntent, because a missing extra becomes an empty string,
     * so createContact can call equalsIgnoreCase on it directly.
     */
    private String employeeId;

    /**
     * Container that each custom-field row is appended to by addDynamicUI.
     */
    private LinearLayout selfRegLinearLay;

    private EditText postalCode;
    private EditText phoneNo;
    private Button submitBtn;
    TextInputLayout textInputFirstName, textInputDOB,
            textInputPostal, textInputPhone;
    /**
     * The picked date always formatted as dd/MM/yyyy, whatever display format the date field uses.
     */
    private String selectedDateWhen;
    /**
     * Assigned inside CustomDialogClass.onCreate, not here, so enableMatchToBtn works only after
     * the duplicate dialog has been shown.
     */
    public Button merge,cancel;
    CountryCodePicker countryCodePicker;

    /**
     * The date of birth in dd/MM/yyyy sent as dateOfBirth; stays null until a date is picked,
     * which the blank-DOB check enforces before submission.
     */
    String dateFormatForAPI;
    CreateContactPresenterImpl createContactPresenter;
    /**
     * The order matters: extras must be read before populateGender uses companyCode, and views
     * must be bound before initText, initListeners and the presenter's callbacks touch them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_create_contact);
        getCompanyCodefromIntent();
        context = WovoApplication.getInstance().getContext();
        initViews();
        initText();
        initListeners();
        populateGender();
        // The font replacement runs last, so it also reaches the labels that initText has just
        // set.
        SharedPreferences pref = WovoApplication.getInstance().getContext()
                .getSharedPreferences("keepLogged", MODE_PRIVATE);
        String current_lang = pref.getString("current_language", "en-US");
        // contains rather than equals, so any stored language code that includes "my" gets the
        // replacement fonts.
        if(current_lang.contains("my")) {
            WovoApplication.fontChanger
                    .replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    private void initText() {
        // The picker language is set before the other labels, from the same stored language code
        // used across this class.
        setCountryCodePickerLanguage();
        createContactHeader.setText(
                ResourceUtility.getString("createContactHeader","Please fill the below form to complete registration"));
        genderTextView.setText(ResourceUtility.getString("Gender","Gender"));
        submitBtn.setText(ResourceUtility.getString("submit","SUBMIT"));
        firstNameTV.setText(ResourceUtility.getString("FirstName", "First Name"));
        DOBTV.setText(ResourceUtility.getString("DateOfBirth","Date Of Birth"));
        postalCodeTV.setText(ResourceUtility.getString("PostalCode","Postal Code"));
        phoneNumberTV.setText(ResourceUtility.getString("phoneCallNumber","Phone Number"));
    }

    private void setCountryCodePickerLanguage() {
        SharedPreferences pref = WovoApplication.getInstance().getContext()
                .getSharedPreferences("keepLogged", MODE_PRIVATE);
        String current_lang = pref.getString("current_language", "en-US");
        CountryCodePicker.Language ccpLang;
        // Maps the stored code to a picker language; for example "pt-BR" gives PORTUGUESE, and
        // both English variants give ENGLISH.
        switch (current_lang) {
            case "en-US":
                ccpLang = CountryCodePicker.Language.ENGLISH;
                break;
            case "en-GB":
                ccpLang = CountryCodePicker.Language.ENGLISH;
                break;
            case "fr-FR":
                ccpLang = CountryCodePicker.Language.FRENCH;
                break;
            case "tr":
                ccpLang = CountryCodePicker.Language.TURKISH;
                break;
            case "es-CL":
                ccpLang = CountryCodePicker.Language.SPANISH;
                break;
            case "id":
                ccpLang = CountryCodePicker.Language.INDONESIA;
                break;
            case "hi-IN":
                ccpLang = CountryCodePicker.Language.HINDI;
                break;
            case "zh-CN":
                ccpLang = CountryCodePicker.Language.CHINESE_SIMPLIFIED;
                break;
            case "pt-BR":
                ccpLang = CountryCodePicker.Language.PORTUGUESE;
                break;
            case "ar":
                ccpLang = CountryCodePicker.Language.ARABIC;
                break;
            // Any code not listed, such as "de-DE", falls back to English.
            default:
                ccpLang = CountryCodePicker.Language.ENGLISH;
        }
        countryCodePicker.changeDefaultLanguage(ccpLang);
    }

    private void getCompanyCodefromIntent() {
        try {
            // Each of these three stays null if its extra is missing; the values are only stored
            // here and sent later.
            companyCode = getIntent().getStringExtra("companyCode");
            password = getIntent().getStringExtra("password");
            userName = getIntent().getStringExtra("userName");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hasExtra check lets createContact tell "no employee id" apart by the empty string
        // and leave out both employee keys.
        if (getIntent().hasExtra("employeeId")) {
            employeeId = getIntent().getStringExtra("employeeId");
        } else {
            // if it is not passed in intent, set default
            employeeId = "";
        }

    }

    private void populateGender() {
        // The presenter is created here, after companyCode is known, and every later presenter
        // call in this class uses this instance.
        createContactPresenter = new CreateContactPresenterImpl(this,companyCode);
        // Requests gender data in the stored language, defaulting to "en-US"; the activity is the
        // view the presenter was given, and onContactDataSuccess is where that data is received.
        createContactPresenter.populateGenderSpinner(context.getSharedPreferences("keepLogged",MODE_PRIVATE).getString("current_language","en-US"));
    }

    private void initViews() {
        createContactHeader=findViewById(R.id.createContactHeader);
        // Made non-cancelable so the user cannot dismiss the progress dialog while a request is
        // running.
        progressBar=new CustomProgress();
        progressBar.setCancelable(false);
        firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
        dobEdit = (EditText) findViewById(R.id.DOB);
        // With focus and the key listener removed, the date field cannot be typed into; its text
        // only changes through showPickedDate.
        dobEdit.setFocusable(false);
        dobEdit.setKeyListener(null);
        genderTextView = (TextView) findViewById(R.id.textViewGender);
        gender = (Spinner) findViewById(R.id.genderSpinner);
        selfRegLinearLay = (LinearLayout) findViewById(R.id.selfRegLinearLay);
        countryCodePicker=findViewById(R.id.countryCode);
        phoneNo = (EditText) findViewById(R.id.phoneNo);
        postalCode = (EditText) findViewById(R.id.postalCode);
        submitBtn = findViewById(R.id.contactCreationSubmitBtn);

        firstNameTV= findViewById(R.id.textViewFirstName);
        DOBTV = findViewById(R.id.textViewDOB);
        genderTV = findViewById(R.id.textViewGender);
        postalCodeTV = findViewById(R.id.textViewPostal);
        phoneNumberTV = findViewById(R.id.textViewPhone);


        textInputFirstName = findViewById(R.id.textInputLayoutFirstName);
        textInputDOB = findViewById(R.id.textInputLayoutDOB);
        textInputPostal = findViewById(R.id.textInputLayoutPostal);
        textInputPhone = findViewById(R.id.textInputLayoutPhone);
    }

    private void initListeners() {
        setDatePicker();
        submitBtn.setOnClickListener(this);
        // Applies the character filter defined at the end of the class to the first-name field
        // only.
        firstNameEdit.setFilters(new InputFilter[] { filter });
    }

    /**
     * 
     * This method is used to set up DatePicker in View.
     * 
     */
    private void setDatePicker() {
        final SharedPreferences pref = WovoApplication.getInstance()
                .getContext().getSharedPreferences("keepLogged",
                        Activity.MODE_PRIVATE);

        // Turns the stored code into a Locale: "en-US" splits into language "en" and country "US",
        // while "tr" has no dash and becomes a language-only locale.
        String languageLocale = pref.getString("current_language", "en-US");
        Locale loc = null;
        try {
            if (languageLocale.contains("-")) {
                String[] parts = languageLocale.split("-");
                loc = new Locale(parts[0], parts[1]);
            } else {
                loc = new Locale(languageLocale);
            }

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            // Applies the locale to the resources' configuration so the date picker dialog built
            // later uses that language; API N and newer take a different call path from older
            // releases.
            conf.setLocale(loc);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getApplicationContext().createConfigurationContext(conf);
            } else {
                res.updateConfiguration(conf, dm);
            }

            // Also pushes the same configuration into the application context's resources.
            getApplicationContext().getResources().updateConfiguration(conf,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One calendar is shared by the listener and every dialog opened from the date field, so
        // after a first pick the dialog reopens on that date; before any pick it opens on today.
        final Calendar myCalendar = Calendar.getInstance(loc);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", loc);
        // This changes the process-wide default locale, which also affects formatters created
        // later without a locale, such as the fallback in showPickedDate.
        Locale.setDefault(loc);
        final Locale finalLoc = loc;
        // Writes the chosen day into the shared calendar before formatting it, so showPickedDate
        // and the next dialog both see the new value.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()

        {

            @Override public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                showPickedDate(myCalendar, finalLoc);
            }
        };
        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // A new dialog is built on each tap, seeded from the shared calendar.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        CreateContactActivity.this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Dates after the current moment cannot be chosen, so a date of birth can never be
                // in the future.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                // Using the dialog itself as the positive listener keeps DatePickerDialog's own
                // handling, which delivers the date to onDateSet; the labels come from
                // ResourceUtility.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        ResourceUtility.getString("ok", "ok"), datePickerDialog);
                // With a null listener the negative button only closes the dialog and leaves the
                // calendar unchanged.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        ResourceUtility.getString("cancel", "cancel"),
                        (DialogInterface.OnClickListener) null);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Get picked value a calender
     * 
     * @param calender calender instance
     * @param loc Locale to be selected as per language selection of user.
     */

    private void showPickedDate(Calendar calender, Locale loc) {

        // Picking 5 March 1990 gives "05/03/1990" here, independent of the display format below.
        selectedDateWhen = new SimpleDateFormat("dd/MM/yyyy", new Locale("en-US")).format(calender.getTime());
        SimpleDateFormat sdf;
        try {
            SharedPreferences pref = WovoApplication.getInstance()
                    .getSharedPreferences("keepLogged", Activity.MODE_PRIVATE);
            // The display format comes from preferences and defaults to dd/MM/yyyy.
            String dateFormatAPI = pref.getString("languageSpecificDateFormat",
                    "dd/MM/yyyy");

            // Formatting with the user's locale means month names or digits follow the chosen
            // language when the stored pattern contains them.
            sdf = new SimpleDateFormat(dateFormatAPI, loc);

        } catch (Exception e) {
            // If building the stored pattern throws, the field falls back to dd/MM/yyyy in the
            // current default locale.
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            e.printStackTrace();
        }
        // Only the visible text uses the locale-specific format; the value sent to the server is
        // the one built on the next line.
        dobEdit.setText(sdf.format(calender.getTime()));
        // Same value as selectedDateWhen, kept separately as the one createContact sends.
        dateFormatForAPI = new SimpleDateFormat("dd/MM/yyyy", new Locale("en-US")).format(calender.getTime());
    }

    /**
     * Returns null if no date has been picked yet.
     */
    private String getPickedDateinEnglish() {
        return selectedDateWhen;
    }



    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.DOB:
            setDatePicker();
            break;
        case R.id.contactCreationSubmitBtn:
            boolean isFirstNameValid = true;
            boolean isDOBValid = true;
            boolean isPhoneValid = true;


            // All errors are cleared first, so a field the user has fixed loses its old error, and
            // each check below can add one independently. Postal code is not checked and is sent
            // trimmed, so it may be empty.
            textInputFirstName.setError(null);
            textInputDOB.setError(null);
            textInputPostal.setError(null);
            textInputPhone.setError(null);

            // Validate First Name.
            if (firstNameEdit.getText().toString().isEmpty() || firstNameEdit.getText().toString()
                    .equals("")) {
                isFirstNameValid = false;
                textInputFirstName.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
            }

            // Validate DOB
            if (dobEdit.getText().toString().isEmpty() || dobEdit.getText().toString()
                    .equals("")) {
                isDOBValid = false;
                textInputDOB.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
            }


            // Validate Phone Number.
            if (phoneNo.getText().toString().isEmpty() || phoneNo
                    .getText().toString().equals("")) {
                isPhoneValid = false;
                textInputPhone.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
            }

            // Create Contact If all the data is valid.
            if (isFirstNameValid && isDOBValid && isPhoneValid) {
                // Create Contact Flow.
                createContact();
            }
            // When any required field is blank, only the error hints change and nothing is sent.
            break;
        default:

            break;
        }
    }

    /**
     * This method is used for creating contact.
     */
    private void createContact() {

        // Copies the custom field slots in index order; createContact reads customFieldObject
        // directly, so it depends on populateScreen having sized that array first.
        JSONArray customFieldsArray = new JSONArray();
        for (int i = 0; i < customFieldObject.length; i++) {
            customFieldsArray.put(customFieldObject[i]);
        }

        // Create Contact JSON and pass it to the presenter.
        JSONObject createContactJSONObject = new JSONObject();

        try {
            createContactJSONObject.put("companyCode", companyCode);
            // The API date built in showPickedDate, not the text shown in the field.
            createContactJSONObject.put("dateOfBirth", dateFormatForAPI);
            createContactJSONObject.put("firstName",
                    firstNameEdit.getText().toString().trim());
            // genderId is added only when genderID is not -1.
            if (genderID != -1) {
                createContactJSONObject.put("genderId", genderID);
            }
            // With country code 91 and number 9876543210 this gives "+919876543210"; the next key
            // gets "919876543210" with no plus sign. The number is used as typed, without
            // trimming.
            createContactJSONObject.put("phoneNumber", countryCodePicker.getSelectedCountryCodeWithPlus()+phoneNo.getText().toString());
            createContactJSONObject.put("cleanPhoneNumber", countryCodePicker.getSelectedCountryCode()+phoneNo.getText().toString());
            createContactJSONObject.put("userName", userName);
            // Both employee keys carry the same value and are added only when an id was passed in
            // the intent.
            if (!employeeId.equalsIgnoreCase("")) {
                createContactJSONObject.put("employeeId", employeeId);
                createContactJSONObject.put("companyEmployeeIDNum", employeeId);
            }
            // The device token is copied from the intent only when it is present.
            if (getIntent().hasExtra("deviceToken")) {
                createContactJSONObject.put("deviceToken", getIntent().getStringExtra("deviceToken"));
            }
            createContactJSONObject.put("postalCode", postalCode.getText().toString().trim());
            createContactJSONObject.put("customFieldData", customFieldsArray);
            createContactJSONObject.put("password", password);
            // Passes the finished object on; the result comes back through the view methods below.
            createContactPresenter.createContact(createContactJSONObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * VISIBLE shows the progress dialog and INVISIBLE dismisses it; any other value, such as GONE,
     * does nothing. Exceptions from show or dismiss are caught and printed.
     */
    @Override public void onSetProgressbarVisibility(int progressbarVisibility) {
        try {
            if (progressBar != null) {
                if (progressbarVisibility == View.VISIBLE) {
                    progressBar.show(getSupportFragmentManager(), "PROGRESSWOVO");
                } else if (progressbarVisibility == View.INVISIBLE) {
                    progressBar.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores both results, then populateScreen builds the gender spinner and the custom field rows
     * from them.
     */
    @Override public void onContactDataSuccess(List<CompanyCustomFieldsModel> companyCustomFieldsModels, HashMap<String, String> genderMap) {
        customFieldsModelList = companyCustomFieldsModels;
        genderTypes = genderMap;
        populateScreen();
    }

    @Override
    public void showDuplicateContactScreen(JSONArray participantArray) {
        JSONObject jsonobject;
        ParticipantMatchedServiceModel participantsMatchedServiceModel;
        List<ParticipantMatchedServiceModel> participantMatchedList = new ArrayList<>();
        // A row missing any of the three keys throws JSONException, which is caught for that row
        // alone, so it is skipped and the rest are still listed.
        for (int i=0; i<participantArray.length();i++) {
            try {
                jsonobject = participantArray.getJSONObject(i);
                participantsMatchedServiceModel = new ParticipantMatchedServiceModel();
                participantsMatchedServiceModel.setFirstName(jsonobject.getString("firstName"));
                participantsMatchedServiceModel.setPrimaryPhone(jsonobject.getString("primaryPhone"));
                participantsMatchedServiceModel.setIdentifier(jsonobject.getString("identifier"));
                participantMatchedList.add(participantsMatchedServiceModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The dialog cannot be dismissed by back or an outside tap, so the user must use its merge
        // or cancel button.
        CustomDialogClass cdc = new CustomDialogClass(participantMatchedList,CreateContactActivity.this,createContactPresenter);
        cdc.setCancelable(false);
        cdc.setCanceledOnTouchOutside(false);
        cdc.show();
        // Runs after show, which calls the dialog's onCreate and assigns merge, so the match
        // button starts disabled until enableMatchToBtn(true) is called.
        enableMatchToBtn(false);
    }

    @Override
    public void recordInsertSuccess(String insertMessage) {
        // Inserts and updates both end up in showAlert, which chooses the message from the
        // response text.
        showAlert(insertMessage);
    }

    @Override
    public void recordUpdateSuccess(String updateMessage) {
        showAlert(updateMessage);
    }

    @Override
    public void onError(String errorMessage) {

    }

    /**
     * The OTP type argument is not used; only the user id is forwarded to OTPActivity.
     */
    @Override public void onOtpValidate(String optType, String userID) {
        launchOTPActivity(userID);
    }

    @Override
    public void enableMatchToBtn(boolean isEnabled) {
        // merge is the button created by CustomDialogClass, so this call acts on the duplicate
        // dialog's match button.
        merge.setEnabled(isEnabled);
    }

    @Override
    public void onPhoneAlreadyInUse(String phoneAlreadyExistsTxt) {
        // Shows the given text in a plain dialog and leaves the form filled in so the number can
        // be changed.
        new DialogUtility().onNormalDialog(this,phoneAlreadyExistsTxt);
    }

    private void launchOTPActivity(String userID) {
        Intent otpValidationIntent = new Intent(this, OTPActivity.class);
        otpValidationIntent.putExtra("userID", userID);
        otpValidationIntent.putExtra("type",
                OTPActivity.OTP_TYPE.OTP_TYPE_REGISTRATION);
        // CLEAR_TOP together with finish removes this form, so backing out of OTPActivity does not
        // return here.
        otpValidationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(otpValidationIntent);
        finish();
    }
    private void showAlert(String responseMessage) {
        AlertDialog insertOrUpdateAlert = new AlertDialog.Builder(this).create();
        String buttonText = "";
        // The known responses show the same registered message and return to login. Any other
        // response leaves the button text empty and backToLogin unchanged.
        switch(responseMessage) {
            case "RecordInserted":
            case "RegisteredUser":
                insertOrUpdateAlert.setMessage(ResourceUtility.getString("succesfullyRegisteredTxt","Succesfully registered. Please login.."));
                buttonText = ResourceUtility.getString("ok","OK");
                backToLogin = true;
                break;
            case "RecordUpdated":
                insertOrUpdateAlert.setMessage(ResourceUtility.getString("succesfullyRegisteredTxt","Succesfully registered. Please login.."));
                buttonText = ResourceUtility.getString("ok","OK");
                backToLogin = true;
                break;
        }
        insertOrUpdateAlert.setButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without backToLogin the button only closes the alert and the user stays on the
                // form.
                if(backToLogin) {
                    Intent iNotLinkedToParticipant = new Intent(CreateContactActivity.this,NewLoginActivity.class);
                    iNotLinkedToParticipant.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iNotLinkedToParticipant);
                    finish();

                }
            }
        });
        insertOrUpdateAlert.show();
    }

    /**
     * Lists the matched participants in a RecyclerView and offers merge or cancel; it writes the
     * outer activity's merge and cancel fields so the activity can enable the match button.
     */
    class CustomDialogClass extends Dialog implements
            View.OnClickListener {
        public Activity c;
        public Dialog d;
        public RecyclerView participantList;
        private final List<ParticipantMatchedServiceModel> data;
        private LinearLayoutManager mLayoutManager;
        private TextView duplicateContactTextView;
        private final ICreateContactPresenter presenter;
        /**
         * The presenter is the activity's own instance, so a merge here updates the same
         * create-contact flow.
         */
        public CustomDialogClass(List<ParticipantMatchedServiceModel> modeList, Activity a, ICreateContactPresenter presenter) {
            super(a);
            this.c = a;
            this.data =  modeList;
            this.presenter = presenter;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window title must be removed before setContentView, or the request takes no
            // effect.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.duplicate_contact_layout);
            merge = (Button)findViewById(R.id.mergeBtn);
            cancel = (Button)findViewById(R.id.cancelBtn);
            duplicateContactTextView = findViewById(R.id.duplicateContactTextView);
            participantList = (RecyclerView) findViewById(R.id.duplicateContactRecyclerView);
            participantList.setHasFixedSize(true);
            // These layout parameters make each row fill the list's width while sizing its height
            // to content.
            mLayoutManager = new LinearLayoutManager(c) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            participantList.setLayoutManager(mLayoutManager);
            // The adapter also gets the presenter, which lets row interactions in
            // DuplicateContactAdapter reach it.
            DuplicateContactAdapter adapter = new DuplicateContactAdapter(data,c,presenter);
            participantList.setAdapter(adapter);
            merge.setOnClickListener(this);
            cancel.setOnClickListener(this);
            setText();
        }

        private void setText() {
            duplicateContactTextView.setText(ResourceUtility.getString("MatchSelectedParticipantHeader","For preventing duplicate participants please select a row and click the Match to selected participant button."));
            merge.setText(ResourceUtility.getString("btnMatchSelectedParticipant","Match to selected participant"));
            cancel.setText(ResourceUtility.getString("cancel","Cancel"));

        }

        @Override
        public void onClick(View v) {
            // Merge asks the presenter to update the contact; cancel sends nothing. The dialog
            // closes after either button.
            switch (v.getId()) {
                case R.id.cancelBtn:
                    dismiss();
                    break;
                case R.id.mergeBtn:
                    presenter.updateContact();
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }


    /**
     * The method is used to populate the Company Fields, Gender related details.
     */
    private void populateScreen() {
        // The spinner shows the map's values in its iteration order, and a selection is mapped
        // back to a key by value in onItemSelected.
        final String[] genderName = genderTypes.values()
                .toArray(new String[genderTypes.size()]);
        ArrayAdapter<CharSequence> genderAdapter = new ArrayAdapter<CharSequence>(
                this, android.R.layout.simple_spinner_item, genderName) {
            // When the stored language code contains "my", each row's text uses the bundled font
            // asset; other languages keep the default typeface.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SharedPreferences pref = WovoApplication.getInstance()
                        .getContext().getSharedPreferences("keepLogged",
                                MODE_PRIVATE);
                String current_lang = pref.getString("current_language",
                        "en-US");
                if (current_lang.contains("my")) {
                    Typeface myCustomFont = Typeface.createFromAsset(getAssets(),
                            "fonts/Zawgyi-One-20051130.ttf");
                    ((TextView) view).setTypeface(myCustomFont);
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SharedPreferences pref = WovoApplication.getInstance()
                        .getContext().getSharedPreferences("keepLogged",
                                MODE_PRIVATE);
                String current_lang = pref.getString("current_language",
                        "en-US");
                if (current_lang.contains("my")) {
                    Typeface myCustomFont = Typeface.createFromAsset(getAssets(),
                            "fonts/Zawgyi-One-20051130.ttf");
                    ((TextView) view).setTypeface(myCustomFont);
                }
                return view;
            }

        };

        gender.setAdapter(genderAdapter);
        gender.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View selectedView,
                                               int position,
                                               long id) {

                        // Looks up the key whose value equals the chosen name and parses it; with
                        // a map of {"1":"Male","2":"Female"}, choosing "Female" sets genderID to
                        // 2.
                        genderID =
                                Integer.parseInt((String) getKeyFromValue(genderTypes,
                                        gender.getSelectedItem().toString()));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Sized to the number of custom fields, with every slot starting null; addDynamicUI then
        // gives each field its index into this array.
        customFieldObject = new JSONObject[customFieldsModelList.size()];

        if (customFieldsModelList != null) {
            for (int customFieldsModelCount = 0; customFieldsModelCount < customFieldsModelList
                    .size(); customFieldsModelCount++) {
                // Each field gets its own row, in list order, and receives its own index so its
                // spinner writes only its own slot.
                addDynamicUI(
                        customFieldsModelList.get(customFieldsModelCount)
                                .getCustomFieldOptionsServiceModels(),
                        customFieldsModelList.get(customFieldsModelCount).getName(),
                        customFieldsModelCount);

            }
        }

    }

    /**
     * The method is responsible for adding the dynamic UI for Company Custom
     * Fields.
     * 
     * @param customFieldOptionsServiceModels
     *            List of options for particular Company Custom Field.
     * @param fieldName
     *            The field name for the Custom UI to be put.
     * @param index
     *            The index for Company Custom Field Arraylist.
     */
    private void addDynamicUI(final List<CustomFieldOptionsServiceModel> customFieldOptionsServiceModels, final String fieldName, final int index) {

        LayoutInflater li = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The option models themselves are the items, so each row shows the option's toString
        // text, and that same text is sent as the value.
        ArrayAdapter<Object> dynamicFieldAdapter = new ArrayAdapter<Object>(
                this, android.R.layout.simple_spinner_item, customFieldOptionsServiceModels.toArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SharedPreferences pref = WovoApplication.getInstance()
                        .getContext().getSharedPreferences("keepLogged",
                                MODE_PRIVATE);
                String current_lang = pref.getString("current_language",
                        "en-US");
                if (current_lang.contains("my")) {
                    Typeface myCustomFont = Typeface.createFromAsset(getAssets(),
                            "fonts/Zawgyi-One-20051130.ttf");
                    ((TextView) view).setTypeface(myCustomFont);
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SharedPreferences pref = WovoApplication.getInstance()
                        .getContext().getSharedPreferences("keepLogged",
                                MODE_PRIVATE);
                String current_lang = pref.getString("current_language",
                        "en-US");
                if (current_lang.contains("my")) {
                    Typeface myCustomFont = Typeface.createFromAsset(getAssets(),
                            "fonts/Zawgyi-One-20051130.ttf");
                    ((TextView) view).setTypeface(myCustomFont);
                }
                return view;
            }

        };

        // Inflates a header-and-spinner row for one field and appends it to the form under the
        // fixed fields.
        View view = View.inflate(this, R.layout.custom_field_company, null);
        final TextView headerText = view.findViewById(R.id.customFieldHeader);
        final Spinner spinner = view.findViewById(R.id.customFieldSpinner);
        spinner.setAdapter(dynamicFieldAdapter);
        headerText.setText(fieldName);
        selfRegLinearLay.addView(view);

        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View selectedView,
                                               int position,
                                               long id) {
                        Log.d("----itemselected ",String.valueOf(position));
                        try {
                            // The slot is created on the first selection and overwritten on later
                            // ones, so it always holds the latest choice with the field's name.
                            if (customFieldObject[index] == null) {
                                customFieldObject[index] = new JSONObject();
                            }
                            customFieldObject[index].put("fieldName",
                                    fieldName);
                            customFieldObject[index].put("value",
                                    spinner.getSelectedItem().toString());

                        } catch (Exception e) {
                            Log.d("----itemselected exep",e.toString());

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


    }

    /**
     * This method is responsible for getting particular
     * CustomfieldoptionsServiceModel.
     *
     * @param selectedItemStr
     *            Selected Spinner Item.
     * @param customFieldOptionsServiceModels
     *            List of options for particular Company Custom Field.
     * @return Id for the particular Company Custom Field Option object.
     */
    private int getKey(String selectedItemStr, List<CustomFieldOptionsServiceModel> customFieldOptionsServiceModels) {
        String name;
        for (int i = 0; i < customFieldOptionsServiceModels.size(); i++) {
            name = customFieldOptionsServiceModels.get(i).getName();

            if (selectedItemStr == name) {
                return customFieldOptionsServiceModels.get(i).getId();
            }
        }
        return 0;
    }

    /**
     * The method is responsible for getting the Gender ID from Gender Name.
     * 
     * @param map
     *            The Gender Map object.
     * @param gender
     *            Gender Name selected from Spinner item.
     * @return Gender ID for the corresponding gender.
     */
    public static Object getKeyFromValue(Map map, Object gender) {
        // Linear scan of the keys; it returns the first key whose value equals the given name, or
        // null when none does. With duplicate values, which key wins depends on the map's
        // iteration order.
        for (Object obj : map.keySet()) {
            if (map.get(obj).equals(gender)) {
                return obj;
            }
        }
        return null;
    }
    /**
     * Returning "" drops the inserted text and returning null accepts it unchanged. An empty
     * source, as in a deletion, also matches the list and returns "", which leaves the deletion as
     * it was.
     */
    private InputFilter filter = new InputFilter() {
        @Override public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            if(source!=null) {
                // A typed symbol such as "@" or a space is rejected because it appears in this
                // list. A longer insertion is rejected here only if the whole text appears in the
                // list as a run, such as "()"; otherwise its characters are checked one by one
                // below.
                if("~#™,|$£¢€¥°∆¶×÷π√✓•`©®%&*! ?{}<>[]()₹@^+-=:;'\"\\/".contains(""+source)) {
                    return "";
                }
            }
            // Reject surrogates (e.g. emoji), other symbols and combining marks.
            for(int k = start; k < end; k++){
                // An emoji arrives as a surrogate pair, so its first char already rejects the
                // whole insertion.
                if(Character.getType(source.charAt(k)) == Character.SURROGATE) {
                    return "";
                }
                else if(Character.getType(source.charAt(k)) == Character.OTHER_SYMBOL) {
                    return "";
                }
                else if(Character.getType(source.charAt(k)) == Character.NON_SPACING_MARK) {
                    return "";
                }
            }
            // Letters, digits and other characters that pass both checks are kept as typed, for
            // example "José".
            return null;
        }
    };

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it opens RegisterLoginActivity with
        // clearing flags and closes this form.
        Intent otpValidationIntent = new Intent(this, RegisterLoginActivity.class);
        otpValidationIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(otpValidationIntent);
        finish();
    }
}
