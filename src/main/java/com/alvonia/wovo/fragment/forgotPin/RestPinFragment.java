/*
 * Lets an employee enter a new 6-character PIN and sends it, together with the company and
 * employee ids taken from the fragment's arguments, through NewLoginPresenter.updatePin. An eye
 * icon switches the PIN view's password mode and swaps its own drawable. On success the keyboard
 * closes and a confirmation popup appears; its callback restarts NewLoginActivity and finishes the
 * current host. Errors from the presenter are ignored. The ILoginViewType listener receives this
 * class's name when the events are wired and again on detach.
 */
package com.alvonia.wovo.fragment.forgotPin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.goodiebag.pinview.Pinview;
import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.fragment.DialogFragment.UpdatedProfilePopUp;
import com.alvonia.wovo.fragment.NewLoginPresenter;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.KeyboardUtils;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONObject;

public class RestPinFragment extends Fragment implements NewContract.View {
    /**
     * Filled from the arguments in onCreate. If that step fails they keep Java defaults (0 and
     * null).
     */
    private long companyId;
    private String companyName;
    private String employeeId;
    private String employeeLogo;
    private Context context;

    private ILoginViewType iLoginViewType;

    private CustomProgress progressBar;
    private NewLoginPresenter mPresenter;

    /**
     * Starts false, to match the "show" icon set in setEvents. Each tap on the icon flips it,
     * passes it to Pinview.setPassword and picks the drawable.
     */
    private boolean showPassword = false;
    private LinearLayout mParentView;
    private Pinview mPin;
    private TextView mTitleTextView,mSubjectTextView;
    private Button mRestPinButton;
    private ImageView mShowPinImageView;

    public RestPinFragment() {
    }

    public RestPinFragment(ILoginViewType iLoginViewType) {
        this.iLoginViewType =iLoginViewType;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, getArguments returns null and getLong throws NullPointerException.
        // The catch prints it, and the fields stay at their defaults.
        try {
            Bundle bundle = getArguments();
            companyId = bundle.getLong("companyId");
            companyName = bundle.getString("companyName");
            employeeId = bundle.getString("employeeId");
            employeeLogo = bundle.getString("employeeLogo");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.fragment_rest_pin, container, false);
        init(v);
        initText();
        setEvents();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the layout's elements are active only while the fragment is
        // resumed.
        AppUtils.setElementsActive(mParentView, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setElementsActive(mParentView, false);
    }

    private void init(View v) {
        mParentView = v.findViewById(R.id.parentLyt);
        mPin = v.findViewById(R.id.pinView);
        mTitleTextView = v.findViewById(R.id.titleTextView);
        mSubjectTextView = v.findViewById(R.id.subjectTexView);
        mRestPinButton = v.findViewById(R.id.resetPinButton);
        mShowPinImageView = v.findViewById(R.id.showPinImageView);
    }

    private void initText() {
        try{
            mTitleTextView.setText(ResourceUtility.getString("newPinCode", "New pin code"));
            mSubjectTextView.setText(ResourceUtility.getString("newPinCodeSubject", "Create a new pin code that is easier to remember"));
            mRestPinButton.setText(ResourceUtility.getString("resetPin", "Reset Pin").toUpperCase());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setEvents() {
        try{
            // The progress dialog exists before the presenter is created, so the presenter's
            // progress calls find it non-null.
            progressBar = new CustomProgress();
            progressBar.setCancelable(false);
            mPresenter = new NewLoginPresenter(this);
            mPin.requestPinEntryFocus();
            mShowPinImageView.setBackground(context.getResources().getDrawable(R.drawable.ic_show_pin1));
            mRestPinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = mPin.getValue();
                    // Shorter input is ignored without any message. For example, "12345" sends
                    // nothing.
                    if (input.length() == 6) { // only a complete 6-digit PIN is sent
                        // The company id goes out as a decimal string; for example, 42L becomes
                        // "42".
                        mPresenter.updatePin(String.valueOf(companyId), employeeId, input);
                    }
                }
            });

            mShowPinImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPassword = !showPassword;
                    mPin.setPassword(showPassword);
                    mShowPinImageView.setBackground(showPassword?context.getResources().getDrawable(R.drawable.ic_hide_pin1):context.getResources().getDrawable(R.drawable.ic_show_pin1));
                }
            });
            if(iLoginViewType !=null){
                iLoginViewType.viewType(RestPinFragment.class.getName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reports the same class name as setEvents, so the listener hears it both when the view is
        // wired and when the fragment leaves.
        if(iLoginViewType !=null){
            iLoginViewType.viewType(RestPinFragment.class.getName());
        }
    }

    /**
     * VISIBLE shows the dialog in the child fragment manager and GONE dismisses it. INVISIBLE and
     * other values change nothing.
     */
    @Override
    public void setProgressBarVisibility(int visible) {
        if (progressBar != null) {
            if (visible == View.VISIBLE) {
                progressBar.show(getChildFragmentManager(), "");
                progressBar.setVisibility(true);
            } else if (visible == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);
            }
        }
    }

    @Override
    public void onSuccess(JSONObject object) {
        // The keyboard is closed before the popup so it does not stay open over it.
        KeyboardUtils.forceCloseKeyboard(mParentView);
        showSuccessRestPopUp();
    }

    @Override
    public void onError(String message, int statusCode) {

    }
    /**
     * The popup receives this class's name and a listener. When its Data callback fires, the login
     * activity starts and the current host finishes. If anything throws, the exception is printed
     * and no popup appears.
     */
    private void showSuccessRestPopUp() {
        try {
            UpdatedProfilePopUp d1 = new UpdatedProfilePopUp(RestPinFragment.class.getName(),new IJSONDataListener() {
                @Override
                public void Data(JSONObject data) {
                    context.startActivity(new Intent(context, NewLoginActivity.class));
                    requireActivity().finish();
                }
            });
            d1.show(getActivity().getFragmentManager(), RestPinFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
