/*
 * Shows a six-digit PIN entry for an employee chosen on an earlier screen, submits it through
 * NewLoginPresenter and, on a successful login, stores session data and restarts NewLoginActivity.
 * The employee id, company id, company name and logo come from the arguments bundle in onCreate
 * and are later passed on to the login call or to the reset screen. Typing the sixth digit closes
 * the keyboard and runs the Next handler, which hands the PIN to the host activity and then to the
 * presenter. The presenter gets this fragment as its view, and results come back through
 * setProgressBarVisibility, onSuccess and onError. When present, iLoginViewType is told this class
 * name once the view is built and WelcomeBackFragment's name on detach.
 */
package com.alvonia.wovo.fragment.newLogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.goodiebag.pinview.Pinview;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.fragment.NewLoginPresenter;
import com.alvonia.wovo.fragment.forgotPin.SecurityQuestionFragment;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.KeyboardUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;

import org.json.JSONObject;

public class SetPinFragment extends Fragment implements NewContract.View {

    private ImageView mShowPinImageView;
    private LinearLayout mParentView;
    private Context mContext;
    private Button mNextButton;
    private Pinview mPinView;
    /**
     * True keeps the Pinview masked, and the first icon set in setEvents matches that state.
     */
    private boolean showPassword = true;
    private TextView mErrorTextView;
    private TextView mForgotPinTextView;
    private TextView mEnterPinTextView;
    private TextView mResetTextView;
    private ILoginViewType iLoginViewType;
    /**
     * These four values are read from the arguments and copied unchanged into the
     * SecurityQuestionFragment bundle.
     */
    private long companyId;
    private String companyName;
    private String employeeId;
    private String employeeLogo;

    /**
     * The parameterless constructor, which the system uses when it recreates the fragment, leaves
     * iLoginViewType null; the view type updates are then skipped.
     */
    public SetPinFragment(ILoginViewType iLoginViewType) {
        this.iLoginViewType = iLoginViewType;
    }

    public SetPinFragment() {
    }

    /**
     * Created in setEvents, so it exists only once onCreateView has run.
     */
    private NewLoginPresenter mPresenter;
    private CustomProgress progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is added; without them the next line throws a
        // NullPointerException, and getLong gives 0 for a missing companyId.
        Bundle bundle = getArguments();
        companyId = bundle.getLong("companyId");
        companyName = bundle.getString("companyName");
        employeeId = bundle.getString("employeeId");
        employeeLogo = bundle.getString("employeeLogo");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_pin, container, false);
        // The order matters: setEvents uses the views that init finds, and it uses mContext, which
        // onAttach has already set.
        init(v);
        initText();
        setEvents();
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes true while resumed and false from onPause, so the views are toggled in step with
        // the lifecycle.
        AppUtils.setElementsActive(mParentView, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setElementsActive(mParentView, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When this screen leaves, the host is told that WelcomeBackFragment is current again.
        if (iLoginViewType != null) {
            iLoginViewType.viewType(WelcomeBackFragment.class.getName());
        }
    }

    private void init(@NonNull View v) {
        mParentView = v.findViewById(R.id.parentLyt);
        mPinView = v.findViewById(R.id.pinView);
        mErrorTextView = v.findViewById(R.id.errorTextView);
        mShowPinImageView = v.findViewById(R.id.showPinImageView);
        mForgotPinTextView = v.findViewById(R.id.forgotPinTextTextView);
        mResetTextView = v.findViewById(R.id.resetTextView);
        mEnterPinTextView = v.findViewById(R.id.enterPinTextView);
        mNextButton = v.findViewById(R.id.nextButton);
    }

    private void initText() {
        mNextButton.setText(ResourceUtility.getString("next", "Next"));
        mEnterPinTextView.setText(ResourceUtility.getString("6digit", "Enter your 6-digit PIN code"));
        // The trailing tab keeps the Reset link from running into this label.
        mForgotPinTextView.setText(ResourceUtility.getString("forgotpincode", "Forgot your PIN code?") + "\t");
        // Wraps the localized Reset label in a font tag carrying the blue_one color value.
        mResetTextView.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.blue_one) + "'>" + ResourceUtility.getString("reset", "Reset") + "</font>"));
    }

    private void setEvents() {
        progressBar = new CustomProgress();
        // Not cancelable, so the user cannot dismiss the dialog while a login request is running.
        progressBar.setCancelable(false);
        mPresenter = new NewLoginPresenter(this);

        mPinView.requestPinEntryFocus();

        mShowPinImageView.setBackground(mContext.getResources().getDrawable(R.drawable.ic_hide_pin1));
        mShowPinImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first tap makes showPassword false, so the digits become visible
                // and the icon switches to ic_show_pin1; a second tap masks them again.
                showPassword = !showPassword;
                mPinView.setPassword(showPassword);
                mShowPinImageView.setBackground(showPassword ? mContext.getResources().getDrawable(R.drawable.ic_hide_pin1) :
                        mContext.getResources().getDrawable(R.drawable.ic_show_pin1));
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = mPinView.getValue();
                // Only exactly six characters submit; shorter input does nothing and shows no
                // error.
                if (pwd.length() == 6) {
                    ((NewLoginActivity) getActivity()).storePassword(pwd);
                    mPresenter.loginUser(employeeId, pwd, companyId);
                }
            }
        });

        mPinView.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                // This fires on each entered digit but acts only once the value reaches six, then
                // reuses the Next handler by simulating a click.
                if (mPinView.getValue().length() == 6) {
                    KeyboardUtils.forceCloseKeyboard(mParentView);
                    mNextButton.performClick();
                }
            }
        });

        mResetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.forceCloseKeyboard(mForgotPinTextView);
                // The reset screen gets the same view-type listener and the same four arguments
                // this fragment received.
                Fragment frag = new SecurityQuestionFragment(iLoginViewType);
                FragmentTransaction ftt = requireActivity().getSupportFragmentManager().beginTransaction();
                ftt.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                Bundle bundle = new Bundle();
                bundle.putString("employeeId", employeeId);
                bundle.putLong("companyId", companyId);
                bundle.putString("companyName", companyName);
                bundle.putString("employeeLogo", employeeLogo);
                frag.setArguments(bundle);
                // The fragment is added over this one in fragment_container, so this fragment
                // stays underneath.
                ftt.add(R.id.fragment_container, frag, "").commit();
                ftt.addToBackStack(null);
            }
        });
        // Marks this fragment as the current login view once its listeners are in place.
        if (iLoginViewType != null) {
            iLoginViewType.viewType(SetPinFragment.class.getName());
        }

    }

    @Override
    public void setProgressBarVisibility(int progressBarVisibility) {
        // Any error shown earlier is hidden whenever the progress state changes.
        mErrorTextView.setVisibility(View.GONE);

        if (progressBar != null) {
            // Values other than VISIBLE and GONE, such as INVISIBLE, leave the dialog as it is.
            if (progressBarVisibility == View.VISIBLE) {
                progressBar.show(getChildFragmentManager(), "");
                progressBar.setVisibility(true);
            } else if (progressBarVisibility == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);
            }
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {
            // getString throws a JSONException if token, privatetoken or cultureKey is missing;
            // the catch only prints the trace, so nothing further is stored and no activity is
            // started.
            String token = jsonObject.getString("token");
            String moodlePrivateToken = jsonObject.getString("privatetoken");
            // This is the same keepLogged file whose login flags WelcomeBackFragment writes.
            SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("moodleToken", token).apply();
            sharedPreferences.edit().putString("moodlePrivateToken", moodlePrivateToken).apply();
            // optString returns an empty string for a missing key, so an absent or empty username
            // both take this branch; for example, employeeId "E12" and companyId 7 give
            // "E12_companyCode_7".
            if (jsonObject.optString("username").isEmpty() == true) {
                // No user name returned: build one from employee id and company id
                sharedPreferences.edit().putString("username", employeeId + "_companyCode_" + companyId).apply();
            } else {
                sharedPreferences.edit().putString("username", jsonObject.getString("username")).apply();
            }
            // The employee id goes both to the preferences helper and to StorageUtils.
            Helper.saveStringValueToPreferences("PREFERENCES_EMP_ID", employeeId);
            StorageUtils.getInstance().setEmployeeId(employeeId);
            // Clearing this flag lets the session-expired popup appear again later.
            StorageUtils.getInstance().setSessionExpirePopupDisplaying(false);

            // The extras of a notification tapped while logged out go on with the login.
            mContext.startActivity(new Intent(mContext, NewLoginActivity.class).putExtras(requireActivity().getIntent()).
                    putExtra("cultureKey", jsonObject.getString("cultureKey")).
                    putExtra("mode","NewLogin"));
            // The new NewLoginActivity carries mode "NewLogin" and the server's cultureKey, and
            // finishing the current host leaves only that new instance.
            requireActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int code) {
        // Shows the presenter's message; the next setProgressBarVisibility call hides it again.
        mErrorTextView.setText(error);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

}
