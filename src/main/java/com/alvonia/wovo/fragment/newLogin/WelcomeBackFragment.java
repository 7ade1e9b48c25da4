/*
 * Shows the welcome-back step for a chosen employee: a greeting, a keep-me-logged-in checkbox and
 * a Next button that stacks SetPinFragment with the same four arguments it received. The checkbox
 * writes its flags through one editor on the keepLogged preferences, opened in onCreate, the same
 * file in which SetPinFragment later stores tokens. When present, mILoginViewType gets this class
 * name and the employee id as title when the view is built, and ChooseUserFragment's name on
 * detach. In Georgian, the parent view gets a fixed height.
 */
package com.alvonia.wovo.fragment.newLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvonia.wovo.R;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;

public class WelcomeBackFragment extends Fragment {
    private TextView mTitleTextView;
    private CheckBox mKeepMeLoginCheckBox;
    private long companyId;
    private String companyName;
    private String employeeId;
    private String employeeLogo;
    /**
     * Opened once in onCreate and shared by every checkbox change; each apply writes all edits
     * made so far on it.
     */
    private SharedPreferences.Editor editor;
    private LinearLayout mParentView;
    private Context context;
    private Button mNextButon;
    private ILoginViewType mILoginViewType;


    /**
     * The no-argument constructor, which the system uses when it recreates the fragment, leaves
     * mILoginViewType null; setEvents and onDetach then skip it.
     */
    public WelcomeBackFragment(ILoginViewType mILoginViewType) {
        this.mILoginViewType = mILoginViewType;
    }

    public WelcomeBackFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, and onCreate also needs an attached activity to open the
        // preferences.
        Bundle bundle = getArguments();
        companyId = bundle.getLong("companyId");
        companyName = bundle.getString("companyName");
        employeeId = bundle.getString("employeeId");
        employeeLogo = bundle.getString("employeeLogo");
        editor = getActivity().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_back, container, false);
        // setEvents must run after ini, since it uses the found views and the context stored in
        // onAttach.
        ini(v);
        initText();
        setEvents();
        return v;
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

    private void setEvents() {
        // The height is adjusted before the listeners are attached.
        setParentHeight();

        mNextButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SetPinFragment reads these four keys in its own onCreate, so the key names must
                // match exactly.
                Fragment frag = new SetPinFragment(mILoginViewType);
                FragmentTransaction ftt = requireActivity().getSupportFragmentManager().beginTransaction();
                ftt.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                Bundle bundle = new Bundle();
                bundle.putString("employeeId", employeeId);
                bundle.putLong("companyId", companyId);
                bundle.putString("companyName", companyName);
                bundle.putString("employeeLogo", employeeLogo);
                frag.setArguments(bundle);
                // Added over this fragment, which stays below and becomes current again when
                // SetPinFragment detaches.
                ftt.add(R.id.fragment_container, frag, "").commit();
                ftt.addToBackStack(null);
            }
        });
        if (mILoginViewType != null) {
            mILoginViewType.viewType(WelcomeBackFragment.class.getName());
            // The employee id is used as the screen title.
            mILoginViewType.viewTitle(employeeId);
        }

        /*****************Set check box keep me logged in features***************************/
        mKeepMeLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The logged flag mirrors the checkbox, while loggedOnce and welcome_once_str
                // become true on any change in either direction; nothing is written if the box is
                // never touched.
                if (mKeepMeLoginCheckBox.isChecked()) {
                    editor.putBoolean("logged", true).apply();
                } else {
                    editor.putBoolean("logged", false).apply();
                }
                editor.putBoolean("loggedOnce", true).apply();
                // This value stays pending on the shared editor and is written by the apply on the
                // next line.
                editor.putBoolean("is_currently_logged", true);
                editor.putBoolean("welcome_once_str", true).apply();
            }
        });

    }

    private void setParentHeight() {
        // Only for Georgian does the parent take the _230sdp height and full width; other
        // languages keep the layout's own size, and the cast requires a FrameLayout parent.
        if (Helper.isCurrentLngGeorgian(context)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mParentView.getLayoutParams();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen._230sdp);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mParentView.setLayoutParams(layoutParams);
        }
    }

    private void ini(@NonNull View v) {
        mParentView = v.findViewById(R.id.parentView);
        mTitleTextView = v.findViewById(R.id.titleTextView);
        mKeepMeLoginCheckBox = v.findViewById(R.id.keepLoggedInCheckBox);
        mNextButon = v.findViewById(R.id.nextButton);
    }

    private void initText() {
        mTitleTextView.setText(ResourceUtility.getString("helloAgnTxt", "Welcome back!"));
        mKeepMeLoginCheckBox.setText(ResourceUtility.getString("keepLoggedInTxt", "Keep me logged in"));
        mNextButon.setText(ResourceUtility.getString("next", "Next"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mILoginViewType != null) {
            // Leaving this screen tells the host that ChooseUserFragment is current again.
            mILoginViewType.viewType(ChooseUserFragment.class.getName());
        }
    }
}
