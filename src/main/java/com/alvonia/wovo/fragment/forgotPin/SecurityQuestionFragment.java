/*
 * Shows an employee's security question and checks the typed answer before moving on to PIN reset.
 * Creating the view triggers NewLoginPresenter.getForgotPinQuestion, and onSuccess fills in both
 * the question text and the expected answer. The typed answer is compared with that answer on the
 * device. A match adds RestPinFragment, with the same four arguments, on top of this one; a
 * mismatch shows the incorrect-answer row and a red border. The ILoginViewType listener is passed
 * on to RestPinFragment and also receives this class's name on setup and on detach.
 */
package com.alvonia.wovo.fragment.forgotPin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvonia.wovo.R;
import com.alvonia.wovo.fragment.NewLoginPresenter;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionFragment extends Fragment implements NewContract.View {
    private long companyId;
    private String companyName;
    private String employeeId;
    private String employeeLogo;
    /**
     * The answer is shared between onSuccess and the Next handler. It stays null until the
     * response arrives, and equalsIgnoreCase(null) is false, so every attempt before then counts
     * as wrong.
     */
    private String mApiAnswer;

    private NewLoginPresenter mPresenter;
    private Context context;
    private LinearLayout mParentView, mInCorrectAnswerLyt;
    private  TextView mTitleTextView,mQuestionTextView,mInCorrectAnswerText;
    private EditText mAnswerEditText;
    private Button mNextButton;

    private ILoginViewType iLoginViewType;

    public SecurityQuestionFragment(ILoginViewType iLoginViewType){
        this.iLoginViewType = iLoginViewType;
    }

    public SecurityQuestionFragment() {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is added. A null bundle throws
        // NullPointerException here, because this step has no catch.
        Bundle b = getArguments();
        companyId = b.getLong("companyId");
        companyName = b.getString("companyName");
        employeeId = b.getString("employeeId");
        employeeLogo = b.getString("employeeLogo");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.security_question_fragment, container, false);
        init(view);
        initText();
        setEvents();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setElementsActive(mParentView, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setElementsActive(mParentView, false);
    }

    private void init(View v) {
        mParentView = v.findViewById(R.id.parentView);
        mTitleTextView = v.findViewById(R.id.titleTextView);
        mQuestionTextView = v.findViewById(R.id.questionTextView);
        mAnswerEditText = v.findViewById(R.id.answerEditText);
        mInCorrectAnswerLyt = v.findViewById(R.id.inCorrectAnswerLyt);
        mNextButton = v.findViewById(R.id.nextButton);
        mInCorrectAnswerText = v.findViewById(R.id.inCorrectAnswerText);
    }

    private void initText() {
        mTitleTextView.setText(ResourceUtility.getString("secque", "Security Question"));
        mNextButton.setText(ResourceUtility.getString("next", "Next").toUpperCase());
        mAnswerEditText.setHint(ResourceUtility.getString("Answer", "Answer"));
        mInCorrectAnswerText.setText(ResourceUtility.getString("oops_incorrect_answer", "Incorrect answer"));
    }

    private void setEvents() {
        mPresenter = new NewLoginPresenter(this);
        // The request is sent on every view creation, and its reply is handled in onSuccess.
        mPresenter.getForgotPinQuestion(String.valueOf(companyId), employeeId);
        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while the field has at least one character.
                mNextButton.setEnabled(s.length() > 0);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming and the case-insensitive comparison below mean " Paris " matches an
                // answer of "paris".
                String enteredAnswer = mAnswerEditText.getText().toString().trim();
                // The error state is cleared first, so a new attempt does not keep the red border
                // from an earlier wrong one.
                mInCorrectAnswerLyt.setVisibility(View.GONE);
                mAnswerEditText.setBackground(context.getResources().getDrawable(R.drawable.white_stock_bg));
                if(enteredAnswer.equalsIgnoreCase(mApiAnswer)) {
                    // The listener is passed on, so RestPinFragment reports to the same
                    // ILoginViewType.
                    Fragment fragment = new RestPinFragment(iLoginViewType);
                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,R.anim.enter_from_right, R.anim.exit_to_right);

                    Bundle args = new Bundle();
                    args.putString("employeeId", employeeId);
                    args.putLong("companyId", companyId);
                    args.putString("companyName", companyName);
                    args.putString("employeeLogo",employeeLogo);
                    fragment.setArguments(args);
                    // add, not replace, keeps this fragment under the new one in
                    // fragment_container.
                    fragmentTransaction.add(R.id.fragment_container,fragment, "");
                    fragmentTransaction.commit();
                    fragmentTransaction.addToBackStack(null);

                } else {
                    mInCorrectAnswerLyt.setVisibility(View.VISIBLE);
                    mAnswerEditText.setBackground(context.getResources().getDrawable(R.drawable.red_stock_bg));
                }
            }
        });
        if (iLoginViewType != null) {
            iLoginViewType.viewType(SecurityQuestionFragment.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginViewType != null) {
            iLoginViewType.viewType(SecurityQuestionFragment.class.getName());
        }
    }

    /**
     * Empty, so any progress calls from the presenter have no visible effect on this screen.
     */
    @Override
    public void setProgressBarVisibility(int visible) {
    }

    @Override
    public void onSuccess(JSONObject object) {
        try {
            // Both keys must be present. Otherwise the question stays blank and mApiAnswer stays
            // null, so every answer is rejected.
            if(object.has("questionText") && object.has("secretQuestionAnswer")){
                mQuestionTextView.setText(object.getString("questionText"));
                mApiAnswer = object.getString("secretQuestionAnswer");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored, and the question stays empty.
     */
    @Override
    public void onError(String Message, int statusCode) {

    }
}
