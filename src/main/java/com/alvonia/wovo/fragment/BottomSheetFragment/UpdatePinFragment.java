/*
 * Shows a bottom sheet, opened fully expanded, where the user types a new six-digit pin and
 * submits it. onCreateView binds the views, sets the localized texts and wires the handlers. The
 * reset button sends the pin, with the user id kept in the "keepLogged" preferences, to
 * NewEditProfilePresenter, which answers through the NewContract.View callbacks. On a successful
 * reply the returned user data is written to the local database, the sheet closes and a
 * confirmation pop-up appears. A separate toggle switches the pin between masked and visible.
 */
package com.alvonia.wovo.fragment.BottomSheetFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.fragment.DialogFragment.UpdatedProfilePopUp;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.presenter.NewEditProfilePresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePinFragment extends BottomSheetDialogFragment implements NewContract.View {

    /**
     * Set in onAttach; the click handlers and drawable lookups in setEvents depend on it, so they
     * only work once the fragment is attached.
     */
    private Context context;
    private LinearLayout mParentView;
    private Pinview mPin;
    private Button mRestPinButton;
    private TextView mTitleTextView, mSubjectTextView;
    private ImageView mShowPinImageView;
    /**
     * Created in setEvents, so it exists before the reset button can trigger a request.
     */
    private NewEditProfilePresenter mPresenter;
    /**
     * Null until setEvents runs, which is why setProgressBarVisibility checks it first.
     */
    private CustomProgress progressBar;
    /**
     * Starts true so the pin begins masked, matching the hide icon set in setEvents; each tap on
     * the icon flips it.
     */
    private boolean showPassword = true;

    public UpdatePinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener runs when the dialog appears and forces the sheet to its expanded state, so
        // the whole form shows at once rather than at the default peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_pin, container, false);
        // init has to run first because initText and setEvents use the views it looks up.
        init(view);
        initText();
        setEvents();
        return view;
    }

    private void init(View view) {
        mParentView = (LinearLayout) view.findViewById(R.id.parentLyt);
        mPin = (Pinview) view.findViewById(R.id.pinView);
        mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        mSubjectTextView = (TextView) view.findViewById(R.id.subjectTexView);
        mRestPinButton = (Button) view.findViewById(R.id.resetPinButton);
        mShowPinImageView = (ImageView) view.findViewById(R.id.showPinImageView);
    }

    private void initText() {
        // ResourceUtility.getString takes a text key and an English fallback.
        mTitleTextView.setText(ResourceUtility.getString("newPinCode", "New pin code"));
        mSubjectTextView.setText(ResourceUtility.getString("newPinCodeSubject", "Create a new pin code that is easier to remember"));
        mRestPinButton.setText(ResourceUtility.getString("resetPin", "Reset Pin").toUpperCase());
    }

    private void setEvents() {
        mPresenter = new NewEditProfilePresenter(this);
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        mPin.requestPinEntryFocus();
        mShowPinImageView.setBackground(context.getResources().getDrawable(R.drawable.ic_hide_pin1));

        mRestPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = mPin.getValue();
                // Only exactly six characters are submitted: "12345" shows the warning dialog,
                // while "123456" goes to the presenter.
                if (pin.length() == 6) {
                    // The stored user id is text and is parsed to an int here; with nothing
                    // stored, the default "0" gives 0.
                    mPresenter.updatePin(context, Integer.parseInt(context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).
                            getString("userID", "0")), pin);
                } else {
                    new DialogUtility().onNormalDialog(context, ResourceUtility.getString("pleaseCheckPin", "Please Check your Pin").toUpperCase());
                }
            }
        });


        mShowPinImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so that masking and icon stay in step: true masks the
                // pin and shows the hide icon, false reveals it and shows the show icon.
                showPassword = !showPassword;
                mPin.setPassword(showPassword);
                mShowPinImageView.setBackground((showPassword ? context.getResources().getDrawable(R.drawable.ic_hide_pin1) : context.getResources().getDrawable(R.drawable.ic_show_pin1)));
            }
        });
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        // Only VISIBLE and GONE are acted on, so INVISIBLE is ignored. The dialog is shown through
        // the child fragment manager, which ties it to this sheet.
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getChildFragmentManager(), "");
                progressBar.setVisibility(true);

            } else if (visibility == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);

            }
        }
    }

    @Override
    public void onError(String error, int id) {

    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {

            // A missing or non-boolean "status" counts as false, and the reply is then ignored.
            boolean success = jsonObject.optBoolean("status", false);
            if (success) {

                JSONObject jsonData = jsonObject.getJSONObject("userData");
                UserModel userModel = new UserModel();
                // Numeric fields such as id and cultureCodeId are read as ints and stored as
                // strings. A missing key throws JSONException, so the catch below ends the method
                // before the database is touched.
                userModel.setUserID(String.valueOf(jsonData.getInt("id")));
                userModel.setFullName(String.valueOf(jsonData.getString("fullName")));
                userModel.setFirstName(String.valueOf(jsonData.getString("firstName")));
                userModel.setLastName(String.valueOf(jsonData.getString("lastName")));
                // "userName" fills both the employee id and the user name.
                userModel.setEmployeeID(String.valueOf(jsonData.getString("userName")));
                userModel.setUserName(jsonData.getString("userName"));
                userModel.setDateTimeZone(String.valueOf(jsonData.getString("dateTimeZone")));
                userModel.setPhoneNo(String.valueOf(jsonData.getString("phoneNumber")));
                userModel.setCompanyEmployeeIDNum(String.valueOf(jsonData.getString("companyEmployeeIDNum")));
                userModel.setCultureCodeName(String.valueOf(jsonData.getString("cultureCodeName")));
                userModel.setCultureCodeID(String.valueOf(jsonData.getInt("cultureCodeId")));
                userModel.setDeviceToken(jsonData.getString("deviceToken"));
                userModel.setLanguageSpecificDateFormat(jsonData.getString("languageSpecificDateFormat"));
                userModel.setLanguageSpecificTimeFormat(jsonData.getString("languageSpecificTimeFormat"));
                userModel.setAvatarUrl(jsonData.getString("avatarURL"));

                JSONArray jsonArray = jsonData.optJSONArray("companySettings");
                if(jsonArray!=null) {
                    // Only the code of the first companySettings entry is kept.
                    userModel.setCompanyCode(jsonArray.optJSONObject(0).optString("code"));
                }

                userModel.setUserData(jsonData);
                // The helper is opened on the application context rather than this fragment's, and
                // it is closed straight after the single update.
                DbUtil mDBUtil = new DbUtil(WovoApplication.getInstance().getContext());
                // The row is matched by the user id stored in preferences, not by the id in the
                // reply.
                mDBUtil.updateUserDetails(userModel, WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).
                        getString("userID", "0"));
                mDBUtil.closeDB();

                // The sheet is dismissed before the pop-up is shown, and the pop-up goes on the
                // activity's fragment manager so that it outlives this sheet.
                dismiss();
                new UpdatedProfilePopUp(UpdatePinFragment.class.getName(), null).show(
                        getActivity().getFragmentManager(), UpdatePinFragment.class.getName());
            }
        } catch (Exception e) {
            // A parsing or storage failure is only printed, and the sheet then stays open.
            e.printStackTrace();
        }
    }
}
