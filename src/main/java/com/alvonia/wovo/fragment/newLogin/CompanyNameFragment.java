/*
 * Company step of the device login flow: fetches the companies linked to this device and lets the
 * user pick one before moving on to ChooseUserFragment. onCreateView binds views, sets texts and
 * then wires events. setEvents builds the spinner over a list that the presenter's onSuccess
 * callback fills, and it requests the companies last. The next button reads the spinner's selected
 * entry from that same list. It passes the entry's company ID and name as arguments to the next
 * step, which shares this fragment's host callback.
 */
package com.alvonia.wovo.fragment.newLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

public class CompanyNameFragment extends Fragment implements
        NewContract.View{
    private Spinner mCompanySpinner;
    /**
     * Holds company entries only. It is filled by onSuccess and read by the spinner adapter and
     * the next button.
     */
    private ArrayList<NewLoginModel> mCompanyData_ArrayList = new ArrayList<>();
    private UserAdapter mUserAdapter;
    private LinearLayout mParentView;
    private Context mContext;
    private NewLoginPresenter mPresenter;
    private TextView mTitleTextView, mSubTitleTextView;
    private Button mNextButton;
    private ProgressBar mProgressBar;
    /**
     * Null when the no-argument constructor is used. Each use checks for null, and the value is
     * handed to ChooseUserFragment as is.
     */
    private ILoginViewType mILoginViewType;


    public CompanyNameFragment() {
    }

    public CompanyNameFragment(ILoginViewType mILoginViewType) {

        this.mILoginViewType = mILoginViewType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company_name, container, false);
        init(view);
        initText();
        setEvents();

        return view;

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

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, so setEvents and setParentHeight can use it to build
        // the adapter and read resources.
        this.mContext = context;
    }

    private void setEvents() {
        mPresenter = new NewLoginPresenter( this);
        mUserAdapter = new UserAdapter(mContext, mCompanyData_ArrayList);
        mCompanySpinner.setAdapter(mUserAdapter);
        // Layout params are adjusted here, after init has bound mParentView.
        setParentHeight();
        mNextButton.setOnClickListener(view -> {
            // With no companies loaded, the button does nothing. Otherwise the selected spinner
            // position picks the entry; for example, position 2 sends the third company's ID and
            // name, which ChooseUserFragment reads in its onCreate.
            if (!mCompanyData_ArrayList.isEmpty()) {
                Fragment fragment = new ChooseUserFragment( mILoginViewType);
                FragmentManager manager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                Bundle bundle = new Bundle();
                bundle.putLong("companyId", mCompanyData_ArrayList.get(mCompanySpinner.getSelectedItemPosition()).getCompanyId());
                bundle.putString("companyName", mCompanyData_ArrayList.get(mCompanySpinner.getSelectedItemPosition()).getCompanyName());
                fragment.setArguments(bundle);
                transaction.add(R.id.fragment_container, fragment, "").commit();
                transaction.addToBackStack(null);

            }
        });

        if (mILoginViewType != null) {
            // Unlike ChooseUserFragment, no title is passed to the host here, only the step's
            // class name.
            mILoginViewType.viewType(CompanyNameFragment.class.getName());
        }

        // Requested last, once the adapter is attached to the spinner. The request is keyed only
        // by the device ID.
        mPresenter.getCompany(Helper.getDeviceId());
    }

    private void setParentHeight() {
        // Only when Georgian is the current language does the parent get a fixed height from the
        // _215sdp dimension and full width; other languages keep the layout's own size. The cast
        // requires mParentView to sit inside a FrameLayout.
        if (Helper.isCurrentLngGeorgian(mContext)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    mParentView.getLayoutParams();
            layoutParams.height = (int) (mContext.getResources().getDimension(R.dimen._215sdp));
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            mParentView.setLayoutParams(layoutParams);
        }
    }

    private void init(View view) {
        mParentView = view.findViewById(R.id.parentView);
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mSubTitleTextView = view.findViewById(R.id.subjectTexView);
        mNextButton = view.findViewById(R.id.nextButton);
        mProgressBar = view.findViewById(R.id.progressBar);
        mCompanySpinner = view.findViewById(R.id.companyNameSpinner);
    }

    private void initText() {

        mTitleTextView.setText(ResourceUtility.getString("yourcompany",
                "Your Company"));

        mSubTitleTextView.setText(ResourceUtility.getString(
                "yourCompanySubject",
                "Choose from companies linked to this device. If you do not see your company, Register on this device."));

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
            // Each item yields a model with only company fields set, so the avatar ID is -1 and
            // the avatar URL and employee ID are null. A parse failure is logged and skips the
            // adapter refresh, though entries added before it stay in the list.
            JSONArray mJsonArray = mJsonObject.getJSONArray("companyNames");
            if (mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    mCompanyData_ArrayList.add(new NewLoginModel(jsonObject.getLong("companyID"),
                            jsonObject.getString("companyName"),
                            -1,
                            null,
                            null));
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
