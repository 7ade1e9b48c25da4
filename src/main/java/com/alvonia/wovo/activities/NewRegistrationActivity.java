package com.alvonia.wovo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.fragment.BottomSheetFragment.LanguageListFragment;
import com.alvonia.wovo.fragment.NewRegisterPresenter;
import com.alvonia.wovo.fragment.newRegistration.CompanyCodeFragment;
import com.alvonia.wovo.interfaces.ILoginViewType;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.model.ResourcesModel;
import com.alvonia.wovo.presenter.NewContract;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the registration steps (CompanyCodeFragment, EmployeeIdFragment, UserProfileFragment,
 * SetRegPinFragment, SetSecurityQuestionFragment) in R.id.fragment_container. Each step adds the
 * next one itself; this screen sets the title the steps report and offers the language choice.
 */
public class NewRegistrationActivity extends MainActivity implements NewContract.View, LanguageListFragment.LanguageSelectionListener {
    private TextView mTitleTextView, mLanguageTextView;
    private RelativeLayout mContainerLayout;
    private RelativeLayout languageDropdownLayout;
    private ProgressBar mProgressBar;
    private NewRegisterPresenter mRegisterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_registration);
        mRegisterPresenter = new NewRegisterPresenter(this);
        init();
        initTextView();
        // On a recreation the fragment manager restores the steps already shown.
        if (savedInstanceState == null) {
            addCompanyCodeFragment();
        }
        setEvents();
    }

    private void init() {
        mTitleTextView = findViewById(R.id.titleTextView);
        mLanguageTextView = findViewById(R.id.languageTextView);
        mContainerLayout = findViewById(R.id.containerLayout);
        mProgressBar = findViewById(R.id.progressBarCustom);
        languageDropdownLayout = findViewById(R.id.languageLayout);
    }

    private void initTextView() {
        mTitleTextView.setText(ResourceUtility.getString("registerTxt", "Register"));
        mLanguageTextView.setText(ResourceUtility.getString("languageTxt", "Language"));
    }

    private void addCompanyCodeFragment() {
        // ILoginViewType here is the field below, not the interface; field initializers run before
        // onCreate, so it is already set.
        Fragment fragment = new CompanyCodeFragment(ILoginViewType);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "").commit();
    }

    private void setEvents() {
        try {
            // Fonts are replaced only when the stored language code contains "ZW", as on login.
            if (getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US").contains("ZW")) {
                WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The answer comes back through onSuccess with responseCode "language".
        mRegisterPresenter.fetchLanguages();
    }

    /**
     * The steps report their simple class name when they are shown, and the name of the step
     * below them when they are removed.
     */
    private ILoginViewType ILoginViewType = new ILoginViewType() {

        @Override
        public void viewType(String result) {
            // A null name is ignored.
            if (mTitleTextView == null || result == null) {
                return;
            }
            switch (result) {
                case "SetRegPinFragment":
                    mTitleTextView.setText(ResourceUtility.getString("setUpPinCodeText", "Set up Pin Code"));
                    break;
                case "SetSecurityQuestionFragment":
                    mTitleTextView.setText(ResourceUtility.getString("secque", "Security Question"));
                    break;
                // CompanyCodeFragment, EmployeeIdFragment, UserProfileFragment and any unknown
                // name all fall back to the Register title.
                default:
                    mTitleTextView.setText(ResourceUtility.getString("registerTxt", "Register"));
                    break;
            }
        }

        @Override
        public void viewTitle(String title) {
            mTitleTextView.setText(title);
        }
    };

    @Override
    public void onSuccess(JSONObject result) {
        // optString gives an empty string for a missing code, so such an answer matches neither
        // branch and is ignored.
        String responseCode = result.optString("responseCode");
        if (responseCode.equalsIgnoreCase("language")) {
            showLanguageOptions(result);
        } else if (responseCode.equalsIgnoreCase("restartactivity")) {
            setProgressBarVisibility(View.GONE);
            refreshScreen();
        }
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        // Hiding the progress bar brings the steps back after a failed language load; an empty
        // message shows no dialog.
        setProgressBarVisibility(View.GONE);
        if (errorMessage != null && !errorMessage.isEmpty()) {
            new DialogUtility().onNormalDialog(this, errorMessage);
        }
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        // Exactly one of the container and the progress bar is visible; INVISIBLE is treated like
        // GONE.
        if (visibility == View.VISIBLE) {
            mContainerLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLanguageOptions(JSONObject languageObject) {
        List<LanguageModel> data = parseLanguages(languageObject);
        // Until the first "language" answer no listener is set here, and each later answer
        // replaces it with the new list.
        languageDropdownLayout.setOnClickListener(v -> {
            LanguageListFragment fragment = LanguageListFragment.newInstance(
                    new ArrayList<>(data), mRegisterPresenter);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        });
    }

    /**
     * Reads the "array" of objects with "id", "key" and "text"; a malformed entry stops parsing,
     * and the entries read before it are kept.
     */
    private List<LanguageModel> parseLanguages(JSONObject jsonObject) {
        List<LanguageModel> languages = new ArrayList<>();
        try {
            // A missing or non-array "array" throws here and an empty list is returned.
            JSONArray languagesJson = jsonObject.getJSONArray("array");
            for (int i = 0; i < languagesJson.length(); i++) {
                JSONObject languageObject = languagesJson.getJSONObject(i);
                languages.add(new LanguageModel(languageObject.getInt("id"),
                        languageObject.getString("key"), languageObject.getString("text")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languages;
    }

    @Override
    public void onLanguageSelected(LanguageModel selectedLanguage) {
        // The id is stored by the presenter once the resources of the language are loaded;
        // ResourcesModel then calls onLanguageChanged, which answers "restartactivity".
        mRegisterPresenter.setSelectedLanguageID(String.valueOf(selectedLanguage.languageID));
        AppUtils.checkForRTLLanguage(WovoApplication.getInstance().getContext(), selectedLanguage.languageCode);
        // The bar stays up until onSuccess with "restartactivity" or onError hides it.
        setProgressBarVisibility(View.VISIBLE);
        new ResourcesModel(TimeZone.getDefault().toString(), selectedLanguage.languageCode, mRegisterPresenter);
    }

    private void refreshScreen() {
        // Restarts with the same Intent so the texts are read again in the new language.
        Intent refresh = getIntent();
        // The reused Intent keeps the extras this screen was started with.
        finish();
        startActivity(refresh);
    }
}
