/*
 * Asks the employee for their ID within a company chosen earlier, checks it through the presenter,
 * and moves to the next registration, login or switch-device screen depending on the reply. When
 * the view is created it binds the widgets, sets the localized labels, wires the Next and
 * edit-company buttons and requests the avatar list. Both the avatar list and the validation reply
 * arrive in onSuccess, which tells them apart by the "array" key. Avatar URLs are kept in
 * avatarMap keyed by id, and the URL at key 1 is the one shown and passed forward. The company id
 * and name come from the fragment arguments and are carried into each hand-off.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.SwitchedDeviceActivity;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.fragment.NewRegisterPresenter;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.ResourceUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeIdFragment extends Fragment implements NewContract.View {
    private static final String LOG_TAG = "EmployeeIdFragment";

    private CustomProgress progressBar;
    private TextView mYourCompanyTitleTextView, mYourEmployeeIdTitleTextView,
            mCompanyNameTextView;
    private TextInputLayout mEmployeeIdInputLayout;
    private TextInputEditText mEmployeeEditText;
    private ImageView mUserAvatar, mEditCompanyIdImageView;
    private Button mNextButton;
    private String companyId, companyName;
    private Context context;
    private NewRegisterPresenter mPresenter;
    /**
     * Last avatar list received; replaced each time a reply with an "array" key arrives.
     */
    private JSONArray array;

    /**
     * Raw map from avatar id (an Integer from getInt) to its URL string. It is cleared and
     * refilled on each avatar reply, read with key 1 for the default avatar, and serialized whole
     * into the profile fragment's arguments.
     */
    private Map avatarMap = new HashMap();
    /**
     * Glide defaults, filled in setEvent: a placeholder while the image loads and an error
     * drawable if loading fails.
     */
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Receives the name of the screen now showing. It is null when the no-argument constructor is
     * used, and every call on it is guarded.
     */
    private ILoginViewType iLoginViewType;

    public EmployeeIdFragment(ILoginViewType viewType) {
        this.iLoginViewType = viewType;
    }

    /**
     * The no-argument constructor, which Android uses to recreate fragments, leaves iLoginViewType
     * null, so the screen-name callbacks are skipped.
     */
    public EmployeeIdFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for Toast, Glide, dialogs and intents. onAttach runs before onCreateView, so it is
        // set by the time any of these are used.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is added and should hold "companyId" and
        // "companyName"; getString returns null for a missing key.
        Bundle bundle = this.getArguments();
        companyId = bundle.getString("companyId");
        companyName = bundle.getString("companyName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee_id, container, false);
        // Order matters: initView must bind the views before setEvent and initTextView use them.
        initView(view);
        setEvent();
        initTextView();
        return view;
    }

    private void initView(View view) {
        mYourCompanyTitleTextView = view.findViewById(R.id.titleTextView);
        mYourEmployeeIdTitleTextView = view.findViewById(R.id.subTitleTextView);
        mEmployeeEditText = view.findViewById(R.id.employeeIDTextView);
        mEmployeeIdInputLayout = view.findViewById(R.id.employeeIdInputLayout);
        mCompanyNameTextView = view.findViewById(R.id.companyNameTextView);
        mUserAvatar = view.findViewById(R.id.userAvatar);
        mEditCompanyIdImageView = view.findViewById(R.id.editCompanyImageView);
        mNextButton = view.findViewById(R.id.nextButton);
    }

    private void initTextView() {
        // Each label is looked up by key, with English text passed as the second argument.
        mYourCompanyTitleTextView.setText(ResourceUtility.getString("yourcompany","Your Company"));
        mYourEmployeeIdTitleTextView.setText(ResourceUtility.getString("enterEmpIdTxt","Please enter your Employee ID"));
        mEmployeeIdInputLayout.setHint(ResourceUtility.getString("empIdTxt","Employee Id"));
        mNextButton.setText(ResourceUtility.getString("next","Next"));
    }

    private void setEvent() {
        // The company name is set here because companyName is only filled in onCreate.
        mCompanyNameTextView.setText(companyName);
        progressBar = new CustomProgress();
        // The progress dialog cannot be dismissed by the user. It stays until
        // setProgressBarVisibility is called with GONE.
        progressBar.setCancelable(false);
        // The presenter is given this fragment as its NewContract.View, which onSuccess, onError
        // and setProgressBarVisibility implement.
        mPresenter = new NewRegisterPresenter(this);

        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is trimmed, so input made only of spaces counts as empty and shows the
                // inline error instead of calling the presenter.
                String employeeId = mEmployeeEditText.getEditableText().toString().trim();

                mEmployeeEditText.clearFocus();
                // Clears any earlier layout error before a new attempt; a new failure sets it
                // again in employeeIDValidateFailure.
                mEmployeeIdInputLayout.setErrorEnabled(false);

                if (employeeId.isEmpty()) {
                    mEmployeeEditText.setError("Employee ID can't be empty");
                } else {
                    // Sends the same trimmed text, together with the company id and the device id.
                    mPresenter.validateEmployeeID(mEmployeeEditText.getEditableText().toString().trim(), companyId, Helper.getDeviceId());
                }
            }
        });

        mEditCompanyIdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing the company hands off to the activity's back handling.
                getActivity().onBackPressed();
            }
        });
        // Tells the host this screen is showing. onDestroy reports "CompanyCodeFragment" when this
        // fragment goes away.
        if (iLoginViewType != null) {
            iLoginViewType.viewType(LOG_TAG);
        }
        // Requested on every view creation; the reply is handled in onSuccess under the "array"
        // key.
        mPresenter.getAvatars();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iLoginViewType != null) {
            iLoginViewType.viewType("CompanyCodeFragment");
        }
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        // progressBar stays null until setEvent runs, so earlier calls do nothing. Values other
        // than VISIBLE and GONE, such as INVISIBLE, are ignored.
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
    public void onSuccess(JSONObject response) {
        try {
            if (response.has("array")) {
                array = response.getJSONArray("array");
                // Cleared so that ids from an earlier reply do not remain.
                avatarMap.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // For example, the item {"id":1, ...} stores its URL under key 1. A later item
                    // with the same id replaces the earlier entry.
                    avatarMap.put(item.getInt("id"), item.getString("azureURL"));
                }
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(avatarMap.get(1)).into(mUserAvatar);
            } else {
                // optString never returns null, so this comparison is safe when "response" is
                // absent.
                if (response.optString("response").equals("callSwitchDeviceAPI")) {
                    switchDeviceShowScreen();
                } else {
                    if (response.has("companyEmployeeIDNum") || response.has("id")) {
                        onEmployeeIDValidateSuccess();
                    } else {
                        if (response.has("responseStatus")) {
                            if (response.getString("responseStatus").equals("inactive_worker")) {
                                String message = ResourceUtility.getString("inactive_worker","Your profile is resigned, please contact your Factory");
                                // An inactive worker gets both a dialog and an error on the input
                                // field.
                                DialogUtility.showEmployeeDeactivateError(context, message, (ResourceUtility.getString("Error","Error")));
                                employeeIDValidateFailure(message);
                            } else if (response.getString("responseStatus").equals("UserAlreadyRegisteredNotMappedToAnyDevice")) {
                                onEmployeeIDValidateSuccess();
                            } else if (response.getString("responseStatus").equalsIgnoreCase("UserAlreadyRegisteredOnSameDevice")) {
                                userAlreadyRegisteredSameDevice();
                             } else if (response.getString("responseStatus").equalsIgnoreCase("UserAlreadyRegisteredOnAnotherDevice")) {
                                userAlreadyRegisteredAnotherDevice();
                            } else if (response.getString("responseStatus").equalsIgnoreCase("InvalidEmployeeID")) {
                                // employeeIDValidateFailure shows one fixed message, whatever
                                // string it receives.
                                employeeIDValidateFailure(response.getString("responseStatus"));
                            }
                        } else {
                            employeeIDValidateFailure("Something Went Wrong");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only printed; the screen stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String Message, int statusCode) {
        // Concatenating with "" turns a null message into the text "null" instead of throwing.
        Toast.makeText(context, "" + Message, Toast.LENGTH_SHORT).show();
    }

    private void onEmployeeIDValidateSuccess() {
        //Proceed to the user profile fragment
        Fragment userProfileFragment = new UserProfileFragment(iLoginViewType);
        // Builds the UserProfileFragment arguments inside one try block. If an exception occurs
        // partway, the later entries are left out and the fragment is still shown. For example,
        // with no avatar under id 1, the employeeLogoId step throws, so "employeeLogoId" and
        // "data" are missing.
        FragmentTransaction fragmentTransaction = this.requireActivity().getSupportFragmentManager().beginTransaction();
        // Uses the same enter and exit pair for the forward move and for popping back.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        Bundle bundle = new Bundle();
        try {
            bundle.putString("companyId", companyId);
            bundle.putString("companyName", companyName);
            bundle.putString("employeeId", mEmployeeEditText.getEditableText().toString().trim());
            // Holds the id-1 URL only when the map has more than one entry; otherwise it is an
            // empty string.
            bundle.putString("employeeLogo", avatarMap.size() > 1 ? avatarMap.get(1).toString() : "");
            // Finds a key whose value equals the id-1 URL and casts it to int.
            bundle.putInt("employeeLogoId", (int) getKeyFromValue(avatarMap, avatarMap.get(1).toString()));
            // The raw map is cast to Serializable, which holds for the HashMap created here.
            bundle.putSerializable("data", (Serializable) avatarMap);
        } catch (Exception e) {
            Logger.error(LOG_TAG,  "onEmployeeIDValidateSuccess : error : "+e.toString());
            e.printStackTrace();
        }
        userProfileFragment.setArguments(bundle);
        // add, not replace, so this fragment stays underneath the profile screen.
        fragmentTransaction.add(R.id.fragment_container, userProfileFragment, "").commit();
        fragmentTransaction.addToBackStack(null);
    }

    private void userAlreadyRegisteredSameDevice() {
        // Shows a full-screen, transparent-background dialog for a user already registered on this
        // device. Its only visible action leads to login.
        final Dialog dialog = new Dialog(context);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = (float) 0.1;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no);
        dialog.setCanceledOnTouchOutside(false);
        // Dynamic matching parent width and height on runtime
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        final TextView buttonOK = (TextView) dialog.findViewById(R.id.buttonOK);
        final TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        final TextView confirmationTextView = (TextView) dialog.findViewById(R.id.confirmationTV);
        final TextView companyNameTextView = (TextView) dialog.findViewById(R.id.companyNameTv);
        confirmationTextView.setText(ResourceUtility.getString("helloAgnTxt","Welcome Back"));
        companyNameTextView.setText(ResourceUtility.getString("switchDeviceAccessTxt","Looks like you have already registered on WOVO on same device. Do you want to login?"));
        // The OK button is hidden, so the cancel button, relabelled as Login, is the only action.
        // Both buttons call navigateToLogin.
        buttonOK.setVisibility(View.GONE);
        buttonCancel.setText(ResourceUtility.getString("login","Login").toUpperCase());
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                navigateToLogin();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                navigateToLogin();
            }
        });
        dialog.show();
    }

    private void userAlreadyRegisteredAnotherDevice() {
        //Ask for user about switch device.
        final Dialog dialog = new Dialog(context);
        // Setting dialogview
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Sets a light dim behind the dialog.
        layoutParams.dimAmount = (float) 0.1;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_yes_no);
        dialog.setCanceledOnTouchOutside(false);
        // Dynamic matching parent width and height on runtime
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        final TextView buttonOK = (TextView) dialog.findViewById(R.id.buttonOK);
        final TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        final TextView confirmationTextView = (TextView) dialog.findViewById(R.id.confirmationTV);
        final TextView companyNameTextView = (TextView) dialog.findViewById(R.id.companyNameTv);
        confirmationTextView.setText(ResourceUtility.getString("helloAgnTxt","Welcome Back"));
        // Offers to switch to this device or to keep access on the old one.
        companyNameTextView.setText(ResourceUtility.getString("olddevice","Looks like you have already registered on WOVO on another device. Do you want to switch access through this device and unlink your other device?"));
        buttonOK.setText(ResourceUtility.getString("switchdevice","Switch To This Device").toUpperCase());
        buttonCancel.setText(ResourceUtility.getString("keepaccess","Keep Access On Old Device").toUpperCase());
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Unlike the other hand-offs, this ID is sent without trim(). onSuccess opens
                // SwitchedDeviceActivity when a reply's "response" equals "callSwitchDeviceAPI".
                String empId=mEmployeeEditText.getEditableText().toString();
                mPresenter.callSwitchDeviceAPI(companyId,empId);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Keeping the old device opens the login screen with no extras and closes this
                // activity.
                startActivity(new Intent(context, NewLoginActivity.class));
                getActivity().finish();
            }
        });
        dialog.show();
    }

    private void employeeIDValidateFailure(String errorString) {
        // One fixed localized message is shown; errorString is not read.
        mEmployeeIdInputLayout.setError(ResourceUtility.getString("invalidEmployeeIDTxt","Invalid Employee ID. Please try again"));
    }

    public void navigateToLogin() {
        // Opens the login activity with the company, the employee and, when available, the avatar,
        // sets "Config" to "WelcomeBackFragment", and finishes the host activity.
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing login instance.
        Intent loginIntent = new Intent(context, NewLoginActivity.class);
        try {
            loginIntent.putExtra("companyId", companyId);
            loginIntent.putExtra("companyName", companyName);
            loginIntent.putExtra("employeeId", mEmployeeEditText.getEditableText().toString().trim());
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Adds the logo extra only when the map holds more than one entry.
            if (avatarMap.size() > 1) {
                loginIntent.putExtra("employeeLogo", avatarMap.get(1).toString());
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG,  "navigateToLogin : error : "+e.toString());
            e.printStackTrace();
        }
        // Placed outside the try block, so it is set even if an extra above failed.
        loginIntent.putExtra("Config", "WelcomeBackFragment");
        startActivity(loginIntent);
        requireActivity().finish();
    }

    public void switchDeviceShowScreen() {
        try {
            startActivity(new Intent(context, SwitchedDeviceActivity.class)
                    .putExtra("employeeId", mEmployeeEditText.getEditableText().toString().trim())
                    .putExtra("companyName", companyName)
                    .putExtra("avatarUrl", avatarMap.size() > 1 ? avatarMap.get(1).toString() : "")
                    .putExtra("companyId", companyId));
            // Finish runs only if startActivity did not throw; otherwise the error is logged and
            // the user stays on this screen.
            requireActivity().finish();
        } catch (Exception e) {
            Logger.error(LOG_TAG,  "switchDeviceShowScreen : error : "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Scans the keys in map order and returns the first one whose value equals the given value, or
     * null when none matches.
     */
    private Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }
}
