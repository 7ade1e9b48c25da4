/*
 * Shows the signed-in user's profile screen and routes its actions (PIN, security question,
 * language, avatar, help, reset, delete account, sign-out) to bottom sheets, dialogs, other
 * activities or the presenter. Startup follows one chain: after a one-second delay the cached user
 * is shown, or fetched when absent; showing the user asks the presenter for languages, and a
 * successful language response then asks for avatars. All presenter results come back through
 * onSuccess, which branches on the "responseCode" string. The fields userModel, languagesMap and
 * lngArray are filled by that chain and read later by the click handlers and the spinner listener.
 */
package com.alvonia.wovo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.customviews.LinkTouchMovementMethod;
import com.alvonia.wovo.customviews.TouchableSpan;
import com.alvonia.wovo.database.DbUtil;
import com.alvonia.wovo.fragment.BottomSheetFragment.AvatarListFragment;
import com.alvonia.wovo.fragment.BottomSheetFragment.ConfirmPinFragment;
import com.alvonia.wovo.fragment.BottomSheetFragment.ConfirmSecurityQuestion;
import com.alvonia.wovo.fragment.BottomSheetFragment.UpdatePinFragment;
import com.alvonia.wovo.fragment.BottomSheetFragment.UpdateSecurityQuestion;
import com.alvonia.wovo.fragment.DialogFragment.PopupOkCancel;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.model.UserAvatarModel;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.presenter.NewEditProfilePresenter;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.IPopupOkCancelClickHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view: it receives results in onSuccess and onError and shows or hides
 * the progress dialog on request.
 */
public class NewEditProfileActivity extends MainActivity implements NewContract.View {

    private static final String LOG_TAG = NewEditProfileActivity.class.getSimpleName();

    /**
     * Its entries are lngArray, so spinner positions line up with languagesMap indexes, including
     * the blank placeholder at position 0.
     */
    private Spinner mLanguageSpinner;
    private ImageView mBackImageView, mLogOutImageImage, mUserAvatarImageView, mEditUserAvatarImageView;
    private TextView mProfileTitleTextView, mChangePinTextView, mChangeSecurityQuestionTextView, mChangeLanguageTextView,
            mHelpTextView, mResetSettingTextView, mBuildNoTextView, mConnectSupportTextView, mTermsAndConditionsTextView,
            mPrivacyPolicyTextView, mDeleteAccountTextView;
    private CardView mChangePinCardView, mChangeSecurityQuestionCardView, mChangeLanguageCardView,
            mHelpCardView, mResetSettingsCardView, mDeleteAccountCardView;
    private TextView mCompanyNameTextView, mEmployeeIdTextView, mAppVersionTextView;

    /**
     * Created in setEvent, so setProgressBarVisibility does nothing if the presenter calls it
     * before then.
     */
    private CustomProgress progressBar;

    private NewEditProfilePresenter presenter;
    /**
     * Stays null until the delayed load in setEvent or a "userDetails" response fills it, and
     * handlers that read it depend on that having happened.
     */
    private UserModel userModel = null;
    /**
     * Filled by "avatar" responses and handed to the avatar picker.
     */
    private ArrayList<UserAvatarModel> userAvatarModelArrayList = new ArrayList<>();
    /**
     * Written only by the "timeZone" branch of onSuccess; this class creates no map for it.
     */
    private Map<String, String> timeZonesMap;
    /**
     * Built by setLanguage; index 0 is a blank placeholder with id -1, and the server languages
     * follow from index 1.
     */
    private LanguageModel[] languagesMap;
    /**
     * Names taken from languagesMap in the same order, used both as spinner items and to look up a
     * chosen language's code.
     */
    private String[] lngArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three setup steps run in order: views must be bound before texts are set, and texts
        // must be set before setEvent adds the clickable spans, which cover the text's full
        // length.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_edit_profile);
        init();
        initTextView();
        setEvent();
    }

    /**
     * Matches the language name case-insensitively against languagesMap and returns that entry's
     * code; if nothing matches, or for the blank placeholder name, it falls back to "en-US".
     */
    private String getCultureCode(String cultureCode) {
        for (int i = 0; i < languagesMap.length; i++) {
            if (languagesMap[i].languageName.equalsIgnoreCase(cultureCode))
                return languagesMap[i].languageCode;
        }
        return "en-US";
    }

    private void setEvent() {
        // The progress dialog is not cancellable, so the user cannot dismiss it while a request is
        // running.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        // The presenter exists only from here on; any handler that calls it relies on setEvent
        // having run.
        presenter = new NewEditProfilePresenter(this);
        presenter.getActivityContext(this);

        initTermsNCondClick();

        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank placeholder, and the spinner reports it when the adapter
                // is first set, so skipping it stops an unwanted language update at load. Any
                // other position sends the code of the chosen name, for example the name at
                // position 2 maps to languagesMap[2].languageCode.
                if (position != 0)
                    presenter.updateProfileLng(getCultureCode(lngArray[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLogOutImageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSighOutPopup();
            }
        });

        mEditUserAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the shared avatar list and ijsonDataListener, so a picked avatar goes on
                // to presenter.updateUserAvatar.
                new AvatarListFragment(userAvatarModelArrayList, ijsonDataListener).show(getSupportFragmentManager(), "NewEditProfileActivity");
            }
        });

        mChangePinCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the delayed user load finishes there is no company code or employee ID to
                // check against, so the tap is ignored.
                if (userModel == null)
                    return;
                // The user must answer the security question before the new-PIN sheet opens, which
                // happens only from this success callback.
                ConfirmSecurityQuestion fragment = new ConfirmSecurityQuestion(userModel.getCompanyCode(),
                        userModel.getCompanyEmployeeIDNum(),new IJSONDataListener() {
                    @Override
                    public void Data(JSONObject object) {
                        new UpdatePinFragment().show(getSupportFragmentManager(), "NewEditProfileActivity");
                    }
                });
                fragment.show(getSupportFragmentManager(), NewEditProfileActivity.class.getName());
            }
        });

        mChangeSecurityQuestionCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the order is reversed: the PIN is confirmed first, and only then does the
                // security-question editor open with the current question id.
                ConfirmPinFragment fragment = new ConfirmPinFragment(
                        new IJSONDataListener() {
                            @Override
                            public void Data(JSONObject object) {
                                new UpdateSecurityQuestion(userModel.getSecurityQuestionId(), new IJSONDataListener() {
                                    @Override
                                    public void Data(JSONObject object) {
                                        try {
                                            // Only the in-memory user gets the new question id;
                                            // nothing here writes it to the database or the shared
                                            // user cache.
                                            userModel.setSecurityQuestionId(object.getInt("secretQuestionId"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show(getSupportFragmentManager(), "NewEditProfileActivity");
                            }
                        });

                fragment.show(getSupportFragmentManager(), NewEditProfileActivity.class.getName());
                // Called after show, so the PIN sheet comes up without its reset-PIN option.
                fragment.hideResetPin();
            }
        });

        mChangeLanguageCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language card and the language label both just open the spinner dropdown, so
                // all language changes go through the spinner listener.
                mLanguageSpinner.performClick();
            }
        });

        mHelpCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the "CompanyModel" parcelable this activity was started with,
                // unchanged, to the help screen.
                startActivity(new Intent(NewEditProfileActivity.this, HelpReportActivity.class).putExtra("CompanyModel", (Parcelable) getIntent().getParcelableExtra("CompanyModel")));
            }
        });

        mResetSettingsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogUtility().resetApplication(NewEditProfileActivity.this, ResourceUtility.getString("resetTxt", "Do you want to reset the application"));
            }
        });

        mDeleteAccountCardView.setOnClickListener(view -> {
            // The presenter is passed to the confirmation dialog, and the result returns to
            // onSuccess as "deleteAccount".
            new DialogUtility().deleteAccount(this, ResourceUtility.getString("deleteAccountDialogText", "Profile will be deactivated, and your data will be deleted. Are you sure?"), presenter);
        });

        mChangeLanguageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLanguageSpinner.performClick();
            }
        });

        // Reads the cached user after a one-second delay on the main thread. If no user is cached
        // it fetches details, which return as "userDetails" and end in setUserDetails; otherwise
        // setUserDetails runs directly. Both paths then go on to load languages.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userModel = StorageUtils.getInstance().getCurrentUser();
                if (userModel == null)
                    presenter.getUserDetails();
                else
                    setUserDetails(userModel);
            }
        }, 1000);

    }

    /**
     * Builds a yes/no sign-out dialog from localized texts. Only the OK button acts, by calling
     * presenter.logoutUser; cancel just closes it. Any error while building or showing it is
     * logged and the screen stays as it was.
     */
    public void showSighOutPopup() {
        try {
            IPopupOkCancelClickHandler okCancelHandler = new IPopupOkCancelClickHandler() {
                @Override
                public void onOkButtonClick() {
                    presenter.logoutUser(NewEditProfileActivity.this);
                }

                @Override
                public void onCancelButtonClick() {

                }
            };

            String popupTitle = ResourceUtility.getString("sign_out_popup_content", "log out of WOVO?");
            String okButton = ResourceUtility.getString("sign_out_yes", "YES");
            String cancelButton = ResourceUtility.getString("sign_out_no", "NO");

            // The constructor takes the cancel label before the OK label, so the argument order
            // here is deliberate.
            final PopupOkCancel popupOkCancel = new PopupOkCancel(popupTitle, cancelButton, okButton, okCancelHandler);
            popupOkCancel.setCancelable(true);
            // Uses the framework fragment manager rather than the support one used by the other
            // dialogs on this screen.
            popupOkCancel.show(getFragmentManager(), "sign_out_popup");

        } catch (Exception e) {
            Logger.error(LOG_TAG, "showSighOutPopup : error : " + e.toString());
            e.printStackTrace();
        }

    }

    private void init() {
        mBackImageView = findViewById(R.id.backPressImageView);
        mProfileTitleTextView = findViewById(R.id.profileTitleTextView);
        mLogOutImageImage = findViewById(R.id.logOutImageView);
        mUserAvatarImageView = findViewById(R.id.userAvatarImageView);
        mEditUserAvatarImageView = findViewById(R.id.editUserAvatarImageView);
        mCompanyNameTextView = findViewById(R.id.companyNameTextView);
        mEmployeeIdTextView = findViewById(R.id.employeeIdTextView);
        mChangePinCardView = findViewById(R.id.changePinCardView);
        mChangeSecurityQuestionCardView = findViewById(R.id.changeQuestionCardView);
        mChangeLanguageCardView = findViewById(R.id.changeLanguageCardView);
        mHelpCardView = findViewById(R.id.helpCardView);
        mResetSettingsCardView = findViewById(R.id.resetCardView);
        mDeleteAccountCardView = findViewById(R.id.deleteAccountCardView);
        // The delete-account card is hidden for the channel string checked here, so that channel
        // never offers the action.
        if (WovoApplication.getChannel().equalsIgnoreCase("firebase")) {
            mDeleteAccountCardView.setVisibility(View.GONE);
        }
        mChangePinTextView = findViewById(R.id.mChangePinTextView);
        mChangeSecurityQuestionTextView = findViewById(R.id.changeQuestionTextView);
        mChangeLanguageTextView = findViewById(R.id.languageTextView);
        mHelpTextView = findViewById(R.id.helpTextView);
        mResetSettingTextView = findViewById(R.id.resetTextView);
        mDeleteAccountTextView = findViewById(R.id.deleteAccountTextView);
        mBuildNoTextView = findViewById(R.id.buildVersionTextView);
        mConnectSupportTextView = findViewById(R.id.contactSupportTextView);
        mTermsAndConditionsTextView = findViewById(R.id.termsAndConditionsTextView);
        mPrivacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        mLanguageSpinner = findViewById(R.id.languageSpinner);
    }

    private void initTextView() {
        String first = "";
        mProfileTitleTextView.setText(ResourceUtility.getString("Profile", "Profile"));
        mChangePinTextView.setText(ResourceUtility.getString("changepin", "Change PIN Code"));
        mChangeSecurityQuestionTextView.setText(ResourceUtility.getString("changesecQ", "Change Security Question"));
        mHelpTextView.setText(ResourceUtility.getString("helpTxt", "Help"));
        mResetSettingTextView.setText(ResourceUtility.getString("resetsettings", "Reset Settings"));
        mConnectSupportTextView.setText(ResourceUtility.getString("moreInfoTxt", "For more information, contact: support@helpdesk.example"));
        // Appends a fixed build number to the localized build label.
        first = ResourceUtility.getString("buildVersionTxt", "Build Version :") + " 2.4.7";
        first += "\n"+ResourceUtility.getString("copyrightTxt", "Copyright 2020").replace("{0}", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + " " +
                ResourceUtility.getString("allRightsReservedTxt", "All Rights Reserved"));

        mBuildNoTextView.setText(first);
        mTermsAndConditionsTextView.setText(ResourceUtility.getString("termsAndServices", "Terms of Services"));
        mPrivacyPolicyTextView.setText(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy"));
        mDeleteAccountTextView.setText(ResourceUtility.getString("deleteAccountTxt", "Delete Account"));
    }

    /**
     * Turns the whole terms text and the whole privacy text into touchable spans. Each opens the
     * same terms activity, told by the "TNCPP" extra which page to show and with accept/decline
     * buttons hidden.
     */
    private void initTermsNCondClick() {
        try {
            mTermsAndConditionsTextView.setMovementMethod(new LinkTouchMovementMethod());
            // The cast needs the TextView to hold spannable text; if it does not, the exception is
            // caught below and both labels stay plain and unclickable.
            Spannable mySpannable = (Spannable) mTermsAndConditionsTextView.getText();
            mySpannable.setSpan(new TouchableSpan(getResources().getColor(R.color.white), 0,0) {
                @Override
                public void onClick(final View widget) {
                    Intent intent = new Intent(NewEditProfileActivity.this, TermsnCondPVActivity.class);
                    intent.putExtra("TNCPP", "tnc");
                    intent.putExtra("showAcceptDecline", false);
                    startActivity(intent);
                }
            }, 0, mySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mPrivacyPolicyTextView.setMovementMethod(new LinkTouchMovementMethod());
            Spannable mySpannable1 = (Spannable) mPrivacyPolicyTextView.getText();
            mySpannable1.setSpan(new TouchableSpan(getResources().getColor(R.color.white), 0,0) {
                @Override
                public void onClick(final View widget) {
                    Intent intent = new Intent(NewEditProfileActivity.this, TermsnCondPVActivity.class);
                    intent.putExtra("TNCPP", "privacy");
                    intent.putExtra("showAcceptDecline", false);
                    startActivity(intent);
                }
            }, 0, mySpannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only VISIBLE and GONE are acted on; other values such as INVISIBLE leave the dialog
     * unchanged.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                // Shows the dialog with an empty tag and then records the visibility on it.
                progressBar.show(getSupportFragmentManager(), "");
                progressBar.setVisibility(true);
            }

            if (visibility == View.GONE) {
                progressBar.dismiss();
                progressBar.setVisibility(false);
            }
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            String responseCode = response.getString("responseCode");
            // Builds a fresh user from the response, saves it to the database under the "userID"
            // preference (default "0"), puts it in the shared cache and shows it. A missing or
            // empty "companySettings" array throws before anything is saved.
            if (responseCode.equals("userDetails")) {
                userModel = new UserModel();
                userModel.setUserID(String.valueOf(response.getInt("id")));
                userModel.setFullName(String.valueOf(response.getString("fullName")));
                userModel.setFirstName(String.valueOf(response.getString("firstName")));
                userModel.setLastName(String.valueOf(response.getString("lastName")));
                userModel.setEmployeeID(String.valueOf(response.getString("userName")));
                userModel.setUserName(response.getString("userName"));
                userModel.setDateTimeZone(String.valueOf(response.getString("dateTimeZone")));
                userModel.setPhoneNo(String.valueOf(response.getString("phoneNumber")));
                userModel.setCompanyEmployeeIDNum(String.valueOf(response.getString("companyEmployeeIDNum")));
                userModel.setCultureCodeName(String.valueOf(response.getString("cultureCodeName")));
                userModel.setCultureCodeID(String.valueOf(response.getInt("cultureCodeId")));
                userModel.setDeviceToken(response.getString("deviceToken"));
                userModel.setLanguageSpecificDateFormat(response.getString("languageSpecificDateFormat"));
                userModel.setLanguageSpecificTimeFormat(response.getString("languageSpecificTimeFormat"));
                userModel.setAvatarUrl(response.getString("avatarURL"));
                JSONArray array = response.getJSONArray("companySettings");
                // Only the first company setting is read; its "code" becomes the user's company
                // code.
                JSONObject jsonObject = array.getJSONObject(0);
                userModel.setCompanyCode(jsonObject.getString("code"));

                // A missing "secretQuestionId" is stored as 0 rather than failing the whole parse.
                int secId = response.optInt("secretQuestionId",0);
                userModel.setSecurityQuestionId(secId);

                userModel.setUserData(response);
                DbUtil util = new DbUtil(WovoApplication.getInstance().getContext());
                util.updateUserDetails(userModel, WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("userID", "0"));
                util.closeDB();
                StorageUtils.getInstance().setCurrentUser(userModel);
                setUserDetails(userModel);
            } else if (responseCode.equals("timeZone")) {
                try {
                    // Copies every key of the response, the "responseCode" key included, into
                    // timeZonesMap as a string. The do-while calls next before hasNext, so an
                    // empty object throws and is caught here.
                    Iterator<?> iterator = response.keys();
                    do {
                        String key = iterator.next().toString();
                        timeZonesMap.put(key, response.getString(key));
                    } while (iterator.hasNext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseCode.equals("language")) {
                try {
                    JSONArray jsonArray = response.getJSONArray("array");
                    // index 0 is an empty placeholder entry, ignored by the spinner listener
                    LanguageModel[] lngMap = new LanguageModel[jsonArray.length() + 1];
                    // Entry 0 gets an empty code, id -1 and an empty name, so it matches no real
                    // culture id.
                    lngMap[0] = new LanguageModel();
                    lngMap[0] = new LanguageModel();
                    lngMap[0].languageCode = "";
                    lngMap[0].languageID = -1;
                    lngMap[0].languageName = "";

                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        lngMap[index + 1] = new LanguageModel();
                        // Each server entry whose "key", "id" or "text" is missing takes that
                        // field's English (United States) default: "en-US", 1 or "English - United
                        // States".
                        lngMap[index + 1].languageCode = jsonObject.has("key") ? jsonObject.getString("key") : "en-US";
                        lngMap[index + 1].languageID = jsonObject.has("id") ? jsonObject.getInt("id") : 1;
                        lngMap[index + 1].languageName = jsonObject.has("text") ? jsonObject.getString("text") : "English - United States";
                    }
                    // The avatar request is sent only after the language list has been set, which
                    // makes it the last step of the startup chain.
                    setLanguage(lngMap);
                    presenter.getAvatars();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseCode.equals("avatar")) {
                // Entries are appended without clearing, so each avatar response adds to whatever
                // the list already holds; an empty array adds nothing.
                JSONArray jsonArray = response.getJSONArray("array");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        userAvatarModelArrayList.add(new UserAvatarModel(jsonObject.getInt("id"), jsonObject.getString("azureURL")));
                    }
                }
            } else if (responseCode.equals("userLogoUpdated")) {
                // Reads the new avatar URL from "userData", writes it into the cached user, saves
                // that to the database and the cache, and loads the image. It needs a cached user;
                // a null one throws and is caught below.
                String photoName = response.optJSONObject("userData").optString("avatarURL");
                userModel = StorageUtils.getInstance().getCurrentUser();
                userModel.setAvatarUrl(photoName);

                DbUtil util = new DbUtil(WovoApplication.getInstance().getContext());
                util.updateUserDetails(userModel, WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("userID", "0"));
                util.closeDB();
                StorageUtils.getInstance().setCurrentUser(userModel);
                Glide.with(this).load(photoName).into(mUserAvatarImageView);
            } else if (responseCode.equals("lngUpdated")) {
                DbUtil util = new DbUtil(WovoApplication.getInstance().getContext());
                try {
                    // A local user built only from "userData" shadows the field; the callback
                    // below captures this local copy, not the screen's user.
                    UserModel userModel = new UserModel();
                    userModel.setUserData(response.getJSONObject("userData"));
                    util.updateUserDetails(userModel, WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("userID", "0"));

                    // Both preference updates run before the confirmation dialog, so the new
                    // language code and date/time formats are stored even if the dialog is never
                    // confirmed.
                    updateCurrentLanguage(userModel.getCultureCodeID());
                    updateDateTimeFormat(userModel.getLanguageSpecificDateFormat(), userModel.getLanguageSpecificTimeFormat());
                    util.closeDB();

                    new DialogUtility().updateLngNavigation(this, ResourceUtility.getString("ProfileUpdateSuccessMessage", "Profile Updated Succesfully"),
                            new IJSONDataListener() {
                                @Override
                                public void Data(JSONObject object) {
                                    // Clearing the cached user makes the next screen load fetch
                                    // fresh details. The RTL check and changeLanguage then apply
                                    // the new culture name and trigger a resource reload.
                                    StorageUtils.getInstance().setCurrentUser(null);
                                    AppUtils.checkForRTLLanguage(getApplicationContext(), userModel.getCultureCodeName());
                                    changeLanguage(userModel.getCultureCodeName());
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (responseCode.equalsIgnoreCase("deleteAccount")) {
                // Removes cached data and shared preferences before going to login. The two flags
                // start login in a fresh task with the old back stack cleared, and finish closes
                // this screen as well.
                DbUtil util = new DbUtil(WovoApplication.getInstance().getContext());
                util.removeCacheData();
                util.closeDB();

                Helper.clearSharedPreference();

                Intent intent = new Intent(this, NewLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The company label shows the "companyCode" preference rather than the user's company code,
     * and the employee label shows the company employee ID. This method also starts the language
     * request, so every path that shows a user goes on to load languages.
     */
    private void setUserDetails(UserModel userModel) {
        mCompanyNameTextView.setText(getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("companyCode", ""));
        mEmployeeIdTextView.setText(userModel.getCompanyEmployeeIDNum());
        Glide.with(this).load(userModel.getAvatarUrl()).into(mUserAvatarImageView);
        presenter.getLanguage(this);
    }

    /**
     * Stores both formats in the "keepLogged" preferences and saves them asynchronously with
     * apply.
     */
    private void updateDateTimeFormat(String languageSpecificDateFormat, String languageSpecificTimeFormat) {
        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("languageSpecificDateFormat", languageSpecificDateFormat);
        editor.putString("languageSpecificTimeFormat", languageSpecificTimeFormat);
        editor.apply();
    }


    /**
     * Applies the RTL check for the target language, then builds a ResourcesModel with the default
     * time zone's string form, the language and the presenter to load resources for that language.
     */
    private void changeLanguage(String toLanguage) {
        AppUtils.checkForRTLLanguage(WovoApplication.getInstance().getContext(), toLanguage);
        new ResourcesModel(TimeZone.getDefault().toString(), toLanguage, presenter);
    }

    /**
     * Writes the same "current_language" preference that updateCurrentLanguage sets.
     */
    private void setAppLanguage(String language) {
        SharedPreferences sharedPreferences = getSharedPreferences("keepLogged", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("current_language", language).apply();
    }

    /**
     * Looks up the language code for a numeric culture id, defaulting to "en-US". The loop does
     * not stop at a match, so with duplicate ids the last one wins. It needs languagesMap to be
     * loaded, and a non-numeric id throws NumberFormatException.
     */
    private void updateCurrentLanguage(String cultureCodeID) {
        String languageCode = "en-US";
        for (int index = 0; index < languagesMap.length; index++) {
            if (Integer.parseInt(cultureCodeID) == languagesMap[index].languageID) {
                languageCode = languagesMap[index].languageCode;
            }
        }

        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("current_language", languageCode).apply();

    }


    /**
     * Errors reported by the presenter are ignored here, so a failed request leaves the screen as
     * it was.
     */
    @Override
    public void onError(String Message, int oauthCode) {

    }

    /**
     * Stores the array, builds the name list in the same order, so spinner position i is
     * languagesMap[i], and binds it to the spinner. Setting the adapter selects position 0, which
     * the listener skips.
     */
    private void setLanguage(LanguageModel[] lngMap) {
        languagesMap = lngMap;
        Collection<String> lngCollection = new ArrayList<>();
        for (int i = 0; i < lngMap.length; i++) {
            lngCollection.add(lngMap[i].languageName);
        }
        lngArray = lngCollection.toArray(new String[lngCollection.size()]);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lngArray);
        mLanguageSpinner.setAdapter(dataAdapter);
        // Parses the stored user id, so a non-numeric preference throws here; the parsed value is
        // passed along, but the label lookup uses userModel instead.
        setSelectedLanguageAdapter(Integer.parseInt(getApplicationContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("userID", "0")), dataAdapter);
    }

    /**
     * Sets the language label to the name whose id equals the user's culture id and stops at the
     * first match. If nothing matches, the label keeps its previous text. userModel must be set,
     * and its culture id must be numeric.
     */
    private void setSelectedLanguageAdapter(int userID, ArrayAdapter<String> dataAdapter) {
        for (int i = 0; i < languagesMap.length; i++) {
            if (Integer.parseInt(userModel.getCultureCodeID()) == languagesMap[i].languageID) {
                mChangeLanguageTextView.setText(languagesMap[i].languageName);
                break;
            }
        }
    }

    /**
     * Callback for the avatar picker: reads the picked "employeeLogoId" and asks the presenter to
     * update the avatar of the user stored in preferences (default "0"). The result returns to
     * onSuccess as "userLogoUpdated".
     */
    private IJSONDataListener ijsonDataListener = new IJSONDataListener() {
        @Override
        public void Data(JSONObject response) {
            try {
                int avatarId = response.getInt("employeeLogoId");
                SharedPreferences sharedPreferences = getSharedPreferences("keepLogged", MODE_PRIVATE);
                String userId = sharedPreferences.getString("userID", "0");
                presenter.updateUserAvatar(NewEditProfileActivity.this, userId, String.valueOf(avatarId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps a numeric language id to its display name. It returns "English - United States" when no
     * entry matches or when parsing or the lookup throws, for example on a non-numeric id or
     * before languages are loaded.
     */
    private String getLanguageSelectionText(String lngId) {
        try {
            int iLngId = Integer.parseInt(lngId);
            for (int i = 0; i < languagesMap.length; i++) {
                if (languagesMap[i].languageID == iLngId)
                    return languagesMap[i].languageName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "English - United States";
    }

}
