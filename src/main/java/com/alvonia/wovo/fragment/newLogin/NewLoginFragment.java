/*
 * Runs a two-step login picker. When its view is built, it asks the presenter for this device's
 * companies and fills a company spinner from the onSuccess reply. Picking a company asks for that
 * company's employee IDs, which fill a second spinner and set the shown ID and avatar. Both
 * spinners index straight into the two lists their adapters share. When arguments exist, the
 * earlier companyId and employeeId are selected again once each list arrives. Next passes the
 * chosen company and employee to SetPinFragment, while a "keepLogged" preferences editor stores
 * the keep-logged-in choice.
 */
package com.alvonia.wovo.fragment.newLogin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.TermsnCondPVActivity;
import com.alvonia.wovo.adapters.UserAdapter;
import com.alvonia.wovo.customviews.LinkTouchMovementMethod;
import com.alvonia.wovo.customviews.TouchableSpan;
import com.alvonia.wovo.fragment.NewLoginPresenter;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.model.NewLoginModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLoginFragment  extends Fragment implements NewContract.View{
    private TextView mTitleTextView, mCompanySpinnerTitleTextView, mEmployeeIdSpinnerTextView, mEmployeeIdTextView,
            mTermAndConditionsTextView;
    private Spinner mCompanyNameSpinner, mEmployeeIdSpinner;
    private UserAdapter mCompanyNameAdapter, mEmployeeIdAdapter;
    private ProgressBar mCompanyProgressBar, mEmployeeIdProgressBar;
    /**
     * Data behind the company spinner. onSuccess appends entries with only company id and name
     * set, leaving the employee fields as -1 and null.
     */
    private ArrayList<NewLoginModel> mCompanyData_ArrayList = new ArrayList<NewLoginModel>();
    /**
     * Data behind the employee spinner. It is cleared and refilled on each employeeIds reply, with
     * the company fields left as -1L and null.
     */
    private ArrayList<NewLoginModel> mEmployeeIdData_ArrayList = new ArrayList<NewLoginModel>();
    private ImageView mUserImageView;
    private NewLoginPresenter mPresenter;
    private Context context;
    /**
     * Fragment arguments. When not null, the title says welcome back and the previous company and
     * employee are selected again after loading.
     */
    private Bundle bundle;
    /**
     * Editor over the private "keepLogged" preferences, opened in onCreate and written by
     * initTextView and keepMeLoginListener.
     */
    private SharedPreferences.Editor editor;
    private Button mNextButton;
    private CheckBox mKeepMeLoginCheckBox, mTermsAndConditionsCheckBox;
    /**
     * Stays null when the no-argument constructor is used. setEvent checks it before reporting,
     * and it is handed on to SetPinFragment as it stands.
     */
    private ILoginViewType iLoginViewType;
    private LinearLayout tncLayout;

    public NewLoginFragment(){

    }

    /**
     * When Android recreates a fragment it calls the no-argument constructor, so after recreation
     * iLoginViewType is null.
     */
    @SuppressLint("ValidFragment")
    public NewLoginFragment(ILoginViewType iLoginViewType) {
        this.iLoginViewType = iLoginViewType;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapters, Glide loads, drawables and intents built later in this class.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, so initTextView and onSuccess can branch on whether
        // arguments were given.
        bundle = getArguments();
        editor = getActivity().getSharedPreferences("keepLogged",
                Context.MODE_PRIVATE).edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login_fragment, container, false);
        // Order matters: init finds the views, initTextView needs those views and the editor, and
        // setEvent attaches adapters before it starts the company request.
        init(view);
        initTextView();
        setEvent();
        return view;
    }

    private void init(View view) {
        try{
            mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
            mCompanySpinnerTitleTextView = (TextView) view.findViewById(R.id.companySpinnerTitleTexView);
            mEmployeeIdSpinnerTextView = (TextView) view.findViewById(R.id.employeeIDTitleSubjectTexView);
            mCompanyNameSpinner = (Spinner) view.findViewById(R.id.companyNameSpinner);
            mEmployeeIdSpinner = (Spinner) view.findViewById(R.id.employeeIdSpinner);
            mCompanyProgressBar = (ProgressBar) view.findViewById(R.id.companyProgressBar);
            mEmployeeIdProgressBar = (ProgressBar) view.findViewById(R.id.employeeIDProgressBar);
            mUserImageView = (ImageView) view.findViewById(R.id.userImageView);
            mEmployeeIdTextView = (TextView) view.findViewById(R.id.employeeIDTextView);
            mNextButton = (Button) view.findViewById(R.id.nextButton);
            mKeepMeLoginCheckBox = (CheckBox) view.findViewById(R.id.keepLoggedInCheckBox);
            tncLayout = (LinearLayout)view.findViewById(R.id.tnc_layout);
            mTermsAndConditionsCheckBox = (CheckBox) view.findViewById(R.id.termsAndConditionsCheckBox);
            mTermAndConditionsTextView = (TextView) view.findViewById(R.id.termsAndConditionsTextView);
            // Only on the "pushy" channel is the terms row shown. Its text joins four localized
            // pieces with spaces, so setChinaBuildTnCClickEvents can later find the two link
            // phrases inside it.
            if (WovoApplication.getChannel().equalsIgnoreCase("pushy")) {
                tncLayout.setVisibility(View.VISIBLE);
                mTermAndConditionsTextView.setText(String.format("%s %s %s %s",
                        ResourceUtility.getString("moodle_web_terms_conditions","By registering you agree to the following"),
                        ResourceUtility.getString("privacyPolicyTxt","Privacy Policy"),
                        ResourceUtility.getString("and","and"),
                        ResourceUtility.getString("termsTxt","Terms of Service")
                ));
                // Must follow setText, because the spans are built from the text the view holds at
                // that moment.
                setChinaBuildTnCClickEvents();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initTextView() {
        try{
            // With arguments the title is the welcome-back text, otherwise the plain welcome text.
            if(bundle != null)
                mTitleTextView.setText(ResourceUtility.getString("helloAgnTxt","Welcome Back!"));
            else
                mTitleTextView.setText(ResourceUtility.getString("welcomeTxt","Welcome"));
            mCompanySpinnerTitleTextView.setText(ResourceUtility.getString("selectcompany","Please select your company"));
            mEmployeeIdSpinnerTextView.setText(ResourceUtility.getString("selectempid","Select your employee ID"));
            mKeepMeLoginCheckBox.setText(ResourceUtility.getString("keepLoggedInTxt","Keep me logged in"));
            mNextButton.setText(ResourceUtility.getString("logintext","Login"));
            // On the "firebase" channel the checkbox starts checked. setChecked runs before
            // setEvent adds keepMeLoginListener, so the listener does not fire here.
            if(WovoApplication.getChannel().equalsIgnoreCase("firebase"))
                mKeepMeLoginCheckBox.setChecked(true);
            // "logged" follows the checkbox as it is shown, before the user touches it.
            editor.putBoolean("logged", mKeepMeLoginCheckBox.isChecked()).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setEvent(){
        try{
            mPresenter = new NewLoginPresenter(this);
            if (iLoginViewType != null)
                iLoginViewType.viewType(NewLoginFragment.class.getName());
            mCompanyNameAdapter = new UserAdapter(context, mCompanyData_ArrayList);
            mEmployeeIdAdapter = new UserAdapter(context, mEmployeeIdData_ArrayList);
            mCompanyNameSpinner.setAdapter(mCompanyNameAdapter);
            mEmployeeIdSpinner.setAdapter(mEmployeeIdAdapter);
            // The label tap and the company selection start with no listener. The label gets one
            // only when an employee is shown, and the company listener only after companies have
            // loaded.
            mEmployeeIdTextView.setOnClickListener(null);
            mCompanyNameSpinner.setOnItemSelectedListener(null);
            mNextButton.setOnClickListener(nextButtonClickLister);
            mEmployeeIdSpinner.setOnItemSelectedListener(employeeSpinnerLister);
            mKeepMeLoginCheckBox.setOnCheckedChangeListener(keepMeLoginListener);
            // Stays visible until onSuccess receives a reply carrying "companyNames".
            mCompanyProgressBar.setVisibility(View.VISIBLE);
            // The reply comes back through onSuccess, the same callback that handles employee
            // lists.
            mPresenter.getCompany(Helper.getDeviceId());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private View.OnClickListener nextButtonClickLister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                // Both selected positions index the backing lists. For example, company position 1
                // takes id and name from mCompanyData_ArrayList.get(1). If either list is empty,
                // get throws, the catch prints the error, and no navigation happens.
                Fragment fragment = new SetPinFragment(iLoginViewType);
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right);
                Bundle bundle = new Bundle();
                bundle.putString("employeeId", mEmployeeIdData_ArrayList.get(mEmployeeIdSpinner.getSelectedItemPosition()).getCompanyEmployeeId());
                bundle.putLong("companyId", mCompanyData_ArrayList.get(mCompanyNameSpinner.getSelectedItemPosition()).getCompanyId());
                bundle.putString("companyName", mCompanyData_ArrayList.get(mCompanyNameSpinner.getSelectedItemPosition()).getCompanyName());
                bundle.putString("employeeLogo", mEmployeeIdData_ArrayList.get(mEmployeeIdSpinner.getSelectedItemPosition()).getAvatarUrl());
                fragment.setArguments(bundle);
                // add, not replace, so this fragment stays in the container beneath
                // SetPinFragment.
                fragmentTransaction.add(R.id.fragment_container, fragment, "").commit();
                fragmentTransaction.addToBackStack(null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets a tap on the shown employee ID open the employee spinner. It is attached only once an
     * employee is shown.
     */
    private View.OnClickListener employeeLabelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mEmployeeIdSpinner.performClick();
        }
    };

    /**
     * Each company selection requests that company's employees, using the device id and the
     * company id as a string. The answer arrives in onSuccess's employeeIds branch.
     */
    private AdapterView.OnItemSelectedListener companySpinnerLister = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try{
                mEmployeeIdProgressBar.setVisibility(View.VISIBLE);
                // position comes from the spinner backed by mCompanyData_ArrayList, so it indexes
                // that list directly.
                mPresenter.getEmployee(Helper.getDeviceId(), String.valueOf(mCompanyData_ArrayList.get(position).getCompanyId()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Mirrors the picked employee into the label and loads that employee's avatar URL into the
     * image view with Glide.
     */
    private android.widget.AdapterView.OnItemSelectedListener employeeSpinnerLister = new android.widget.AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            try{
                mEmployeeIdTextView.setText(mEmployeeIdData_ArrayList.get(position).getCompanyEmployeeId());
                Glide.with(context).load(mEmployeeIdData_ArrayList.get(position).getAvatarUrl()).into(mUserImageView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Stores "logged" as the checkbox's new state. Any change also sets loggedOnce,
     * is_currently_logged and welcome_once_str to true.
     */
    private CompoundButton.OnCheckedChangeListener keepMeLoginListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (mKeepMeLoginCheckBox.isChecked()) {
                editor.putBoolean("logged", true).apply();
            } else {
                editor.putBoolean("logged", false).apply();
            }
            editor.putBoolean("loggedOnce", true).apply();
            // This put has no apply of its own. It is still written by the apply on the next line,
            // because the same editor holds all pending changes.
            editor.putBoolean("is_currently_logged", true);
            editor.putBoolean("welcome_once_str", true).apply();
        }
    };

    @Override
    public void setProgressBarVisibility(int visibility) {

    }

    /**
     * One callback serves both replies, and the keys present choose the branch. Each branch has
     * its own try, so a parse failure in one does not skip the other.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        try{
            if(jsonObject.has("companyNames")){
                mCompanyProgressBar.setVisibility(View.GONE);
                JSONArray companyNameJsonArray = jsonObject.getJSONArray("companyNames");
                // For an empty array nothing is added and companySpinnerLister is not attached, so
                // no employee request can follow.
                if(companyNameJsonArray.length() > 0 ){
                    for(int i = 0; i < companyNameJsonArray.length(); i++){
                        JSONObject companyObject = companyNameJsonArray.getJSONObject(i);
                        mCompanyData_ArrayList.add(new NewLoginModel(
                                companyObject.getLong("companyID"),
                                companyObject.getString("companyName"),
                                -1,
                                null,
                                null
                        ));
                    }
                    mCompanyNameAdapter.notifyDataSetChanged();
                    // Attached only after the list has entries, so every position it receives
                    // indexes a real company.
                    mCompanyNameSpinner.setOnItemSelectedListener(companySpinnerLister);
                }
                // Runs after the list is filled, because it searches that list for the id in the
                // arguments.
                if(bundle != null)
                    setPreviousCompanyToSpinner();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            if (jsonObject.has("employeeIds")) {
                // Cleared first, so each company's IDs replace the previous company's instead of
                // piling up.
                mEmployeeIdData_ArrayList.clear();
                mEmployeeIdProgressBar.setVisibility(View.GONE);
                JSONArray employeeIdJsonArray = jsonObject.getJSONArray("employeeIds");
                if (employeeIdJsonArray.length() > 0) {
                    for (int i = 0; i < employeeIdJsonArray.length(); i++) {
                        JSONObject employeeObject = employeeIdJsonArray.getJSONObject(i);
                        mEmployeeIdData_ArrayList.add(new NewLoginModel(
                                -1L,
                                null,
                                employeeObject.getInt("avtarId"),
                                employeeObject.getString("avtarURL"),
                                employeeObject.getString("companyEmployeeID")
                        ));
                    }
                    mEmployeeIdAdapter.notifyDataSetChanged();
                }
                // A new user sees the first employee, or an empty label when there are none. A
                // returning user gets the ID from the arguments matched.
                if (bundle == null)
                    employeeIdSpinnerSelector(mEmployeeIdData_ArrayList.size() > 0);
                else
                    setPreviousEmployeeSpinner();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, int errorCode) {

    }

    /**
     * Compares the two longs as strings. For example, argument companyId 42 becomes "42" and
     * selects the first entry whose id is 42. With no match the selection stays as it was. getLong
     * gives 0 when the key is absent.
     */
    private void setPreviousCompanyToSpinner(){
        try{
            for(int i = 0; i < mCompanyData_ArrayList.size(); i++){
                if(String.valueOf(mCompanyData_ArrayList.get(i).getCompanyId()).equals(String.valueOf(bundle.getLong("companyId")))) {
                    mCompanyNameSpinner.setSelection(i);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both IDs are trimmed and compared ignoring case, so a stored " E12 " matches "e12". The
     * label tap listener is attached only on a match.
     */
    private void setPreviousEmployeeSpinner(){
        try{
            for(int i = 0; i < mEmployeeIdData_ArrayList.size(); i++){
                if(String.valueOf(mEmployeeIdData_ArrayList.get(i).getCompanyEmployeeId().trim()).equalsIgnoreCase(bundle.getString("employeeId").trim())) {
                    mEmployeeIdSpinner.setSelection(i);
                    mEmployeeIdTextView.setOnClickListener(employeeLabelOnClickListener);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When b is true, entry 0 fills the label and image and the label opens the spinner. When
     * false, the label is cleared, detached, and Glide is given "" for the image.
     */
    private void employeeIdSpinnerSelector(boolean b){
        try{
            mEmployeeIdTextView.setOnClickListener(b ? employeeLabelOnClickListener : null);
            mEmployeeIdTextView.setText(b ? mEmployeeIdData_ArrayList.get(0).getCompanyEmployeeId() : "");
            Glide.with(context).load(b ? mEmployeeIdData_ArrayList.get(0).getAvatarUrl() : "").into(mUserImageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns on two receiver components named by class string, for boot and app update.
     * DONT_KILL_APP keeps the process running while the setting changes.
     */
    private void enablePushyReceivers(Context context) {
        ComponentName bootReceiver = new ComponentName(context, "me.pushy.sdk.receivers.PushyBootReceiver");
        ComponentName appUpdateReceiver = new ComponentName(context, "me.pushy.sdk.receivers.PushyUpdateReceiver");
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(appUpdateReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Log.d("Pushy", "Pushy receivers have been enabled");
    }

    /**
     * Next starts disabled and follows the terms checkbox, so login needs that box ticked.
     */
    private void setChinaBuildTnCClickEvents() {
        mNextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_highlighter));
        mNextButton.setEnabled(false);
        mTermsAndConditionsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mNextButton.setEnabled(isChecked);
        });
        int mHighlightTxtColor = getResources().getColor(R.color.blue);
        // Without this movement method, touches on the text would not reach the spans set below.
        mTermAndConditionsTextView.setMovementMethod(new LinkTouchMovementMethod());
        Spannable spannableString = new SpannableString(mTermAndConditionsTextView.getText());

        // Both spans open TermsnCondPVActivity, passing "TNCPP" as "privacy" or "tnc" to pick the
        // page, with showAcceptDecline set to true.
        TouchableSpan privacyPolicySpan = new TouchableSpan(mHighlightTxtColor, 0, 0) {
            @Override public void onClick(View widget) {
                Intent intent = new Intent(context, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP","privacy");
                intent.putExtra("showAcceptDecline",true);
                startActivity(intent);
            }};
        TouchableSpan tnCSpan = new TouchableSpan(mHighlightTxtColor, 0, 0) {
            @Override public void onClick(View widget) {
                Intent intent = new Intent(context, TermsnCondPVActivity.class);
                intent.putExtra("TNCPP","tnc");
                intent.putExtra("showAcceptDecline",true);
                startActivity(intent);
            }};

        // Each span runs from the indexOf of its localized phrase in the joined text to that index
        // plus the phrase length. With the defaults, "Privacy Policy" starts at 42 with length 14,
        // so it ends at 56. "Terms of Service" starts at 61 with length 16, so it ends at 77.
        int privacyPolicyStart = spannableString.toString().indexOf(ResourceUtility.getString(
                "privacyPolicyTxt", "Privacy Policy"));
        int privacyPolicyLength = ResourceUtility.getString("privacyPolicyTxt",
                "Privacy Policy").length();
        int privacyPolicyEnd = privacyPolicyLength + privacyPolicyStart;
        int termAndConditionsStart = spannableString.toString().indexOf(ResourceUtility.getString(
                "termsTxt", "Terms of Service"));
        int termAndConditionsLength = ResourceUtility.getString("termsTxt",
                "Terms of Service").length();
        int termAndConditionsEnd = termAndConditionsLength+termAndConditionsStart;

        // The spans are set on a copy of the text, so setText on the next line is what puts the
        // clickable version on screen.
        spannableString.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(tnCSpan, termAndConditionsStart, termAndConditionsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTermAndConditionsTextView.setText(spannableString);
    }
}
