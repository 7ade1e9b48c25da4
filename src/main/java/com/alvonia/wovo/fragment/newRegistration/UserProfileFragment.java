/*
 * Shows the company, employee id and avatar chosen in earlier registration steps, lets the user go
 * back to change them or pick another avatar, then opens the pin step. onCreate reads the
 * arguments and turns the optional "data" map of avatar ids to image addresses into the list that
 * AvatarListFragment displays. A choice in that dialog comes back through ijsonDataListener, which
 * updates the avatar fields and reloads the image. The Next button forwards the same values, with
 * the avatar map, to SetRegPinFragment. The listener is told which screen is showing when this one
 * starts and when it is detached.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.fragment.BottomSheetFragment.AvatarListFragment;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.model.UserAvatarModel;
import com.alvonia.wovo.util.ResourceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
    private TextView mCompanyTitleTextView, mEmployeeIdTitleTextView,
            mCompanyNameTextView, mEmployeeIdTextView;
    private ImageView mUserAvatarImageView, mEditCompanyNameImageView,
            mEditEmployeeIdImageView, mEditUserAvatarImageView;
    private Button mNextButton;
    private Context context;
    /**
     * Raw map whose keys are avatar ids, parsed as ints from their string form, and whose values
     * are image addresses; it is forwarded unchanged under "data".
     */
    private Map avatarMap = new HashMap();
    private RequestOptions requestOptions = new RequestOptions();
    private String companyId, companyName, employeeID, employeeAvatar;
    /**
     * 0 when the "employeeLogoId" argument is absent, as Bundle.getInt returns.
     */
    private int getEmployeeAvatarID;
    private ArrayList<UserAvatarModel> userAvatarModelArrayList = new ArrayList<>();
    private ILoginViewType iLoginViewType;

    public UserProfileFragment() {
    }

    /**
     * This constructor takes the view-type listener. The empty constructor, which the system uses
     * when it recreates the fragment, leaves it null; the view type updates are then skipped.
     */
    @SuppressLint("ValidFragment")
    public UserProfileFragment(ILoginViewType iLoginViewType){
        this.iLoginViewType = iLoginViewType;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be given arguments; getArguments returns null otherwise and these
        // reads throw.
        Bundle bundle = getArguments();
        companyId = bundle.getString("companyId");
        companyName = bundle.getString("companyName");
        employeeID = bundle.getString("employeeId");
        employeeAvatar = bundle.getString("employeeLogo");
        getEmployeeAvatarID = bundle.getInt("employeeLogoId");
        // Without "data" the map stays empty, so the avatar dialog opens with an empty list.
        if (bundle.getSerializable("data")!= null){
            avatarMap = (Map) bundle.getSerializable("data");
            for (Object o : avatarMap.keySet()) {
                // Keys go through String.valueOf and parseInt, so "12" or 12 both become id 12; a
                // non-numeric key throws NumberFormatException out of onCreate.
                userAvatarModelArrayList.add(new UserAvatarModel(Integer.parseInt(String.valueOf(o)),
                        avatarMap.get(o).toString()));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // init runs first because the next two calls use the views it finds.
        init(rootView);
        initTextView();
        setEvents();
        return rootView;
    }

    private void init(View rootView){
        mCompanyTitleTextView = rootView.findViewById(R.id.companyHeaderTextView);
        mEmployeeIdTitleTextView = rootView.findViewById(R.id.employeeIDHeaderTextView);
        mCompanyNameTextView = rootView.findViewById(R.id.companyNameTextView);
        mEmployeeIdTextView = rootView.findViewById(R.id.employeeIdTextView);
        mUserAvatarImageView = rootView.findViewById(R.id.userAvatarImageView);
        mEditCompanyNameImageView = rootView.findViewById(R.id.editCompanyImageView);
        mEditEmployeeIdImageView = rootView.findViewById(R.id.editEmployeeIdImageView);
        mEditUserAvatarImageView = rootView.findViewById(R.id.editUserAvatarImageView);
        mNextButton = rootView.findViewById(R.id.nextButton);
    }

    private void initTextView(){
        mCompanyTitleTextView.setText(ResourceUtility.getString("yourcompany","Your Company"));
        mEmployeeIdTitleTextView.setText(ResourceUtility.getString("EMPID","Your Employee Id"));

        mNextButton.setText(ResourceUtility.getString("next","Next"));
    }

    private void setEvents(){
        // Fills the company, employee id and avatar views before the edit buttons can change them.
        setUpUserAvatar();
        mEditCompanyNameImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back twice: past the employee id screen to the company screen
                getActivity().onBackPressed();
                // The second back press is posted 100 ms later on the main thread rather than made
                // right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 100);
            }
        });

        mEditEmployeeIdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mEditUserAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shares this fragment's avatar list and listener, so a chosen avatar
                // comes back through ijsonDataListener.
                DialogFragment dialogFragment = new AvatarListFragment(userAvatarModelArrayList, ijsonDataListener);
                dialogFragment.show(requireFragmentManager(), "UserProfileFragment");
            }
        });


        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pin step gets the same view-type listener and the values shown here,
                // including any avatar chosen in the dialog.
                Fragment fragment = new SetRegPinFragment(iLoginViewType);
                FragmentManager manager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right);
                Bundle bundle = new Bundle();
                bundle.putString("companyId", companyId);
                bundle.putString("companyName", companyName);
                bundle.putString("employeeId", employeeID);
                bundle.putString("employeeLogo", employeeAvatar);
                bundle.putInt("employeeLogoId", getEmployeeAvatarID);
                bundle.putSerializable("data", (Serializable) avatarMap);
                fragment.setArguments(bundle);

                // The pin screen is added on top of this one, not swapped in, so this screen stays
                // underneath it.
                transaction.add(R.id.fragment_container, fragment, "").commit();
                transaction.addToBackStack(null);
            }
        });

        if (iLoginViewType != null) {
            iLoginViewType.viewType("UserProfileFragment");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        if (iLoginViewType != null) {
            // On detach the listener is told the employee id screen is showing again, since that
            // is where the user returns.
            iLoginViewType.viewType("EmployeeIdFragment");
        }
    }

    /**
     * Runs at start and after each avatar choice; the default options show a placeholder while
     * loading and an error image if the load fails.
     */
    private void setUpUserAvatar(){
        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);
        mCompanyNameTextView.setText(companyName);
        mEmployeeIdTextView.setText(employeeID);

        Glide.with(context)
                .setDefaultRequestOptions(requestOptions)
                .load(employeeAvatar)
                .into(mUserAvatarImageView);
    }

    /**
     * Expects "employeeLogo" and "employeeLogoId"; if the id is missing, the address has already
     * changed but the image is not reloaded because the exception skips setUpUserAvatar.
     */
    private IJSONDataListener ijsonDataListener = new IJSONDataListener() {
        @Override
        public void Data(JSONObject jsonObject) {
            try{
                employeeAvatar = jsonObject.getString("employeeLogo");
                getEmployeeAvatarID = jsonObject.getInt("employeeLogoId");
                setUpUserAvatar();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
