/*
 * Shows a bottom sheet, opened fully expanded, where the user picks a security question and types
 * an answer. While the views are set up it asks NewEditProfilePresenter for the question list in
 * the stored language, and onSuccess handles both that list and the later reply to saving. A
 * question preselected from the id given to the constructor, or one chosen in
 * SecurityQuestionListFragment and reported to mListener, sets employeeQuestionID. The next button
 * sends that id with the trimmed answer and the stored user id. On a successful save the user data
 * goes to the local database, the sheet closes, the new question id reaches the caller's listener
 * and a confirmation pop-up appears.
 */
package com.alvonia.wovo.fragment.BottomSheetFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.fragment.DialogFragment.UpdatedProfilePopUp;
import com.alvonia.wovo.fragment.newRegistration.SecurityQuestionListFragment;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.model.UserAvatarModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.presenter.NewEditProfilePresenter;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSecurityQuestion extends BottomSheetDialogFragment implements NewContract.View {

    /**
     * Set in onAttach; used by Glide, the preferences lookups and the presenter calls.
     */
    private Context context;
    private TextView mSecurityQuestionHeaderTextView, mQuestionTextView;
    private LinearLayout mQuestionLinearLayout;
    /**
     * Filled from the question-list reply and handed as the same object to
     * SecurityQuestionListFragment; this class only appends to it.
     */
    private ArrayList<UserAvatarModel> mQuestionListArrayList = new ArrayList<>();
    private ImageView mQuestionImageView;
    private TextInputEditText mAnswerInputEditTextView;
    private TextInputLayout mAnswerInputLayout;
    private Button mNextButton;
    private NewEditProfilePresenter mPresenter;
    /**
     * Id of the selected question as text; it stays null until setPreviousQuestion finds a match
     * or the user picks a question.
     */
    private String employeeQuestionID;
    private RequestOptions requestOptions = new RequestOptions();
    private CustomProgress progressBar;
    /**
     * Id of the question to preselect once the list arrives; it stays 0 with the no-argument
     * constructor.
     */
    private int mPreviousSecurityQuestionId = 0;
    /**
     * Told the saved question id after a successful update; when it is null, nobody is told.
     */
    private IJSONDataListener listener = null;

    public UpdateSecurityQuestion() {
    }

    /**
     * Takes the question to preselect and the callback for the new id. Without this constructor no
     * preselection match is expected and no callback runs.
     */
    public UpdateSecurityQuestion(int mPreviousSecurityQuestionId, IJSONDataListener listener) {
        this.mPreviousSecurityQuestionId = mPreviousSecurityQuestionId;
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the dialog appears, the sheet is forced to its expanded state so the whole form is
        // visible at once.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_security_question, container, false);

        // The views must be bound before initTextView and setEvents use them.
        init(view);
        initTextView();
        setEvents();
        return view;
    }

    private void init(View view) {
        mSecurityQuestionHeaderTextView = (TextView) view.findViewById(R.id.securityQuestionHeaderTextView);
        mQuestionLinearLayout = (LinearLayout) view.findViewById(R.id.questionListLinearLayout);
        mQuestionImageView = (ImageView) view.findViewById(R.id.questionImageView);
        mQuestionTextView = (TextView) view.findViewById(R.id.questionTextView);
        mAnswerInputLayout = (TextInputLayout) view.findViewById(R.id.answerTextInputLayout);
        mAnswerInputEditTextView = (TextInputEditText) view.findViewById(R.id.answerEditText);
        mNextButton = (Button) view.findViewById(R.id.nextButton);
    }

    private void initTextView() {
        mSecurityQuestionHeaderTextView.setText(ResourceUtility.getString("choosesecque", "Choose security question"));
        mAnswerInputLayout.setHint(ResourceUtility.getString("answertext", "Your Answer"));
        mNextButton.setText(ResourceUtility.getString("next", "Next"));
    }

    private void setEvents() {
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        // The progress dialog and presenter are created before the request at the end of
        // setEvents, so its progress callbacks find them.
        mPresenter= new NewEditProfilePresenter(this);
        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);

        mAnswerInputEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only while the field holds at least one character;
                // clearing the field disables it again.
                mNextButton.setEnabled(s.length()>0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the question row opens the list picker, which reports the chosen question back
        // through mListener.
        mQuestionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new SecurityQuestionListFragment(mQuestionListArrayList, mListener)).show(getChildFragmentManager(), "SetSecurityQuestionFragment");
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is trimmed before sending, and the user id is parsed from stored
                // text, giving 0 when none is stored.
                String answerValue = mAnswerInputEditTextView.getEditableText().toString().trim();
                int userId = Integer.parseInt(context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("userID", "0"));
                mPresenter.updateSecurityQuestion(context, userId, String.valueOf(employeeQuestionID), answerValue);

            }
        });

        // Runs last, after the handlers and progress dialog exist. The language code comes from
        // preferences and defaults to "en-US".
        mPresenter.getSecurityQuestions(WovoApplication.getInstance().getContext().
                getSharedPreferences("keepLogged", Context.MODE_PRIVATE).
                getString("current_language", "en-US"));
    }

    /**
     * Receives an object with "id", "name" and "image" from the list picker, then records the id
     * and shows that question's text and picture. A missing key stops at that point, and the error
     * is only printed.
     */
    private IJSONDataListener mListener= new IJSONDataListener() {
        @Override
        public void Data(JSONObject data) {
            try {
                employeeQuestionID = data.getString("id");
                mQuestionTextView.setText(data.getString("name"));
                Glide.with(context)
                        .load(data.getString("image"))
                        .into(mQuestionImageView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar!=null){
            if (visibility == View.VISIBLE) {
                // Unlike the pin sheet, this one shows the progress dialog through
                // getFragmentManager. Only VISIBLE and GONE are acted on.
                progressBar.show(getFragmentManager(), "");
                progressBar.setVisibility(true);

            } else if (visibility == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);
            }
        }
    }

    @Override
    public void onError(String error, int id) {

    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        try{

            // A reply with an "array" key is the question list; any other reply is treated as the
            // result of saving.
            if (jsonObject.has("array")){

                JSONArray jsonArray = jsonObject.getJSONArray("array");
                // An empty array adds nothing and skips preselection.
                if (jsonArray.length()>0){
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonQuestion = jsonArray.getJSONObject(i);
                        // Each entry needs id, questionText and azureURL. A missing key throws, so
                        // the catch below ends the loop and keeps only the entries added before
                        // it.
                        mQuestionListArrayList.add(new UserAvatarModel(jsonQuestion.getInt("id"),
                                jsonQuestion.getString("questionText"), jsonQuestion.getString("azureURL")));
                    }
                 // Preselection runs only after the whole list has been added.
                 setPreviousQuestion(mQuestionListArrayList);
                }
            }else {

                // A missing or non-boolean "status" counts as false, so the reply is ignored.
                boolean success = jsonObject.optBoolean("status", false);
                if (success) {

                    JSONObject jsonData = jsonObject.getJSONObject("userData");
                    UserModel userModel = new UserModel();
                    // Numeric fields are read as ints and stored as strings. Any missing key
                    // throws before the database update, and the catch leaves the sheet open.
                    userModel.setUserID(String.valueOf(jsonData.getInt("id")));
                    userModel.setFullName(String.valueOf(jsonData.getString("fullName")));
                    userModel.setFirstName(String.valueOf(jsonData.getString("firstName")));
                    userModel.setLastName(String.valueOf(jsonData.getString("lastName")));
                    userModel.setEmployeeID(String.valueOf(jsonData.getString("userName")));
                    userModel.setUserName(jsonData.getString("userName"));
                    userModel.setDateTimeZone(String.valueOf(jsonData.getString("dateTimeZone")));
                    userModel.setPhoneNo(String.valueOf(jsonData.getString("phoneNumber")));
                    userModel.setCompanyEmployeeIDNum(String.valueOf(jsonData.getString("companyEmployeeIDNum")));
                    userModel.setCultureCodeName(String.valueOf(jsonData.getString("cultureCodeName")));
                    userModel.setCultureCodeID(String.valueOf(jsonData.getInt("cultureCodeId")));
                    userModel.setDeviceToken(jsonData.getString("deviceToken"));
                    userModel.setLanguageSpecificDateFormat(jsonData.getString("languageSpecificDateFormat"));
                    userModel.setLanguageSpecificTimeFormat(jsonData.getString("languageSpecificTimeFormat"));
                    userModel.setAvatarUrl(jsonData.getString("avatarURL"));

                    JSONArray jsonArray = jsonData.optJSONArray("companySettings");
                    if (jsonArray != null) {
                        // Only the code of the first companySettings entry is kept.
                        userModel.setCompanyCode(jsonArray.optJSONObject(0).optString("code"));
                    }
                    userModel.setUserData(jsonData);
                    DbUtil mDBUtil = new DbUtil(WovoApplication.getInstance().getContext());
                    // The row is matched by the user id stored in preferences, not by the id in
                    // the reply.
                    mDBUtil.updateUserDetails(userModel, WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).
                            getString("userID", "0"));
                    mDBUtil.closeDB();

                    // The order is: save to the database, close the sheet, report the id to the
                    // listener, then show the pop-up on the activity's fragment manager.
                    dismiss();
                    // If the reply has no "secretQuestionId", 0 is passed on.
                    updateSecurityQuestionId(jsonData.optInt("secretQuestionId", 0));
                    new UpdatedProfilePopUp(UpdateSecurityQuestion.class.getName(), null).show(
                            getActivity().getFragmentManager(), UpdateSecurityQuestion.class.getName());

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateSecurityQuestionId(int questionID){
        try {
       // The id is wrapped as {"secretQuestionId": id} for the IJSONDataListener; if put fails,
       // the error is only printed.
       if (listener != null) listener.Data(new JSONObject().put("secretQuestionId", questionID));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Searches the list for the first question whose id equals mPreviousSecurityQuestionId, then
     * fills the selection, text and picture from it and stops. With a stored id of 3 and list ids
     * 1, 2, 3, the third entry is shown. If nothing matches, no question is selected.
     */
    private void setPreviousQuestion(ArrayList<UserAvatarModel> mQuestionListArrayList) {
        for (int i = 0; i < mQuestionListArrayList.size(); i++){
          UserAvatarModel model = mQuestionListArrayList.get(i);
          if (model.getId()== mPreviousSecurityQuestionId){
              employeeQuestionID = String.valueOf(mQuestionListArrayList.get(i).getId());
              mQuestionTextView.setText(mQuestionListArrayList.get(i).getName());
              Glide.with(context)
                      .load(mQuestionListArrayList.get(i).getImage())
                      .into(mQuestionImageView);
              break;
          }
        }
    }
}
