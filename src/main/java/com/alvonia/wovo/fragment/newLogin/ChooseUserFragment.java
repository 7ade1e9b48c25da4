/*
 * First step after company choice in the device login flow: lists the employee IDs linked to this
 * device for the chosen company and hands the picked one on to WelcomeBackFragment. The company ID
 * and name arrive as arguments and are read in onCreate. onCreateView then binds views, sets texts
 * and wires events in that order, because setEvents uses the bound views. setEvents asks the
 * presenter for employees, and the presenter's onSuccess callback fills the list that backs the
 * spinner adapter, the selection listener and the next button. Selecting a spinner entry shows
 * that entry's employee ID and avatar.
 */
package com.alvonia.wovo.fragment.newLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.adapters.UserAdapter;
import com.alvonia.wovo.fragment.NewLoginPresenter;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.model.NewLoginModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseUserFragment extends Fragment implements
NewContract.View{
    /**
     * Filled only by onSuccess, so it stays empty until the presenter answers. The adapter, the
     * selection listener and the next button all index into this same list.
     */
    private ArrayList<NewLoginModel> mCompanyData_ArrayList = new ArrayList<>();
    private UserAdapter mUserAdapter;
    private NewLoginPresenter mPresenter;
    private TextView mTitleTextView, mSubTitleTextView, mEmployeeIdTextView;
    private Button mNextButton;
    private ProgressBar mProgressBar;
    /**
     * Every use below is guarded by a null check.
     */
    private ILoginViewType iLoginViewType;
    private long companyId;
    private String companyName;
    private LinearLayout mParentView;
    private Spinner mCompanySpinner;
    private ImageView mUserImageView;
    private Context context;

    public ChooseUserFragment() {
    }

    /**
     * The host callback is only set here. The no-argument constructor leaves it null, and
     * setEvents and onDetach then skip it.
     */
    public ChooseUserFragment(ILoginViewType iLoginViewType) {
        this.iLoginViewType = iLoginViewType;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so setEvents can build the adapter and Glide can load avatars. onAttach runs before
        // onCreateView, so this is set by the time setEvents needs it.
        this.context =context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be in the arguments bundle, where CompanyNameFragment puts them. They
        // are used for the employee request and passed on unchanged to WelcomeBackFragment.
        companyId = getArguments().getLong("companyId");
        companyName =getArguments().getString("companyName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_user, container, false);
        init(view);
        initText();
        setEvents();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent's elements are switched active only while the fragment is resumed, and
        // switched off again in onPause.
        AppUtils.setElementsActive(mParentView,true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setElementsActive(mParentView,false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (iLoginViewType != null) {
            // Reports the company step's class name to the host as this fragment leaves, undoing
            // the viewType call made in setEvents.
            iLoginViewType.viewType(CompanyNameFragment.class.getName());
        }
    }

    private void setEvents() {
        // The presenter is given this fragment as its NewContract.View, whose callbacks at the end
        // of the class receive its results.
        mPresenter = new NewLoginPresenter( this);
        mUserAdapter = new UserAdapter(context, mCompanyData_ArrayList);
        mCompanySpinner.setAdapter(mUserAdapter);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Fragment fragment = new WelcomeBackFragment( iLoginViewType);
                    FragmentManager manager = requireActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                    Bundle bundle = new Bundle();
                    try {
                        // With no employees loaded, only the company fields are sent. Otherwise
                        // the entry at the spinner's selected position is used; for example,
                        // position 1 of three entries sends that entry's employee ID and avatar
                        // URL.
                        if (mCompanyData_ArrayList.size() > 0) {
                            bundle.putString("employeeId", mCompanyData_ArrayList.get(mCompanySpinner.getSelectedItemPosition()).getCompanyEmployeeId());
                            bundle.putString("employeeLogo", mCompanyData_ArrayList.get(mCompanySpinner.getSelectedItemPosition()).getAvatarUrl());
                        }

                        bundle.putLong("companyId", companyId);
                        bundle.putString("companyName", companyName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.setArguments(bundle);
                    // The new fragment is added on top of this one in the shared container rather
                    // than replacing it.
                    transaction.add(R.id.fragment_container, fragment, "").commit();
                    transaction.addToBackStack(null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        mEmployeeIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ID text opens the spinner's dropdown, so the text stands in as the
                // visible face of the spinner.
                mCompanySpinner.performClick();
            }
        });


        mCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // position indexes the same list the adapter shows, so the text and avatar always
               // match the chosen entry.
               mEmployeeIdTextView.setText(mCompanyData_ArrayList.get(position).getCompanyEmployeeId());
                Glide.with(context)
                        .load(mCompanyData_ArrayList.get(position).getAvatarUrl())
                        .into(mUserImageView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if (iLoginViewType != null) {
            iLoginViewType.viewType(ChooseUserFragment.class.getName());
            iLoginViewType.viewTitle(companyName);
        }
        // Sent last, after the adapter and listeners exist, so results reaching onSuccess have an
        // adapter to notify. The company ID goes as a string built from the long read in onCreate.
        mPresenter.getEmployee(Helper.getDeviceId(), String.valueOf(companyId));
    }


    private void init(View view) {
        mParentView = view.findViewById(R.id.parentView);
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mSubTitleTextView = view.findViewById(R.id.subjectTexView);
        mNextButton = view.findViewById(R.id.nextButton);
        mProgressBar = view.findViewById(R.id.progressBar);
        mUserImageView = view.findViewById(R.id.userImageView);
        mEmployeeIdTextView = view.findViewById(R.id.employeeIDTextView);
        mCompanySpinner =view.findViewById(R.id.employeeIdSpinner);
    }

    private void initText() {
        mTitleTextView.setText(ResourceUtility.getString("chooseUserTitle",
                "Choose User"));

        mSubTitleTextView.setText(ResourceUtility.getString(
                "chooseUserSubject",
                "Choose from employee IDs previously linked to this device. If you do not see your employee ID, Register on this device."));

        mNextButton.setText(ResourceUtility.getString("next",
                "Next"));
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    @Override
    public void onSuccess(JSONObject mJsonObject) {
        try {
            // Each array item becomes one model holding only employee fields, with company ID -1
            // and company name null. For example, two items grow the list by two and refresh the
            // spinner once.
            JSONArray mJsonArray = mJsonObject.getJSONArray("employeeIds");
            // An empty array leaves the list and spinner untouched. A missing key or field throws
            // and is only logged, so items parsed before the failure stay in the list but the
            // adapter is not notified.
            if (mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    mCompanyData_ArrayList.add(new NewLoginModel(-1,
                            null,
                            jsonObject.getInt("avtarId"),
                            jsonObject.getString("avtarURL"),
                            jsonObject.getString("companyEmployeeID")));
                }
                mUserAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int code) {

    }
}
