/*
 * Collects a six-digit PIN during registration and passes it on to the security question step,
 * together with the company, employee and avatar values received as arguments. onCreate reads the
 * arguments. onCreateView binds and labels the views, then setEvent wires the PIN show/hide toggle
 * and the Next button. Next does nothing unless exactly six characters are entered. When an
 * ILoginViewType is given, it is told "SetRegPinFragment" when the view is built and
 * "UserProfileFragment" when the fragment detaches.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.goodiebag.pinview.Pinview;
import com.alvonia.wovo.R;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.util.ResourceUtility;

public class SetRegPinFragment extends Fragment {
    private Context context;
    private Pinview mPinView;
    private Button mNextButton;
    private TextView mEnterSixDigitCodeTextView;
    private ImageView mPinVisibilityImageView;

    private String companyId, companyName, employeeID, employeeAvatar;
    /**
     * Avatar id from "employeeLogoId"; getInt gives 0 when the key is missing.
     */
    private int getEmployeeAvatarID;
    /**
     * Starts false; each tap on the icon flips it.
     */
    private boolean showPassword = false;

    private ILoginViewType iLoginViewType;

    public SetRegPinFragment(ILoginViewType viewType) {
        this.iLoginViewType = viewType;
    }

    public SetRegPinFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required and use the same keys as the bundle EmployeeIdFragment builds;
        // missing string keys come back as null.
        Bundle bundle = this.getArguments();
        companyId = bundle.getString("companyId");
        companyName = bundle.getString("companyName");
        employeeID = bundle.getString("employeeId");
        employeeAvatar = bundle.getString("employeeLogo");
        getEmployeeAvatarID = bundle.getInt("employeeLogoId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_reg_pin, container, false);
        init(view);
        initTextView();
        setEvent();
        return view;
    }

    private void initTextView() {
        mEnterSixDigitCodeTextView.setText(ResourceUtility.getString("entersixdigitpincode","Enter your 6-digit PIN code"));
        mNextButton.setText(ResourceUtility.getString("next","Next"));
    }

    private void init(View view) {
        mPinView = view.findViewById(R.id.pinView);
        mNextButton = view.findViewById(R.id.nextButton);
        mEnterSixDigitCodeTextView = view.findViewById(R.id.sixDigitPinCodeTextView);
        mPinVisibilityImageView = view.findViewById(R.id.passwordVisibilityImageView);
    }

    private void setEvent() {
        // Focuses the PIN boxes as soon as the view is set up.
        mPinView.requestPinEntryFocus();
        mPinVisibilityImageView.setBackground(context.getResources().getDrawable(R.drawable.ic_show_pin1));
        mPinVisibilityImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword = !showPassword;
                mPinView.setPassword(showPassword);
                // The icon tracks the flag: the hide icon when showPassword is true, the show icon
                // when it is false.
                mPinVisibilityImageView.setBackground((showPassword) ? context.getResources().getDrawable(R.drawable.ic_hide_pin1) : context.getResources().getDrawable(R.drawable.ic_show_pin1));
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = mPinView.getValue();
                // For example, "12345" has length 5, so nothing happens and no message is shown.
                if (pin.length() == 6) {
                    Fragment securityQuestionFragment = new SetSecurityQuestionFragment(iLoginViewType);
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                    Bundle bundle = new Bundle();
                    bundle.putString("companyId", companyId);
                    bundle.putString("companyName", companyName);
                    bundle.putString("employeeId", employeeID);
                    bundle.putString("employeeLogo", employeeAvatar);
                    bundle.putInt("employeeLogoId", getEmployeeAvatarID);
                    // The PIN is added to the carried values, and every earlier value is passed
                    // through unchanged.
                    bundle.putString("pin", pin);
                    securityQuestionFragment.setArguments(bundle);
                    // add, not replace, keeps this fragment underneath the security question
                    // screen.
                    fragmentTransaction.add(R.id.fragment_container, securityQuestionFragment, "").commit();
                    fragmentTransaction.addToBackStack(null);
                }
            }
        });
        if (iLoginViewType != null) {
            // Reports this screen's name when the view is built; onDetach later reports
            // "UserProfileFragment".
            iLoginViewType.viewType("SetRegPinFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (iLoginViewType != null) {
            iLoginViewType.viewType("UserProfileFragment");
        }
    }
}
