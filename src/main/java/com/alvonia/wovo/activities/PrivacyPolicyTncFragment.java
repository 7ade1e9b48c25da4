/*
 * Shows Terms of Service and Privacy Policy as two tabs in a swipeable pager. Each page is a
 * DynamicWebFragment built with a Config URL in its "url" argument. onCreateView inflates the
 * layout, then initViews links the TabLayout and ViewPager and attaches the adapter. Finally,
 * fonts are replaced according to the stored language. The adapter uses the child fragment
 * manager, so the pages are nested inside this fragment.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;

public class PrivacyPolicyTncFragment extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    private WebView privacyPolicyWebview;
    private WebView termsWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tnc_privacypolicy, container, false);
        initViews(v);
        initText();
        // The language comes from the "keepLogged" preferences under "current_language", with
        // "en-US" as the default.
        SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String lang = pref.getString("current_language", "en-US");
        // Fonts are replaced only when the stored language contains "my"; the default "en-US"
        // never triggers it. The fonts are replaced across this fragment's own root view.
        if (lang.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("----onACcalled","privacypolicytncfragment");

    }

    private void initViews(View root){
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        viewPager = (ViewPager) root.findViewById(R.id.container);
        // These two listeners keep the selected tab and the visible page in step in both
        // directions. setupWithViewPager lets the tabs be built from the adapter's titles when the
        // adapter is set a few lines later.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.bringToFront();
        // Create an adapter that knows which fragment should be shown on each page

        FragmentManager fm = getChildFragmentManager();
        // getChildFragmentManager ties the page fragments to this fragment instead of to the
        // hosting activity.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        // The tab labels are reached by position in the TabLayout's child views: child 0 of the
        // TabLayout, then each tab's child 1 as a TextView. This only works after the adapter has
        // produced both tabs, and setScaleY(-1) flips each label vertically.
        LinearLayout vg = (LinearLayout)tabLayout.getChildAt(0);
        TextView tabTxt = (TextView) ((LinearLayout) vg.getChildAt(0)).getChildAt(1);
        tabTxt.setScaleY(-1);

        tabTxt= (TextView) ((LinearLayout) vg.getChildAt(1)).getChildAt(1);
        tabTxt.setScaleY(-1);
        launchWebview();

    }
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is Terms of Service and position 1 is Privacy Policy, each given its URL in
         * the "url" argument. Any other position returns null, but the pager asks only for
         * positions below getCount.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch(position){

                case 0:
                    Fragment termsOfService=new DynamicWebFragment();
                    Bundle termsBundle=new Bundle();
                    termsBundle.putString("url", Config.TERMS_AND_CONDITIONS_URL);
                    termsOfService.setArguments(termsBundle);

                    return termsOfService;

                case 1:
                    DynamicWebFragment priacyPolicyWebFragment=new DynamicWebFragment();
                    Bundle priacyPolicyBundle=new Bundle();
                    priacyPolicyBundle.putString("url", Config.PRIVACY_POLICY_URL);
                    priacyPolicyWebFragment.setArguments(priacyPolicyBundle);
                    return priacyPolicyWebFragment;
                default:
                    return null;
            }





        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * The titles follow the same order as getItem and are looked up in ResourceUtility, with
         * the English text passed as the second argument.
         */
        @Override
        public CharSequence getPageTitle(int position) {


            switch(position){

                case 0:
                    return ResourceUtility.getString("profile_page_termsofservice", "Terms of Service");
                case 1:
                    return ResourceUtility.getString("privacyPolicyTxt","Privacy Policy");
                default:
                    return null;
            }

        }
    }

    private void initText() {
    }
    private void launchWebview(){
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
