/*
 * Hosts the support screen: a toolbar with a back arrow above a ViewPager whose two pages, help
 * and problem reporting, are linked to a TabLayout. An optional CompanyModel parcelable from the
 * launching intent is kept and exposed through getCompanyModel. The activity implements both
 * fragments' interaction interfaces, because HelpFragment's onAttach throws when its host does not
 * implement its listener. onResume registers this activity as the application's context, and the
 * preference lookups read through that context.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.util.ResourceUtility;

/**
 * Support screen with a tabbed pager: the help page and the report-a-problem page.
 */
public class HelpReportActivity extends MainActivity implements HelpFragment.OnFragmentInteractionListener, ReportProblemFragment.OnFragmentInteractionListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private TabLayout tabLayout;
    private TabItem helpTab, reportProblemTab;
    private TextView toolbarTitle;
    private ViewPager mViewPager;
    private CompanyModel companyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_report);
        try {
            // A failure while reading the extra is only printed, and companyModel then stays null,
            // just as it does when the extra is absent.
            if (getIntent().hasExtra("CompanyModel")) {
                companyModel = getIntent().getParcelableExtra("CompanyModel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        initToolbar();
        initText();
        // Depends on initToolbar having already set the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String isMyansmar = preferences.getString("current_language", "en-US");

        if (isMyansmar.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Returns null when the intent carried no CompanyModel or it could not be read.
     */
    public CompanyModel getCompanyModel() {
        return companyModel;
    }

    private void initViews() {
        // Create the adapter that returns a fragment for each section of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The two listeners keep the tabs and pages in step both ways: swiping selects the tab,
        // and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Tab labels come from SectionsPagerAdapter.getPageTitle once the pager is attached.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.bringToFront();

        FragmentManager fragmentManager = getSupportFragmentManager();
        SectionsPagerAdapter temAdapter = new SectionsPagerAdapter(fragmentManager);
        // This second adapter replaces the first one set above. The pager ends up using this
        // instance, which serves the same two pages.
        mViewPager.setAdapter(temAdapter);

        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));

        TextView tabTV = (TextView) ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(1);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);

        TextView headerTV = (TextView) findViewById(R.id.actionBarHeaderTextView);
        headerTV.setText(ResourceUtility.getString("supportTxt", "Support").toUpperCase());

        SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String isMyansmar = preferences.getString("current_language", "en-US");

        if (isMyansmar.contains("my")) {
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }
    }


    private void initText() {

    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar's own title is cleared so that only the toolbarTitle view shows the
        // upper-cased screen name.
        if (toolbar != null) {
            toolbar.setTitle(null);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("helpTxt", "Help").toUpperCase());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Supplies the two pages in fixed order: position 0 is HelpFragment and position 1 is
     * ReportProblemFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A new fragment is created only when the fragment manager has none stored for that
            // position. The pager never asks for positions outside 0 and 1, because getCount
            // returns 2.
            switch (position) {

                case 0:
                    HelpFragment helpFragment = new HelpFragment();
                    return helpFragment;
                case 1:
                    ReportProblemFragment reportProblemFragment = new ReportProblemFragment();
                    return reportProblemFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles are localized and upper-cased, and TabLayout uses them as tab labels.
                    return ResourceUtility.getString("helpTxt", "Help").toUpperCase();
                case 1:
                    return ResourceUtility.getString("reportAProblemTxt", "Report A Problem").toUpperCase();
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done on every resume, so code that reads the context through the application gets this
        // activity after the user returns to it.
        WovoApplication.getInstance().setContext(this);
    }
}
