/*
 * Fetches a security question for a company and employee and lets the user answer it in a bottom
 * sheet before continuing. setEvents creates NewLoginPresenter and requests the question straight
 * away. onSuccess fills in the question text, stores the expected answer and loads an optional
 * icon with Glide. Next compares the trimmed input with the stored answer, ignoring case. A match
 * calls the listener with null and closes the sheet; a mismatch shows the incorrect-answer row and
 * a red outline. Any presenter error shows a generic error dialog.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alvonia.wovo.R;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.fragment.NewLoginPresenter;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmSecurityQuestion extends BottomSheetDialogFragment implements NewContract.View {

    private static final String LOG_TAG = ConfirmSecurityQuestion.class.getSimpleName();
    private String companyId;
    private String employeeId;
    private Context context;
    private CustomProgress progressBar;
    private NewLoginPresenter mPresenter;
    private TextView mTitleTextView;
    private TextView mQuestionTextView;
    private ImageView mQuestionImageView;
    private EditText mAnswerEditText;
    private LinearLayout mInCorrectAnswerLyt;
    private TextView mInCorrectAnswerText;
    private Button mNextButton;
    private IJSONDataListener ijsonDataListener;
    /**
     * The expected answer stays null until onSuccess receives both questionText and
     * secretQuestionAnswer. equalsIgnoreCase against null is false, so no input matches before
     * then.
     */
    private String mApiAnswer;

    /**
     * A single empty options object is applied as Glide's default for each icon load.
     */
    private RequestOptions requestOptions = new RequestOptions();

    /**
     * companyId and employeeId are passed unchanged to the question request in setEvents.
     */
    public ConfirmSecurityQuestion(String companyId, String employeeId, IJSONDataListener ijsonDataListener) {
        this.companyId = companyId;
        this.employeeId = employeeId;
        this.ijsonDataListener = ijsonDataListener;
    }

    public ConfirmSecurityQuestion() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is looked up once the dialog is shown and set to expanded, so the
        // question, the field and the button open at full height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_security_question, container, false);
        init(view);
        initText();
        setEvents();
        return view;
    }

    private void init(View view) {
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mQuestionTextView = view.findViewById(R.id.questionTextView);
        mQuestionImageView = view.findViewById(R.id.questionImage);
        mAnswerEditText = view.findViewById(R.id.answerEditText);
        mInCorrectAnswerLyt = view.findViewById(R.id.inCorrectAnswerLyt);
        mInCorrectAnswerText = view.findViewById(R.id.inCorrectAnswerText);
        mNextButton = view.findViewById(R.id.nextButton);
    }

    private void initText() {
        try {
            mTitleTextView.setText(ResourceUtility.getString("secque", "Security Question"));
            // The Next label is upper-cased with the default locale.
            mNextButton.setText(ResourceUtility.getString("next", "Next").toUpperCase());
            mAnswerEditText.setHint(ResourceUtility.getString("Answer", "Answer"));
            mInCorrectAnswerText.setText(ResourceUtility.getString("oops_incorrect_answer", "Incorrect answer"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void loadSecurityQuestionImage(String questionIconUrl) {
        try {
            // A null or empty URL leaves the image view's visibility as the layout set it.
            // Otherwise Glide loads into the view and the view is made visible.
            if (questionIconUrl != null && !questionIconUrl.isEmpty()) {
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(questionIconUrl).into(mQuestionImageView);
                mQuestionImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "loadSecurityQuestionImage : error : " + ex.toString());
        }
    }

    private void setEvents() {
        try {
            progressBar = new CustomProgress();
            progressBar.setCancelable(false);
            mPresenter = new NewLoginPresenter(this);
            // The request goes out while the view is still being built, so the form appears before
            // the question arrives. String.valueOf turns a null companyId into the text "null".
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
                    // Next is enabled only while the field holds at least one character.
                    // Whitespace counts here, even though the click handler trims it away.
                    mNextButton.setEnabled(s.length() > 0);
                }
            });

            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mAnswer = mAnswerEditText.getText().toString().trim();
                    // The error state is cleared first so each attempt starts from the white
                    // outline; it is set again only on a mismatch. Example: with a stored answer
                    // of "Blue", the input " blue " trims to "blue" and matches.
                    mInCorrectAnswerLyt.setVisibility(View.GONE);
                    mAnswerEditText.setBackground(context.getResources().getDrawable(R.drawable.white_stock_bg));
                    if (mAnswer.equalsIgnoreCase(mApiAnswer)) {
                        // A null payload is the success signal to the listener, and the sheet
                        // closes after it returns.
                        ijsonDataListener.Data(null);
                        dismiss();
                    } else {
                        mInCorrectAnswerLyt.setVisibility(View.VISIBLE);
                        mAnswerEditText.setBackground(context.getResources().getDrawable(R.drawable.red_stock_bg));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        try {
            if (progressBar != null) {
                // Only VISIBLE and GONE change the non-cancelable progress dialog; other values
                // are ignored.
                if (visibility == View.VISIBLE) {
                    progressBar.show(getChildFragmentManager(), "");
                    progressBar.setVisibility(true);
                } else if (visibility == View.GONE) {
                    progressBar.dismiss();
                    progressBar.setVisibility(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject object) {
        try {
            // The question and the answer are set only when both keys exist, but the icon is
            // handled on its own. A response with only questionIconUrl loads the image and leaves
            // the answer null.
            if (object.has("questionText") && object.has("secretQuestionAnswer")) {
                mQuestionTextView.setText(object.getString("questionText"));
                mApiAnswer = object.getString("secretQuestionAnswer");
            }
            if (object.has("questionIconUrl"))
                loadSecurityQuestionImage(object.getString("questionIconUrl"));
       } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message, int status) {
        // The presenter's message and status are not displayed; the dialog shows only the
        // localized Error text.
        new DialogUtility().onNormalDialog(context, ResourceUtility.getString("Error", "Error"));
    }
}
