/*
 * Shows a disclaimer screen and, when Continue is tapped, decides whether the device goes to
 * registration or to company selection. The disclaimer text is loaded as localized strings, with
 * the terms and privacy phrases in bold. Continue enables two receivers named by class string,
 * writes "disclaimer_shown" to the "keepLogged" preferences and asks DisclaimerPresenter for the
 * companies tied to the device id. The presenter answers through onSuccess or onError: a missing
 * or empty company list, or any error, opens registration; otherwise the hosting NewLoginActivity
 * adds its company fragment. On the "pushy" channel an extra consent row with tappable links
 * appears, and Continue stays disabled until its checkbox is ticked.
 */
package com.alvonia.wovo.fragment.disclaimer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewRegistrationActivity;
import com.alvonia.wovo.activities.TermsnCondPVActivity;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.customviews.LinkTouchMovementMethod;
import com.alvonia.wovo.customviews.TouchableSpan;
import com.alvonia.wovo.fragment.DisclaimerPresenter;
import com.alvonia.wovo.interfaces.IDisclaimerViewType;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONObject;

public class DisclaimerFragment extends Fragment implements NewContract.View {
    /**
     * Request codes passed to startActivityForResult when a consent link opens the privacy or
     * terms screen.
     */
    private final static int REQUEST_CODE_TERMS_AND_CONDITIONS = 100160;
    private final static int REQUEST_CODE_PRIVACY_POLICY = 100161;
    private Context context;
    private Bundle bundle;
    private TextView mTitleTextView, mDisclaimerTextView;
    private LinearLayout tncLayout;
    private CheckBox mTermsAndConditionsCheckBox;
    private TextView mTermAndConditionsTextView;
    private Button mContinueButton;
    /**
     * Shared by the Continue handler and onSuccess. Every write goes through apply(), so it is
     * saved to disk asynchronously.
     */
    private SharedPreferences.Editor editor;

    private CustomProgress progressBar;
    private DisclaimerPresenter mPresenter;
    private IDisclaimerViewType iDisclaimerViewType;

    /**
     * Keeps the callback that setEvent tells this class's name to. When the platform recreates the
     * fragment it uses the no-argument constructor below, so the field is null and that call is
     * skipped.
     */
    public DisclaimerFragment(IDisclaimerViewType iDisclaimerViewType) {
        this.iDisclaimerViewType = iDisclaimerViewType;
    }
    public DisclaimerFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // The application context is used, so the preferences editor does not depend on the host
        // activity.
        editor = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.disclaimer_fragment, container, false);
        // Order matters: init fills the view fields that initTextView and setEvent use afterwards.
        init(v);
        initTextView();
        setEvent();
        return v;
    }

    private void init(View v) {
        try{
            mTitleTextView = v.findViewById(R.id.titleTextView);
            mDisclaimerTextView = v.findViewById(R.id.disclaimerTextTexView);
            tncLayout = v.findViewById(R.id.tnc_layout);
            mTermsAndConditionsCheckBox = v.findViewById(R.id.termsAndConditionsCheckBox);
            mTermAndConditionsTextView = v.findViewById(R.id.termsAndConditionsTextView);
            mContinueButton = v.findViewById(R.id.continueButton);
            // Only the "pushy" channel, compared case-insensitively, shows the consent row. With
            // the fallback strings the row reads "By registering you agree to the following
            // Privacy Policy and Terms of Service". Its text must be set before
            // setChinaBuildTnCClickEvents, which copies the current text into a span.
            if(WovoApplication.getChannel().equalsIgnoreCase("pushy")){
                tncLayout.setVisibility(View.VISIBLE);
                String t_c = ResourceUtility.getString("moodle_web_terms_conditions", "By registering you agree to the following");
                String privacy = ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy");
                String and = ResourceUtility.getString("and", "and");
                String tc = ResourceUtility.getString("termsTxt", "Terms of Service");
                mTermAndConditionsTextView.setText(String.format("%s %s %s %s", t_c, privacy, and, tc));
                setChinaBuildTnCClickEvents();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The dialog cannot be cancelled by the user. It is shown and dismissed only through
        // setProgressBarVisibility.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
    }

    private void initTextView() {
        try{
            mTitleTextView.setText(ResourceUtility.getString("disclaimer", "Disclaimer"));
            mContinueButton.setText(ResourceUtility.getString("continue", "Continue"));
            setDisclaimerText();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the first occurrence of each localized phrase in the disclaimer and makes it bold. A
     * phrase that is not found (indexOf returns -1) stays plain, so a translation that words it
     * differently just loses the bold. For example, "Privacy Policy" is 14 characters, so its span
     * runs from the found start to start + 14.
     */
    private void setDisclaimerText() {
        String disclaimerString = ResourceUtility.getString("disclaimerSubText", "By accessing or using our application, you confirm that you have read, understood, and agree to our Terms of Service and Privacy Policy. If you are not familiar with our policies, please review the documents linked above. Please select Continue to proceed, or choose Exit to leave the application.");

        SpannableString spanStr = new SpannableString(disclaimerString);

        int termsStart = disclaimerString.indexOf(ResourceUtility.getString("termsTxt", "Terms of Services"));
        if (termsStart != -1) {
            int termsEnd = termsStart + ResourceUtility.getString("termsTxt", "Terms of Services").length();
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int privacyStart = disclaimerString.indexOf(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        if (privacyStart != -1) {
            int privacyEnd = privacyStart + ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy").length();
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mDisclaimerTextView.setText(spanStr);
    }
    /**
     * Creates the presenter with this fragment as its view, so the presenter's results come back
     * to onSuccess and onError.
     */
    private void setEvent() {
        try{
            mPresenter = new DisclaimerPresenter(this);
            if (iDisclaimerViewType != null) {
                iDisclaimerViewType.viewType(DisclaimerFragment.class.getName());
            }
            mContinueButton.setOnClickListener(continueButtonClickLister);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The host must be NewLoginActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    private void addCompanyFragment() {
        NewLoginActivity activity = (NewLoginActivity) requireActivity();
        activity.addCompanyFragment();
    }

    /**
     * Finishing the host after starting registration keeps Back from returning to the disclaimer.
     */
    private void navigateToRegisterScreen() {
        Intent intent = new Intent(requireActivity(), NewRegistrationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * The steps run in order: enable the receivers, save the flag, then ask for the device's
     * companies. The reply arrives later in onSuccess or onError.
     */
    private final View.OnClickListener continueButtonClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enablePushyReceivers(WovoApplication.getAppContext());
            editor.putBoolean("disclaimer_shown", true).apply();
            mPresenter.getCompany(Helper.getDeviceId());
        }
    };

    /**
     * Components are enabled by their fully qualified class names. The enabled state is kept by
     * the package manager across restarts, and DONT_KILL_APP keeps the process alive while it
     * changes.
     */
    private void enablePushyReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName bootReceiver = new ComponentName(context, "me.pushy.sdk.receivers.PushyBootReceiver");
        pm.setComponentEnabledSetting(bootReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        ComponentName updateReceiver = new ComponentName(context, "me.pushy.sdk.receivers.PushyUpdateReceiver");
        pm.setComponentEnabledSetting(updateReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Log.d("Pushy", "Pushy receivers have been enabled");
    }

    /**
     * Continue starts disabled and follows the checkbox on every change. If either phrase is
     * missing from the text, indexOf gives -1 and setSpan throws. That exception reaches the catch
     * in init, and the links are then not set.
     */
    private void setChinaBuildTnCClickEvents() {
        mContinueButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_highlighter));
        mContinueButton.setEnabled(false);
        mTermsAndConditionsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mContinueButton.setEnabled(isChecked));

        final int selectedColor = getResources().getColor(R.color.blue);

        mTermAndConditionsTextView.setMovementMethod(new LinkTouchMovementMethod());
        SpannableString spannableString = new SpannableString(mTermAndConditionsTextView.getText());
        // Both spans open TermsnCondPVActivity. The "TNCPP" extra picks the document ("privacy" or
        // "tnc"), and showAcceptDecline is true for both.
        TouchableSpan privacyPolicySpan = new TouchableSpan(selectedColor, Color.TRANSPARENT, Color.TRANSPARENT) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP", "privacy");
                intent.putExtra("showAcceptDecline",true);

                startActivityForResult(intent, REQUEST_CODE_PRIVACY_POLICY);
            }
        };

        TouchableSpan tnCSpan = new TouchableSpan(selectedColor, Color.TRANSPARENT, Color.TRANSPARENT) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP", "tnc");
                intent.putExtra("showAcceptDecline",true);
                startActivityForResult(intent, REQUEST_CODE_TERMS_AND_CONDITIONS);
            }
        };


        // With the fallback strings the prefix is 41 characters plus a space. So the privacy span
        // covers [42, 56), and "Terms of Service" (16 characters) covers [61, 77).
        int privacyStartIndex = spannableString.toString().indexOf(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        int privacyEndIndex = privacyStartIndex + ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy").length();

        int tncStartIndex = spannableString.toString().indexOf(ResourceUtility.getString("termsTxt", "Terms of Service"));
        int tncEndIndex = tncStartIndex + ResourceUtility.getString("termsTxt", "Terms of Service").length();

        spannableString.setSpan(privacyPolicySpan, privacyStartIndex, privacyEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(tnCSpan, tncStartIndex, tncEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        mTermAndConditionsTextView.setText(spannableString);
    }

    /**
     * VISIBLE shows the dialog only when it is not already added and the activity is still alive;
     * adding the same DialogFragment twice would throw. INVISIBLE and GONE both dismiss it. Any
     * other value is ignored.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            switch (visibility) {
                case View.VISIBLE:
                    if (!progressBar.isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        progressBar.show(getActivity().getSupportFragmentManager(), "");
                    }
                    break;
                case View.INVISIBLE:
                    if (progressBar.isAdded()) {
                        progressBar.dismiss();
                    }
                    break;
                case View.GONE:
                    if (progressBar.isAdded()) {
                        progressBar.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Three cases count as "no company": a null object, an object with no keys, or an object whose
     * "companyNames" array is empty. For example, {"companyNames":[]} saves
     * device_registered=false and opens registration. {"companyNames":["A"]} saves true and adds
     * the company fragment, and so does an object with other keys but no "companyNames".
     */
    @Override
    public void onSuccess(JSONObject object) {
        try {
            if (object == null || object.length() == 0 || (object.has("companyNames") && object.getJSONArray("companyNames").length() == 0)) {
                Log.e("onSuccess", "object is null or empty, loading Register screen");
                editor.putBoolean("device_registered", false).apply();
                navigateToRegisterScreen();
            } else {
                editor.putBoolean("device_registered", true).apply();
                addCompanyFragment();
            }
        } catch (Exception ex) {
            Logger.error("DisclaimerFragment", "onSuccess: has exception" + ex.getMessage() +
                    ", loading Register screen");
            navigateToRegisterScreen();
        }
    }

    /**
     * Every error, whatever its status code, goes to registration and leaves device_registered
     * unchanged.
     */
    @Override
    public void onError(String message, int statusCode) {
        navigateToRegisterScreen();
    }
}
