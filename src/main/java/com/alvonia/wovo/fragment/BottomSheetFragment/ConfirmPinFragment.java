/*
 * Asks for a 6-digit PIN in a bottom sheet, checks it through ValidatePinPresenter and passes a
 * successful response to the caller's IJSONDataListener. onCreateView wires the views, the
 * localized texts and the listeners. onViewCreated forces the sheet fully expanded when it is
 * shown and can hide the reset links. Entering the sixth digit closes the keyboard and clicks
 * Next, which reads the stored user id and calls the presenter. The presenter reports back through
 * setProgressBarVisibility, onSuccess and onError. A true responseStatus dismisses the sheet and
 * forwards the JSON; any other response shows an error line under the PIN.
 */
package com.alvonia.wovo.fragment.BottomSheetFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.goodiebag.pinview.Pinview;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alvonia.wovo.R;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.fragment.ValidatePinPresenter;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.KeyboardUtils;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONObject;

public class ConfirmPinFragment extends BottomSheetDialogFragment implements NewContract.View {
    private Context mContext;
    private ValidatePinPresenter mPresenter;
    private LinearLayout mParentView;
    private Pinview mPinView;
    private TextView mErrorTextView;
    private ImageView mShowPinImageView;
    private TextView mForgotPinTextView;
    private TextView mResetTextView;
    private TextView mEnterPinTextView;
    private Button mNextButton;
    private CustomProgress progressBar;
    /**
     * When true, the PinView masks the digits. It starts true, and each tap on the eye icon flips
     * it and swaps the icon to match.
     */
    private boolean showPassword = true;
    private IJSONDataListener ijsonDataListener;
    /**
     * When true, the Reset and Forgot PIN texts are hidden. The flag is read only once, in
     * onViewCreated.
     */
    private boolean hidePin = false;
    /**
     * This listener receives the presenter's JSON only when responseStatus is true.
     */
    public ConfirmPinFragment(IJSONDataListener ijsonDataListener) {
        this.ijsonDataListener = ijsonDataListener;
    }

    public ConfirmPinFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The expanded state is set in the show callback because the dialog's design_bottom_sheet
        // container is looked up once the dialog is displayed. This opens the sheet at full height
        // instead of its collapsed height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;

                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        if(hidePin){
            mResetTextView.setVisibility(View.GONE);
            mForgotPinTextView.setVisibility(View.GONE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_pin, container, false);
        init(view);
        initTextView();
        setEvents();
        return view;
    }

    private void init(View view) {
        mParentView = view.findViewById(R.id.parentLyt);
        mPinView = view.findViewById(R.id.pinView);
        mErrorTextView = view.findViewById(R.id.errorTextView);
        mShowPinImageView = view.findViewById(R.id.showPinImageView);
        mForgotPinTextView = view.findViewById(R.id.forgotPinTextTextView);
        mResetTextView = view.findViewById(R.id.resetTextView);
        mEnterPinTextView = view.findViewById(R.id.enterPinTextView);
        mNextButton = view.findViewById(R.id.nextButton);
    }

    private void initTextView() {
        try {
            mNextButton.setText(ResourceUtility.getString("next","Next"));
            mEnterPinTextView.setText(ResourceUtility.getString("6digit","Enter your 6-digit PIN code"));
            mForgotPinTextView.setText(ResourceUtility.getString("forgotpincode","Forgot your PIN code?")+"\t");
            // The integer value of the color resource is concatenated into a font tag, and
            // Html.fromHtml renders the Reset word with that markup.
            String userResetTxt = "<font color='"+(getResources().getColor(R.color.blue_one))+"'>"+ ResourceUtility.getString("reset","Reset")+"</font>";
            mResetTextView.setText(Html.fromHtml(userResetTxt));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setEvents() {
        try {
            // The progress dialog is made non-cancelable, and it is shown and hidden only through
            // setProgressBarVisibility while the presenter runs a check.
            progressBar = new CustomProgress();
            progressBar.setCancelable(false);
            mPresenter = new ValidatePinPresenter(this);
            mPinView.requestPinEntryFocus();
            // The initial icon matches showPassword starting as true.
            mShowPinImageView.setBackground(mContext.getResources().getDrawable(R.drawable.ic_hide_pin1));
            mShowPinImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPassword = !showPassword;
                    mPinView.setPassword(showPassword);
                    mShowPinImageView.setBackground(showPassword ? mContext.getResources().getDrawable(R.drawable.ic_hide_pin1)
                            : mContext.getResources().getDrawable(R.drawable.ic_show_pin1));
                }
            });

            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pin = mPinView.getValue();
                    // A value shorter than 6 characters does nothing. The user id comes from the
                    // keepLogged preferences and defaults to "0". A non-numeric stored id makes
                    // Integer.parseInt throw inside this click handler.
                    if(pin.length()==6) {
                        SharedPreferences pref = mContext.getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                        String id = pref.getString("userID", "0");
                        mPresenter.validatePin(Integer.parseInt(id), pin);
                    }
                }
            });

            mPinView.setPinViewEventListener(new Pinview.PinViewEventListener() {
                @Override
                public void onDataEntered(Pinview pinview, boolean fromUser) {
                    // This runs on each entry. Once the value reaches 6 characters, the keyboard
                    // is closed and Next is clicked programmatically, so a full PIN is submitted
                    // without a tap.
                    if(mPinView.getValue().length()==6){
                        KeyboardUtils.forceCloseKeyboard(mParentView);
                       mNextButton.performClick();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        try{
            // Any earlier error message is hidden whenever the progress state changes, so each
            // retry starts with a blank error line. Only VISIBLE and GONE are acted on; any other
            // value leaves the dialog unchanged.
            mErrorTextView.setVisibility(View.GONE);
            if (progressBar != null) {
                if (visibility == View.VISIBLE) {
                    progressBar.show(getChildFragmentManager(), "");
                    progressBar.setVisibility(true);
                } else if (visibility == View.GONE) {
                    progressBar.dismiss();
                    progressBar.setVisibility(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject object) {
        try {
            // getBoolean throws if responseStatus is missing or not a boolean; the catch below
            // prints the exception and nothing is shown. On success the sheet is dismissed before
            // the listener runs.
            boolean status = object.getBoolean("responseStatus");
            if(status){
                dismiss();
                ijsonDataListener.Data(object);
            }else{
                mErrorTextView.setText(ResourceUtility.getString("invalid_pin_code", "Incorrect pincode"));
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message, int status) {
        try{
            mErrorTextView.setText(message);
            mErrorTextView.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Call this before the sheet's view is created, since the flag it sets is read in
     * onViewCreated.
     */
    public void hideResetPin(){
        this.hidePin = true;
    }
}
