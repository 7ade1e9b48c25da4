/*
 * Collects a security question and its answer as the last registration step, then sends them to
 * RegisterPresenterImpl together with the values the previous screen passed in as intent extras.
 * onCreate copies those extras into fields, binds the views, sets texts and listeners, and asks
 * the presenter for the question list. Results come back through the ISecurityQuestionView methods
 * this class implements: the question list or its failure, and later the registration outcome or
 * an error alert. The Next button stays disabled while the answer is empty and while a submission
 * is pending. The spinner's current choice is kept in securityQuestionId until the answer is
 * submitted.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.adapters.SecurityQuestionsAdapter;
import com.alvonia.wovo.customviews.ProgressButton;
import com.alvonia.wovo.model.SecurityQuestionsModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.RegisterPresenterImpl;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ISecurityQuestionView;

import java.util.ArrayList;

public class SecurityQuestionActivity extends MainActivity implements ISecurityQuestionView {

    /**
     * Copies of the intent extras; each stays null when its extra was not passed.
     */
    private String companyId;
    private String companyName;
    private String employeeId;
    private String pin;
    private String avatarId;
    private String avatarUrl;


    private RegisterPresenterImpl registerPresenter;

    private Spinner securityQuestionSpinner;
    private TextView setSecurityQHeader;
    private TextView companyLabelTextView;
    private TextView companyNameTextView;
    private TextView editCompanyTextView;
    private ImageButton avatarImage;
    private TextView employeeIDNameTextView;
    private TextView editemployeeIDTextView;
    private TextView letsSecureAccessTv;
    private TextView choseSecurityQuestionTv;
    private TextView loginPretextTv;
    private EditText inputSecretAnswer;
    private ProgressButton progressButton;
    private View progressButtonView;
    private RequestOptions requestOptions;

    /**
     * Id of the question chosen in the spinner; it is 0 until a selection is reported, and the
     * submit handler sends whatever value it holds at click time.
     */
    private int securityQuestionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_screen);
        // The presenter gets this activity as its view, so its results arrive through the
        // interface methods below.
        registerPresenter = new RegisterPresenterImpl(this);

        // Glide options for the avatar: a placeholder while loading, an error image if loading
        // fails, and disk caching of both the fetched data and the decoded resource.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        // Order matters: views must be bound before initText and initListeners use them, and
        // requestOptions must exist before initText starts the avatar load.
        getIntentsData();
        initViews();
        initText();
        initListeners();
        getListofSecurityQuestions();
    }

    /**
     * Each extra is copied only when present, so a missing key leaves its field null rather than
     * overwriting it.
     */
    private void getIntentsData() {
        if(getIntent().hasExtra("companyId"))
            companyId = getIntent().getStringExtra("companyId");
        if(getIntent().hasExtra("companyName"))
            companyName = getIntent().getStringExtra("companyName");
        if(getIntent().hasExtra("employeeId"))
            employeeId = getIntent().getStringExtra("employeeId");
        if(getIntent().hasExtra("pin"))
            pin = getIntent().getStringExtra("pin");
        if(getIntent().hasExtra("avatarId"))
            avatarId = getIntent().getStringExtra("avatarId");
        if(getIntent().hasExtra("avatarUrl"))
            avatarUrl = getIntent().getStringExtra("avatarUrl");
    }

    private void initViews() {
        securityQuestionSpinner = findViewById(R.id.securityQuestionSpinner);

        setSecurityQHeader = findViewById(R.id.setSecurityQHeader);
        companyLabelTextView = findViewById(R.id.companyLabelTextView);
        companyNameTextView = findViewById(R.id.companyNameTextView);
        editCompanyTextView = findViewById(R.id.editCompanyTextView);
        avatarImage = findViewById(R.id.avatarImage);
        employeeIDNameTextView = findViewById(R.id.employeeIDNameTextView);
        editemployeeIDTextView = findViewById(R.id.editemployeeIDTextView);
        letsSecureAccessTv = findViewById(R.id.letsSecureAccessTv);
        choseSecurityQuestionTv = findViewById(R.id.choseSecurityQuestionTv);
        loginPretextTv = findViewById(R.id.loginPretextTv);
        inputSecretAnswer = findViewById(R.id.inputSecretAnswer);
        progressButtonView = findViewById(R.id.nextButton);
        // ProgressButton wraps the nextButton view and starts disabled, so nothing can be
        // submitted before an answer is typed.
        progressButton = new ProgressButton(this, progressButtonView);
        progressButton.setEnabled(false);
    }

    private void initText(){
        setSecurityQHeader.setText(ResourceUtility.getString("secque", "Security Question"));
        companyLabelTextView.setText(ResourceUtility.getString("companyTxt", "Company"));
        // Reads the extra straight from the intent rather than the field; both hold the same value
        // when the extra was passed.
        companyNameTextView.setText(getIntent().getStringExtra("companyName"));
        editCompanyTextView.setText(ResourceUtility.getString("Edit", "Edit"));
        editemployeeIDTextView.setText(ResourceUtility.getString("Edit", "Edit"));
        employeeIDNameTextView.setText(getIntent().getStringExtra("employeeId"));
        letsSecureAccessTv.setText(ResourceUtility.getString("lsya", "Lets Secure your Access"));
        choseSecurityQuestionTv.setText(ResourceUtility.getString("choseSecurityQuestionTxt", "Choose a security question to answer in case you forgot your pin code"));
        inputSecretAnswer.setHint(ResourceUtility.getString("Answer", "Answer"));
        progressButton.setText(ResourceUtility.getString("createAccountTxt", "Create Account"));

        // Loads the avatar from the avatarUrl extra into the image button, using the placeholder
        // and error drawables set in onCreate.
        Glide.with(this).setDefaultRequestOptions(requestOptions).load(getIntent().getStringExtra("avatarUrl")).into(avatarImage);
        loginPretextTv.setText(ResourceUtility.getString("accexist", "Already have an account on this device?"));
    }

    private void initListeners(){
        editemployeeIDTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to RegisterLoginActivity with the current company and employee (under
                // the key "employeeID") and navigationBackType "editEmployeeId" naming the field
                // to edit; finish() drops this screen so Back does not return to it.
                startActivity(new Intent(SecurityQuestionActivity.this, RegisterLoginActivity.class)
                        .putExtra("companyId", companyId)
                        .putExtra("companyName", companyName)
                        .putExtra("employeeID", employeeId)
                        .putExtra("navigationBackType", "editEmployeeId"));
                finish();
            }
        });

        editCompanyTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Same hand-off as the employee edit, but navigationBackType "editCompany" asks
                // for the company field instead.
                startActivity(new Intent(SecurityQuestionActivity.this, RegisterLoginActivity.class)
                        .putExtra("companyId", companyId)
                        .putExtra("companyName", companyName)
                        .putExtra("employeeID", employeeId)
                        .putExtra("navigationBackType", "editCompany"));
                finish();
            }
        });


        inputSecretAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty answer disables both the wrapper and the raw view and restores the
                // input's border; any character enables them. For example, typing "a" enables
                // Next, and deleting back to "" disables it again.
                if (s.toString().length() == 0) {
                    progressButtonView.setEnabled(false);
                    progressButton.setEnabled(false);
                    progressButtonView.setBackgroundColor(Color.parseColor("#C8B7E0F3"));

                    // The cast requires the input's background to be a GradientDrawable; it resets
                    // the border to a 1-pixel stroke in the default colour.
                    GradientDrawable unwrappedDrawable = (GradientDrawable) inputSecretAnswer.getBackground();
                    unwrappedDrawable.setStroke(1, getResources().getColor(R.color.edittext_new_background_strokecolor));
                } else {
                    progressButtonView.setEnabled(true);
                    progressButton.setEnabled(true);
                    progressButtonView.setBackgroundColor(Color.parseColor("#2196F3"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        progressButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spaces-only answer enables the button through the watcher, but it is stopped
                // here because trimming leaves it empty.
                if (inputSecretAnswer.getText().toString().trim().isEmpty()) {
                    return; // decide what do your want to proceed in case the user didnt set any answer
                }

                // Disables the button and shows the wait text before the request, so repeated taps
                // do not submit twice; onError turns it back on.
                setButtonEnabled(false);
                // avatarId must be a numeric string, because Integer.parseInt throws
                // NumberFormatException for null or non-digits. The answer is sent trimmed, so "
                // Rex " becomes "Rex".
                registerPresenter.setRegistrationData(
                        employeeId,
                        companyId,
                        Integer.parseInt(avatarId),
                        securityQuestionId,
                        inputSecretAnswer.getText().toString().trim(),
                        pin);
            }
        });
    }

    private void getListofSecurityQuestions() {
        registerPresenter.getSecurityQuestions();
    }

    @Override
    public void updateSecurityQuestions(final ArrayList<SecurityQuestionsModel> dropDownDataList) {
        // The answer field is enabled only once the list has arrived; securityQuestionsUpdateError
        // disables it instead.
        inputSecretAnswer.setEnabled(true);
        SecurityQuestionsAdapter dataAdapter = new SecurityQuestionsAdapter(this, R.layout.item_security_questions, dropDownDataList);

        securityQuestionSpinner.setAdapter(dataAdapter);

        // Records the id of each newly selected question so the submit handler sends the current
        // choice.
        securityQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = adapterView.getItemAtPosition(position);
                SecurityQuestionsModel model = (SecurityQuestionsModel) item;
                Log.d("----security selected", model.getId()+", "+model.getName());
                if (item instanceof SecurityQuestionsModel) {
                    securityQuestionId = model.getId();
                } else {
                    securityQuestionId = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void securityQuestionsUpdateError() {
        inputSecretAnswer.setEnabled(false);
    }

    @Override
    public void isAlreadyRegistered() {
        showAlert("ActiveUserAlreadyExists");
    }

    @Override
    public void showRegistrationNotAllowed() {
        showAlert("DenyUnRegisterUser");
    }

    @Override
    public void showInvalidPhoneFormat() {
        showAlert("InvalidPhone");
    }

    @Override
    public void setButtonEnabled(boolean flag) {
        // false disables the button, puts it in its in-progress state and shows "Please wait...";
        // true enables it, ends that state and labels it "Next" rather than the initial "Create
        // Account".
        if (!flag) {
            progressButton.setEnabled(flag);
            progressButton.buttonActivated();
            progressButton.setText(ResourceUtility.getString("pleaseWaitTxt", "Please wait..."));
        } else {
            progressButton.setEnabled(flag);
            progressButton.buttonFinished();
            progressButton.setText(ResourceUtility.getString("next", "Next"));
        }
    }

    /**
     * "DeltedUser" shares the "DenyUnRegisterUser" case in showAlert, so the dialog sends the user
     * to the HR Manager with a Back button.
     */
    @Override
    public void isDeletedUser() {
        showAlert("DeltedUser");
    }

    /**
     * "UnRegisteredUser" matches no case in showAlert; the presenter takes that status as a completed
     * registration and does not call this.
     */
    @Override
    public void isUnRegisteredUser() {
        showAlert("UnRegisteredUser");
    }


    @Override
    public void launchAccountCreationScreen(UserModel userModel) {
        // Passes on the stored fields, not userModel; this activity is not finished, so it stays
        // on the back stack.
        Intent i = new Intent(SecurityQuestionActivity.this, AccountCreatedActivity.class);
        i.putExtra("employeeId",employeeId);
        i.putExtra("companyName",companyName);
        i.putExtra("companyId",companyId);
        i.putExtra("avatarUrl",avatarUrl);
        startActivity(i);
    }

    @Override
    public void registrationSuccesful(boolean isSuccess, UserModel userModel) {
        // A false result does nothing here, so the button keeps its current state.
        if (isSuccess)
            launchAccountCreationScreen(userModel);
    }


    @Override
    public void onError() {
        setButtonEnabled(true);
    }

    /**
     * The type string picks the message and button label. A type matching no case leaves the
     * message unset and the button text empty, but the dialog is still shown with the "Error"
     * title.
     */
    private void showAlert(String type) {
        final  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(ResourceUtility.getString("Error", "Error"));
        String buttonText = "";
        switch (type) {
            case "ActiveEmpIDAlreadyExist":
                alertDialog.setMessage(ResourceUtility.getString("empIdExistsTxt", "Employee ID already exists"));
                buttonText = ResourceUtility.getString("ok", "OK");
                break;

            case "InvalidCompany":
                alertDialog.setMessage(ResourceUtility.getString("invalidCompanyTxt", "Invalid Company. Please try again"));
                buttonText = ResourceUtility.getString("ok", "OK");
                break;

            case "ActiveUserAlreadyExists":
                alertDialog.setMessage(ResourceUtility.getString("userNameExistsTxt", "Username already exists, please try a different username."));
                buttonText = ResourceUtility.getString("ok", "OK");
                break;

            // Both keys fall through to the same HR Manager message and Back button.
            case "DeltedUser":
            case "DenyUnRegisterUser":
                alertDialog.setMessage(ResourceUtility.getString("invalidRegistrationTxt", "Please see your HR Manager to complete your registration"));
                buttonText = ResourceUtility.getString("Back", "Back");
                break;

            case "RegisteredUser":
                alertDialog.setMessage(ResourceUtility.getString("succesfullyRegisteredTxt", "Succesfully registered. Please login.."));
                buttonText = ResourceUtility.getString("ok", "OK");
                // Overrides the "Error" title set above, because this is the only success outcome.
                alertDialog.setTitle(ResourceUtility.getString("successTxt", "Success"));
                break;

            case "InvalidPhone":
                alertDialog.setMessage(ResourceUtility.getString("invalidPhoneFormat", "The phone number is invalid. Please provide a valid number"));
                buttonText = ResourceUtility.getString("ok", "OK");
                break;
        }
        // The single button only dismisses the dialog; the user stays on this screen.
        alertDialog.setButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


}
