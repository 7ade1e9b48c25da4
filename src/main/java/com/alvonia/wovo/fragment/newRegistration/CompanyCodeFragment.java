/*
 * Runs the company-code step of registration: the user types a code, accepts the terms and taps
 * Next, and the code goes to a NewRegisterPresenter that calls back onSuccess, onError or
 * setProgressBarVisibility on this fragment. onAttach stores the context. onCreateView then works
 * out the build channel before it wires the views, texts and listeners, because the terms text and
 * its tappable spans depend on that channel. A valid code opens a confirmation dialog showing the
 * returned company name. Confirming it adds an EmployeeIdFragment that receives the code, the name
 * and the same ILoginViewType callback.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.TermsnCondPVActivity;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.customviews.LinkTouchMovementMethod;
import com.alvonia.wovo.customviews.TouchableSpan;
import com.alvonia.wovo.fragment.NewRegisterPresenter;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.KeyboardUtils;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONObject;

public class CompanyCodeFragment extends Fragment implements NewContract.View {

    /**
     * Request code used when the China build opens the privacy or terms screen with accept and
     * decline options.
     */
    private static final int TERMS_CONDITIONS_REQUEST_CODE = 1919;
    private TextView mWelcomeHeaderTextView;
    private TextView mCompanyCodeHeaderTextView;
    private TextInputLayout mCompanyCodeTextInputLayout;
    private TextInputEditText mCompanyCodeInputEditText;
    private CheckBox mTermsAndConditionsCheckBox;
    private TextView mTermAndConditionsTextView;
    private Button mNextButton;

    /**
     * Set in onAttach; the intents in the span click handlers and the error dialogs use it.
     */
    private Context context;
    private CustomProgress progressBar;
    private NewRegisterPresenter mPresenter;
    /**
     * Set in onCreateView before any other setup, so initTextView and setEvent both see the same
     * value.
     */
    private boolean isChina;
    private ILoginViewType iLoginViewType;

    /**
     * The callback is kept so that the same instance can be passed on to EmployeeIdFragment. It
     * also receives this screen's name when the events are set up. The no-argument constructor,
     * which the system uses when it recreates the fragment, leaves it null; the name is then not
     * reported and EmployeeIdFragment gets null.
     */
    public CompanyCodeFragment(ILoginViewType iLoginViewType) {
        this.iLoginViewType = iLoginViewType;
    }

    public CompanyCodeFragment() {
    }



    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        context = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View companyCodeView = inflater.inflate(R.layout.fragment_company_code, container, false);
        // A channel of "pushy", in any letter case, selects the China flow: a composed
        // privacy-and-terms text with two links, and a Next button locked until the box is
        // checked.
        isChina = WovoApplication.getChannel().equalsIgnoreCase("pushy");
        init(companyCodeView);
        initTextView();
        setEvent();
        return companyCodeView;

    }

    private void init(View view) {
        mWelcomeHeaderTextView = view.findViewById(R.id.welcomeHeaderTextView);
        mCompanyCodeHeaderTextView = view.findViewById(R.id.companyCodeHeaderTextView);
        mCompanyCodeTextInputLayout = view.findViewById(R.id.companyCodeTextInputLayout);
        mCompanyCodeInputEditText = view.findViewById(R.id.companyCodeEditText);
        mTermsAndConditionsCheckBox = view.findViewById(R.id.termsAndConditionsCheckBox);
        mTermAndConditionsTextView = view.findViewById(R.id.termsAndConditionsTextView);
        mNextButton = view.findViewById(R.id.nextButton);
    }

    private void initTextView() {
        mWelcomeHeaderTextView.setText(ResourceUtility.getString("LoginWelcome", "Welcome"));
        mCompanyCodeHeaderTextView.setText(ResourceUtility.getString("pleaseEnterCompanyCode", "Please enter your Company Code"));
        mCompanyCodeTextInputLayout.setHint(ResourceUtility.getString("companyCodeTxt", "Company Code"));
        mNextButton.setText(ResourceUtility.getString("next", "Next"));

        // In the China build the four strings are joined with single spaces. With a lead-in of n
        // characters, the privacy text therefore starts at index n + 1, which the span code later
        // finds with indexOf.
        if (isChina)
            mTermAndConditionsTextView.setText(String.format("%s %s %s %s",
                    ResourceUtility.getString("moodle_web_terms_conditions", "By registering you agree to the following"),
                    ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"),
                    ResourceUtility.getString("and", "and"),
                    ResourceUtility.getString("termsTxt", "Terms of Service")));
        else
            mTermAndConditionsTextView.setText(ResourceUtility.getString("TOSagree", "By registering you agree to the following Terms of Services"));
    }


    private void setChinaBuildTnCClickEvents() {
        final int selectedColor = getResources().getColor(R.color.blue);
        mTermAndConditionsTextView.setMovementMethod(new LinkTouchMovementMethod());
        // A new SpannableString is built from the current text so both spans can be attached and
        // then set back on the view in one step.
        Spannable spans = new SpannableString(mTermAndConditionsTextView.getText());
        TouchableSpan privacyClickableSpan = new TouchableSpan(selectedColor, 0, 0) {
            @Override
            public void onClick(final View widget) {
                Intent intent = new Intent(context, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP", "privacy");
                intent.putExtra("showAcceptDecline",true); // shows the accept and decline options
                startActivityForResult(intent,TERMS_CONDITIONS_REQUEST_CODE);
            }
        };

        TouchableSpan termsNCondClickableSpan = new TouchableSpan(selectedColor, 0, 0) {
            @Override
            public void onClick(final View widget) {
                Intent intent = new Intent(context, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP", "tnc");
                intent.putExtra("showAcceptDecline",true);// shows the accept and decline options
                startActivityForResult(intent,TERMS_CONDITIONS_REQUEST_CODE);
            }
        };

        // indexOf takes the first match. If the lead-in already contained the same words, the span
        // would land there rather than on the appended link text.
        int startSpanForPrivacyPolicy = spans.toString().indexOf(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        int endSpanForPrivacyPolicy = startSpanForPrivacyPolicy
                + ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy").length();

        int startSpanForTnC = spans.toString().indexOf(ResourceUtility.getString("termsTxt", "Terms of Service"));
        int endSpanForTnC = startSpanForTnC
                + ResourceUtility.getString("termsTxt", "Terms of Service").length();

        spans.setSpan(privacyClickableSpan, startSpanForPrivacyPolicy, endSpanForPrivacyPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(termsNCondClickableSpan, startSpanForTnC, endSpanForTnC, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTermAndConditionsTextView.setText(spans);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run after init and initTextView, since the span code reads the text those methods set
     * and the listeners use the bound views.
     */
    private void setEvent() {
        // The progress dialog and presenter are created here. Before onCreateView runs,
        // setProgressBarVisibility finds progressBar null and does nothing.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        mPresenter = new NewRegisterPresenter(this);

        initTermsNCondClick();

        // China starts unchecked with Next disabled. Elsewhere Next keeps its layout state until
        // the box first changes, after which the listener keeps it equal to the checked state.
        if (isChina) {
            mTermsAndConditionsCheckBox.setChecked(false);
            mNextButton.setEnabled(false);
        }

        mTermsAndConditionsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mNextButton.setEnabled(isChecked);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the old error first means only the result of this attempt stays on
                // screen.
                mCompanyCodeInputEditText.clearFocus();
                mCompanyCodeTextInputLayout.setErrorEnabled(false);
                KeyboardUtils.forceCloseKeyboard(mCompanyCodeInputEditText);

                // Input is trimmed, so "  ABC " is sent as "ABC", and input made only of spaces
                // counts as blank and never reaches the presenter.
                String companyId = mCompanyCodeInputEditText.getEditableText().toString().trim();
                if (companyId.isEmpty()) {
                    mCompanyCodeTextInputLayout.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
                } else {
                    mPresenter.validateCompany(companyId);
                }
            }
        });

        // Null when the fragment was built with the no-argument constructor, in which case the
        // screen name is not reported.
        if (iLoginViewType != null) {
            iLoginViewType.viewType("CompanyCodeFragment");
        }
    }

    private void initTermsNCondClick() {
        if (isChina)
            setChinaBuildTnCClickEvents();
        else {
            final int selectedColor = getResources().getColor(R.color.blue);
            // Setting the movement method first makes the TextView hold its text as a Spannable,
            // which the cast on the next line depends on.
            mTermAndConditionsTextView.setMovementMethod(new LinkTouchMovementMethod());
            Spannable spans = (Spannable) mTermAndConditionsTextView.getText();
            TouchableSpan clickableSpan = new TouchableSpan(selectedColor, 0, 0) {
                @Override
                public void onClick(final View widget) {

                    Intent intent = new Intent(context, TermsnCondPVActivity.class);
                    intent.putExtra("TNCPP", "tnc");
                    startActivity(intent);
                }
            };
            try {
                // The span covers the last 17 characters of whatever text initTextView set. For a
                // 60-character text it runs from 43 to 60. A text shorter than 17 gives a negative
                // start; setSpan then throws, and the exception is caught and printed, leaving the
                // text without a link.
                int startSpan = spans.length() - 17;
                int endSpan = spans.length();
                spans.setSpan(clickableSpan, startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only VISIBLE and GONE are handled; any other value, such as INVISIBLE, leaves the dialog as
     * it is.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getFragmentManager(), "");
                progressBar.setVisibility(true);
            } else if (visibility == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);
            }
        }
    }

    @Override
    public void onSuccess(JSONObject responseObj) {
        try {
            // A responseStatus of "NULL" in any case marks an unknown company; any other value is
            // shown as the company name. A missing key makes getString throw, which falls into the
            // catch and shows the generic error dialog.
            if (!responseObj.getString("responseStatus").equalsIgnoreCase("NULL")) {
                // The code is read again from the input field rather than from the value passed to
                // validateCompany.
                confirmCompanyDialog(mCompanyCodeInputEditText.getEditableText().toString().trim(), responseObj.getString("responseStatus"));
            } else {
                mCompanyCodeTextInputLayout.setError(ResourceUtility.getString("invalidCompanyTxt", "Invalid Company. Please try again"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            new DialogUtility().onNormalDialog(context,ResourceUtility.getString("Error", "Error"));
        }
    }

    @Override
    public void onError(String s, int statusCode) {
        new DialogUtility().onNormalDialog(context,ResourceUtility.getString("Error", "Error"));
    }

    private void confirmCompanyDialog(String companyCode, String companyName) {
        // requireContext throws if the fragment is no longer attached when the response arrives.
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the Yes or No texts can close the dialog. No just dismisses it
        // and leaves the entered code in place for editing.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_company_dialog);

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        TextView companyNameTV = dialog.findViewById(R.id.companyNameTextView);
        TextView noTextView = dialog.findViewById(R.id.noButtonTextView);
        TextView yesTextView = dialog.findViewById(R.id.yesButtonTextView);

        dialogTitle.setText(ResourceUtility.getString("cmpnyconfirm", "Is this your company?"));
        companyNameTV.setText(companyName);
        yesTextView.setText(ResourceUtility.getString("Yes", "Yes"));
        noTextView.setText(ResourceUtility.getString("No", "No"));

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The same callback is passed on, so the next screen reports to the same listener
                // or, after the no-argument constructor, gets null.
                Fragment fragment = new EmployeeIdFragment(iLoginViewType);
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // Animations must be set before add so they apply to that operation; the four
                // values cover enter, exit and the matching pop animations.
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);

                Bundle bundle = new Bundle();
                bundle.putString("companyId", companyCode);
                bundle.putString("companyName", companyName);

                fragment.setArguments(bundle);
                // add rather than replace is used, so this fragment stays in the container
                // underneath the new one.
                transaction.add(R.id.fragment_container, fragment, "").commit();
                transaction.addToBackStack(null);
            }
        });

        dialog.show();
    }
}
