/*
 * Lets a new user pick a security question, type an answer and send the registration request.
 * onCreate reads the earlier steps' company, employee, avatar and pin values from the arguments.
 * onCreateView binds the views, sets localized text, wires the listeners and asks the presenter
 * for the question list. The presenter answers both that request and the registration request
 * through onSuccess, which tells them apart by the "array" key. The question id is set to the
 * first question on load and replaced whenever the list dialog reports a choice through mListener.
 * The Next button then builds the JSON body from these fields plus locale and device data.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.fragment.NewRegisterPresenter;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.model.UserAvatarModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSecurityQuestionFragment extends Fragment implements NewContract.View {
    private TextView mQuestionTextView, mSecurityQuestionHeaderTextView;
    private TextInputEditText mAnswerInputEditTextView;
    private Button mNextButton;
    private ImageView mQuestionImageView;
    private TextInputLayout mAnswerTextInputLayout;
    private LinearLayout mQuestionLinearLayout;
    private CustomProgress progressBar;
    private RequestOptions requestOptions;
    private NewRegisterPresenter mPresenter;
    /**
     * Appended to in onSuccess and handed by reference to the question list dialog, which shows
     * these same entries.
     */
    private ArrayList<UserAvatarModel> mQuestionListArrayList;
    private Context context;
    /**
     * employeeQuestionID holds the chosen question id as a string; until a list arrives it is
     * null, and JSONObject.put with a null value leaves secretQuestionId out of the body.
     */
    private String companyId, companyName, employeeID, employeeAvatar,
            employeePin, employeeQuestionID, employeeAnswer;
    /**
     * Read with Bundle.getInt, so it is 0 when the "employeeLogoId" argument is absent; it is sent
     * as avatarId.
     */
    private int getEmployeeAvatarID;
    private ILoginViewType iLoginViewType;


    /**
     * Built in code with a listener for reporting the current screen. The no-argument constructor,
     * which the system uses when it recreates this fragment, leaves the listener null; the screen
     * is then not reported.
     */
    public SetSecurityQuestionFragment(ILoginViewType iLoginViewType){
        mQuestionListArrayList = new ArrayList<>();
        requestOptions = new RequestOptions();
        this.iLoginViewType = iLoginViewType;
    }

    public SetSecurityQuestionFragment() {
        this(null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set before the fragment is created; without them getArguments returns
        // null and these reads throw.
        companyId = bundle.getString("companyId");
        companyName = bundle.getString("companyName");
        employeeID = bundle.getString("employeeId");
        employeeAvatar = bundle.getString("employeeLogo");
        getEmployeeAvatarID = bundle.getInt("employeeLogoId");
        employeePin = bundle.getString("pin");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_security_question, container, false);
        // init must run first because initTextView and setEvents use the views it looks up.
        init(rootView);
        initTextView();
        setEvents();
        return rootView;
    }

    private void init(View rootView) {
        mSecurityQuestionHeaderTextView = rootView.findViewById(R.id.securityQuestionHeaderTextView);
        mQuestionLinearLayout = rootView.findViewById(R.id.questionListLinearLayout);
        mQuestionImageView = rootView.findViewById(R.id.questionImageView);
        mQuestionTextView = rootView.findViewById(R.id.questionTextView);
        mAnswerInputEditTextView = rootView.findViewById(R.id.answerEditText);
        mAnswerTextInputLayout = rootView.findViewById(R.id.answerTextInputLayout);
        mNextButton = rootView.findViewById(R.id.nextButton);
    }

    private void initTextView() {
        mAnswerTextInputLayout.setHint(ResourceUtility.getString("answertext", "Your Answer"));
        mSecurityQuestionHeaderTextView.setText(ResourceUtility.getString("choosesecque", "Choose security question"));
        mNextButton.setText(ResourceUtility.getString("next", "Next"));
    }

    private void setEvents() {
        progressBar = new CustomProgress();
        // Not cancelable, so the user cannot dismiss the progress dialog while a request is
        // running.
        progressBar.setCancelable(false);
        // The presenter reports back through this fragment's setProgressBarVisibility, onSuccess
        // and onError.
        mPresenter = new NewRegisterPresenter(this);
        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);
        mAnswerInputEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check counts spaces, so an answer of only spaces enables Next even
                // though it is trimmed to "" when sent.
                mNextButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mQuestionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the loaded list and mListener, so a chosen question comes back
                // through mListener.Data.
                DialogFragment dialogFragment = new SecurityQuestionListFragment(mQuestionListArrayList, mListener);
                dialogFragment.show(getChildFragmentManager(), "SetSecurityQuestionFragment");
            }
        });


        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeAnswer = mAnswerInputEditTextView.getEditableText().toString().trim();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("companyCode", companyId);
                    // The employee id key is added only when the earlier step supplied an id.
                    if (employeeID!= null){
                        jsonObject.put("companyEmployeeIDNum", employeeID);
                    }
                    jsonObject.put("password", employeePin);
                    jsonObject.put("cultureCode", getCurrentlanguage());
                    jsonObject.put("dateTimeZone", getTimeZone());
                    jsonObject.put("deviceType", "2");
                    jsonObject.put("deviceId", Helper.getDeviceId());
                    jsonObject.put("avatarId", getEmployeeAvatarID);
                    jsonObject.put("secretQuestionId", employeeQuestionID);
                    jsonObject.put("secretQuestionAnswer", employeeAnswer);
                    jsonObject.put("deviceVersion", Build.VERSION.RELEASE);
                    // The token is read from the local database on each click, not cached in this
                    // fragment.
                    String deviceToken = getDeviceToken();

                    // Without a saved token, the presenter fetches one before registering
                    if (TextUtils.isEmpty(deviceToken)) {
                        mPresenter.getDeviceTokenBeforeRegistration(jsonObject);
                    } else {
                        jsonObject.put("deviceToken", deviceToken);
                        mPresenter.registerUser(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        if (iLoginViewType != null) {
            iLoginViewType.viewType("SetSecurityQuestionFragment");
        }
        // Fetches questions in the saved language; the reply reaches onSuccess with an "array"
        // key.
        mPresenter.getSecurityQuestions(getCurrentlanguage());
    }

    /**
     * Opens the database on the application context and closes it in finally, so it is closed even
     * when the read throws.
     */
    private String getDeviceToken() {
        DbUtil db = new DbUtil(WovoApplication.getInstance().getContext());
        try {
            return db.getSavedToken(WovoApplication.getChannel());
        } finally {
            db.closeDB();
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();

        if (iLoginViewType != null) {
            // On detach the listener is told the pin screen is showing again, since that is where
            // the user returns.
            iLoginViewType.viewType("SetRegPinFragment");
        }
    }
    /**
     * Saves the token under "deviceToken" in the "keepLogged" preferences; apply writes to disk
     * asynchronously.
     */
    private void storeDeviceToken(String deviceToken) {
        WovoApplication wovoApplication = WovoApplication.getInstance();
        SharedPreferences settings = wovoApplication.getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceToken", deviceToken);
        editor.apply();
    }


    /**
     * VISIBLE shows the dialog only if it is not already showing, so repeated calls do not stack;
     * GONE dismisses it; any other flag is ignored.
     */
    @Override
    public void setProgressBarVisibility(int flag) {
        if (progressBar!= null){
            if (flag == View.VISIBLE && !progressBar.isShowing()) {
                progressBar.show(getFragmentManager(), "");
                progressBar.setVisibility(true);
            } else if (flag == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);
            }
        }
    }

    /**
     * Receives the question chosen in the list dialog as JSON with "id", "name" and "image" keys.
     */
    private IJSONDataListener mListener = new IJSONDataListener() {
        @Override
        public void Data(JSONObject jsonObject) {
            try {
                // Fields are updated in order, so if "name" is missing the id has already changed
                // while the text and image keep the old question.
                employeeQuestionID = jsonObject.getString("id");
                mQuestionTextView.setText(jsonObject.getString("name"));

                // This load sets no placeholder or error image, unlike the loads that use
                // requestOptions.
                Glide.with(context)
                        .load(jsonObject.getString("image"))
                        .into(mQuestionImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onSuccess(JSONObject jsonObject) {
        try{
            // One callback serves both requests: an "array" key marks the question list, otherwise
            // "responseStatus" holds the registration result.
            if (jsonObject.has("array")){
                JSONArray result = jsonObject.getJSONArray("array");
                // An empty array adds nothing and leaves no question selected.
                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject mJsonObject = result.getJSONObject(i);
                        // Each entry's id, questionText and azureURL become the model's id, name
                        // and image.
                        mQuestionListArrayList.add(new UserAvatarModel(mJsonObject.getInt("id"),mJsonObject.getString("questionText"),
                                mJsonObject.getString("azureURL")));
                    }
                    // The first question is preselected, so Next can be used without opening the
                    // list.
                    employeeQuestionID = String.valueOf(mQuestionListArrayList.get(0).getId());
                    mQuestionTextView.setText(mQuestionListArrayList.get(0).getName());

                    Glide.with(context)
                            .load(mQuestionListArrayList.get(0).getImage())
                            .into(mQuestionImageView);
                }
            }else if (jsonObject.getString("responseStatus").equals("RegisteredUser")){
                // Records in the shared "keepLogged" preferences that this device is now
                // registered, then shows the device-linked dialog.
                WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().putBoolean("device_registered", true).apply();
                DialogUtility dialogUtility = new DialogUtility();
                dialogUtility.dialogDeviceLinked(requireActivity());
            }else {
                new DialogUtility().onNormalDialog(context,ResourceUtility.getString("Error","Error"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String Message, int statusCode) {
        // The message and status code are not used; every error shows the same generic dialog.
        new DialogUtility().onNormalDialog(context,ResourceUtility.getString("Error","Error"));
    }

    private String getCurrentlanguage() {
        SharedPreferences settings = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        // Falls back to "en-US" when no language has been saved.
        return settings.getString("current_language", "en-US");
    }

    /**
     * Returns the device's default zone id unchanged, e.g. "Europe/Paris", except that
     * "Asia/Kolkata" in any letter case becomes "asia/Calcutta".
     */
    private String getTimeZone(){
        String[] ids = TimeZone.getAvailableIDs();
        String displayName = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);
        String currentTimezone = TimeZone.getDefault().getID();

        // Asia/Kolkata is reported under its older Calcutta id
        if (currentTimezone.equalsIgnoreCase("Asia/Kolkata")){
            currentTimezone = "asia/Calcutta";
        }
        return currentTimezone;
    }
}
