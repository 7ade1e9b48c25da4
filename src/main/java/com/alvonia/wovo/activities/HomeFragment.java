/*
 * Shows the home screen: an auto-scrolling carousel of featured items with one dot per page, above
 * a list of news feed entries. Both view models are fetched and observed once in onCreate. The
 * carousel request is sent in onViewCreated, after the views exist, and the feed request is sent
 * on every onResume. Featured results arrive as a wrapper holding either an error, which is routed
 * by status code to a dialog or a retry, or a list that rebuilds the carousel and its dots. Feed
 * results arrive as a JSON string that either ends the session through a dialog or is flattened
 * into typed feed items for the adapter, while a shared progress dialog covers loading.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.NewsFeedAdapter;
import com.alvonia.wovo.adapters.ViewPagerAdapter;
import com.alvonia.wovo.customviews.AutoScrollViewPager;
import com.alvonia.wovo.model.BroadcastModel;
import com.alvonia.wovo.model.CaseModel;
import com.alvonia.wovo.model.EventsModel;
import com.alvonia.wovo.model.FeaturedItemModel;
import com.alvonia.wovo.model.INewsFeed;
import com.alvonia.wovo.model.NewsFeedModel;
import com.alvonia.wovo.model.NewsletterFeedModel;
import com.alvonia.wovo.model.PayslipsModel;
import com.alvonia.wovo.model.SliderUtils;
import com.alvonia.wovo.model.SurveyFeedModel;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.viewmodel.DataWrapper;
import com.alvonia.wovo.viewmodel.FeaturedItemViewModel;
import com.alvonia.wovo.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab: a featured-item carousel with page dots above a news feed list. Both are filled from
 * view-model LiveData, which is observed with this fragment as lifecycle owner.
 */
public class HomeFragment extends Fragment {

    private static final String LOG_TAG = HomeFragment.class.getSimpleName();

    private HomeViewModel homeViewModel;
    private RecyclerView recyclerViewNewsFeed;
    private TextView latestUpdateTxtView;
    private NewsFeedAdapter mAdapter;
    FeaturedItemViewModel featuredItemModel;

    AutoScrollViewPager viewPager;
    LinearLayout sliderDotspanel;
    /**
     * One indicator per carousel page, rebuilt in setFeaturedItems; the page-change listener walks
     * it up to dotscount, so the two must always be replaced together.
     */
    private ImageView[] dots;
    private int dotscount;
    /**
     * Created in onViewCreated and dismissed from the error, logout and load paths, so it has to
     * exist before any result is delivered.
     */
    ProgressDialog progress;
    ViewPagerAdapter viewPagerAdapter;
    private boolean isFeaturedSHown = false;

    /**
     * Carousel entries built from the last featured list; only items with a title end up here.
     */
    private ArrayList<SliderUtils> sliderImg ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerViewModels();
    }

    /**
     * Runs in onCreate rather than onCreateView so the observers are attached once per fragment
     * instance; ViewModelProviders.of(this) scopes both models to this fragment, so they survive
     * configuration changes with it.
     */
    private void registerViewModels() {
        featuredItemModel = ViewModelProviders.of(this).get(FeaturedItemViewModel.class);
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        observeFeaturedItems();
        observeHomeNewsFeed();
    }

    private void observeFeaturedItems() {
        // The fragment is the lifecycle owner here, so the observer is inactive while the fragment
        // is not started and is removed when the fragment is destroyed.
        featuredItemModel.getText().observe(this, new Observer<DataWrapper<List<FeaturedItemModel>>>() {
            @Override
            public void onChanged(DataWrapper<List<FeaturedItemModel>> data) {
                /* Update UI. */
                try
                {
                    // An error skips the carousel update entirely: status 401 prompts re-login,
                    // status 1 goes to onConnectionFailedError, and any other status shows the
                    // message in a plain dialog.
                    if(data.error != null) {
                        if(data.error.getStatusCode() == 401) {
                            onError(data.error.getMessage());
                        } else if(data.error.getStatusCode() == 1) {
                            onConnectionFailedError(data.error.getMessage());
                        } else {
                            onGenericError(data.error.getMessage());
                        }
                        progress.dismiss();
                    }
                    else
                    {
                        setFeaturedItems(data.data);
                    }
                }
                catch (Exception e)
                {
                    // An exception from either branch is logged and swallowed, leaving the
                    // carousel as it was.
                    Logger.error(LOG_TAG,e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private void observeHomeNewsFeed() {
        // The response is a raw string: the literal "error", in any letter case, marks a failed
        // request; anything else is treated as JSON.
        homeViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String response) {
                /* Update UI. */

                if (response.equalsIgnoreCase("error")) {
                    setErrorInFeed();
                } else {
                    try {
                        // A JSON object with workerLastDayPassed set to true ends the session. The
                        // normal feed is an array, so parsing it as an object throws, and the
                        // catch then sends it on to setNewsFeed like any other non-logout
                        // response.
                        if (new JSONObject(response).has("workerLastDayPassed")
                                && new JSONObject(response).getBoolean("workerLastDayPassed")) {
                            progress.dismiss();
                            logoutUser();
                        } else {
                            setNewsFeed(response);
                        }
                    } catch (JSONException e) {
                        setNewsFeed(response);
                    }
                }

            }
        });
    }

    /**
     * The dialog can only be left through its button, which calls logoutApp on the host. The
     * message is the localized text followed by the company name, so this fragment must be hosted
     * by HomeActivity.
     */
    private void logoutUser() {
        Log.d("TAG", "logoutUser: showing dialog");
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        String title = ResourceUtility.getString("accountNotActive", "Your WOVO account is now inactive because of an action taken by your company. If you believe this was a mistake, please speak with your HR at");
        alertDialog.setMessage(title + " " + ((HomeActivity) getActivity()).companyModel.getName());
        alertDialog.setButton(ResourceUtility.getString("ok", "Ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((HomeActivity)getActivity()).logoutApp();
            }
        });
        alertDialog.show();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerViewNewsFeed = root.findViewById(R.id.recyclerNewsFeed);
        // Declares that adapter changes never alter the list's own size, which lets RecyclerView
        // skip relayout of the list itself.
        recyclerViewNewsFeed.setHasFixedSize(true);
        latestUpdateTxtView = root.findViewById(R.id.latestUpdatesTxtView);
        latestUpdateTxtView.setText(ResourceUtility.getString("latestUpdatesTxt", "Latest Updates"));

        // Full-width, wrap-content default params make rows inflated without explicit params
        // stretch across the list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()){
            public RecyclerView.LayoutParams generateDefaultLayoutParams(){
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
                return params;
            }
        };
        recyclerViewNewsFeed.setLayoutManager(mLayoutManager);
        initViewPager(root);
        isFeaturedSHown = false;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try
        {
            super.onViewCreated(view, savedInstanceState);
            // The featured request is issued once per view creation; its result is delivered
            // through the observer registered in onCreate.
            featuredItemModel.getFeaturedItems(getActivity());
            progress=new ProgressDialog(getActivity());
            progress.setTitle(ResourceUtility.getString("loadingTxt", "Loading"));
            progress.setMessage(ResourceUtility.getString("waitWhileLoadingTxt", "Wait while loading"));
            progress.setCancelable(false);
            // isVisible is false while the fragment is hidden or not yet fully added, so in that
            // case the dialog is created but not shown.
            if (isVisible()) {
                progress.show();
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void removeObservers() {
    }

    /**
     * Feed failures and empty feeds look the same to the user: only the heading changes and the
     * list keeps whatever adapter it had.
     */
    private void setErrorInFeed() {
            onEmptyFeed();
    }

    private void onEmptyFeed() {
        latestUpdateTxtView.setText(ResourceUtility.getString("noDataTxt", "No data available"));
    }

    private void onGenericError(String message) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNormalDialog(getActivity(), message);
    }

    private void onConnectionFailedError(String message) {
        // Re-requests featured items only if the wrapper currently held by the model carries
        // status 401; any other status does nothing here.
        if(((DataWrapper) featuredItemModel.getText().getValue()).error.getStatusCode() == 401) {
            featuredItemModel.getFeaturedItems(getActivity());
        }
    }

    /**
     * A 401 means the session is no longer accepted, so the user is offered re-login with the
     * message from the response.
     */
    private void onError(String message) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onRelogin(getActivity(), message, ResourceUtility.getString("Error", "Error"));
    }

    private void initViewPager(View root) {
        viewPager = (AutoScrollViewPager) root.findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout) root.findViewById(R.id.SliderDots);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                try {
                    // Every dot is first reset to inactive and then the selected page is marked.
                    // The try guards the case where dots is still null before the first featured
                    // load, or where the position lies beyond the array.
                    for (int i = 0; i < dotscount; i++) {
                        if (dots[i] != null) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(WovoApplication.getInstance().getContext(), R.drawable.inactive_dot));
                        }
                    }
                    if (dots[position] != null) {
                        dots[position].setImageDrawable(ContextCompat.getDrawable(WovoApplication.getInstance().getContext(), R.drawable.active_dot));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((HomeActivity)getActivity()).checkCompanyModules();
        // The feed is refetched on every resume, so returning to this tab refreshes it; the host's
        // module check runs first.
        homeViewModel.getNewsFeed(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void setFeaturedItems(List<FeaturedItemModel> broadcastList)
    {

        sliderImg = new ArrayList<SliderUtils>();
        // Old dots are cleared before anything else, so an empty list leaves no dots and keeps the
        // previous adapter on the pager.
        sliderDotspanel.removeAllViews();
        if(broadcastList.isEmpty())
        {
        }
        else {
            try
            {
                for (int i = 0; i < broadcastList.size(); i++)
                {

                    SliderUtils util = new SliderUtils();
                    // A failure while reading one item is only printed; the item is still kept if
                    // its title had already been set.
                    try {
                        util.setSLiderText(broadcastList.get(i).getTitle());
                        util.setSliderType(broadcastList.get(i).getType());
                        util.setPostId(broadcastList.get(i).getCompanyPostId());
                        util.setEventId(broadcastList.get(i).getId());
                        util.setNodata(broadcastList.get(i).isNoData());
                        util.setEventDateTime(broadcastList.get(i).geteventDateTime());
                        // The image URL is left unset when it is absent or is the literal text
                        // "null".
                        if(broadcastList.get(i).getImage()!= null && !broadcastList.get(i).getImage().equalsIgnoreCase("null")){
                            util.setSliderImageUrl(broadcastList.get(i).getImage());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Items without a title are dropped, so the page and dot counts can be smaller
                    // than the input list.
                    if(util.getSliderText()!=null) {
                        sliderImg.add(util);
                    }
                }

                viewPagerAdapter = new ViewPagerAdapter(sliderImg, getActivity());
                viewPager.startAutoScroll();
                viewPager.setInterval(6000);
                viewPager.setCycle(true);
                viewPager.setStopScrollWhenTouch(true);
                viewPager.setAdapter(viewPagerAdapter);

                viewPager.setClipToPadding(false);
                viewPager.setPageMargin(48);
                // 100 px side padding with clipping turned off lets neighbouring pages show beside
                // the current page, with 48 px between pages.
                viewPager.setPadding(100,8,100,8);
                viewPager.setOffscreenPageLimit(3);
                viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                    public void transformPage(View page, float position) {
                        // Position is the page's offset from the current page. Pages from 0 up to
                        // 1 are opaque, pages to the left are at 0.5 and pages further than 1 to
                        // the right are at 0.4; for example, -0.3 gives 0.5 and 0.7 gives 1.
                        if (position < -1) {
                            page.setAlpha(0.5f);
                        } else if (position <= 1) {
                            if (position < 0) {
                                page.setAlpha(0.5f);
                            } else {
                                page.setAlpha(1);
                            }
                        } else {
                            page.setAlpha(0.4f);
                        }
                    }
                });

                // The count is taken from the adapter rather than the input list, so it matches
                // the pages that were actually built.
                dotscount = viewPagerAdapter.getCount();
                dots = new ImageView[dotscount];
                for (int i = 0; i < dotscount; i++)
                {
                    dots[i] = new ImageView(getActivity());
                    dots[i].setImageDrawable(ContextCompat.getDrawable(WovoApplication.getInstance().getContext(), R.drawable.inactive_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 0, 10, 25);
                    sliderDotspanel.addView(dots[i], params);
                }
                // Page 0 starts selected. If no item had a title the array is empty, this access
                // throws, and the outer catch leaves the carousel without dots.
                dots[0].setImageDrawable(ContextCompat.getDrawable(WovoApplication.getInstance().getContext(), R.drawable.active_dot));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * A new adapter replaces the old one on each load. The heading is reset first so that an
     * earlier no-data message is cleared, then set back to no-data if the list is empty.
     */
    public void onLoad(List<INewsFeed> list){
        progress.dismiss();
        mAdapter = new NewsFeedAdapter(list,getActivity(), homeViewModel);
        latestUpdateTxtView.setText(ResourceUtility.getString("latestUpdatesTxt", "Latest Updates"));
        recyclerViewNewsFeed.setAdapter(mAdapter);
        if(mAdapter.getItemCount()==0){
            onEmptyFeed();
        }
    }

    /**
     * Expects an array of groups, each with a type and a matching array key: newsLetters, cases,
     * surveys, broadCasts, payslips or companyEvents. Every inner object becomes its own typed
     * item in order; for example, a Case group with [a, b] followed by a Survey group with [c]
     * gives Case a, Case b, Survey c.
     */
    public void setNewsFeed(String data){
        List<INewsFeed> list = new ArrayList<INewsFeed>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0;i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Used only to read the group's type and never added to the list; the type is
                // matched ignoring case, and unknown types add nothing.
                INewsFeed listItem = new NewsFeedModel();
                listItem.setType(jsonObject.getString("type"));
                if(listItem.getType().equalsIgnoreCase("newsletter")){
                    JSONArray jsonArrayData = jsonObject.getJSONArray("newsLetters");
                    for(int j = 0;j<jsonArrayData.length();j++){
                        INewsFeed listItemData = new NewsletterFeedModel();
                        listItemData.setObject(jsonArrayData.getJSONObject(j).toString());
                        list.add(listItemData);
                    }
                }else if(listItem.getType().equalsIgnoreCase("Case")) {
                    JSONArray jsonArrayData = jsonObject.getJSONArray("cases");
                    for(int j = 0;j<jsonArrayData.length();j++){
                        INewsFeed listItemData = new CaseModel();
                        listItemData.setObject(jsonArrayData.getJSONObject(j).toString());
                        list.add(listItemData);
                    }
                }else if(listItem.getType().equalsIgnoreCase("Survey")) {
                    JSONArray jsonArrayData = jsonObject.getJSONArray("surveys");
                    for(int j = 0;j<jsonArrayData.length();j++){
                        INewsFeed listItemData = new SurveyFeedModel();
                        listItemData.setObject(jsonArrayData.getJSONObject(j).toString());
                        list.add(listItemData);
                    }
                }else if(listItem.getType().equalsIgnoreCase("BroadCast")) {
                    JSONArray jsonArrayData = jsonObject.getJSONArray("broadCasts");
                    for(int j = 0;j<jsonArrayData.length();j++){
                        INewsFeed listItemData = new BroadcastModel();
                        listItemData.setObject(jsonArrayData.getJSONObject(j).toString());
                        list.add(listItemData);
                    }
                }else if(listItem.getType().equalsIgnoreCase("PaySlip")) {
                    JSONArray jsonArrayData = jsonObject.getJSONArray("payslips");
                    for(int j = 0;j<jsonArrayData.length();j++){
                        INewsFeed listItemData = new PayslipsModel();
                        listItemData.setObject(jsonArrayData.getJSONObject(j).toString());
                        list.add(listItemData);
                    }
                }else if(listItem.getType().equalsIgnoreCase("CompanyEvent")) {
                    JSONArray jsonArrayData = jsonObject.getJSONArray("companyEvents");
                    for(int j = 0;j<jsonArrayData.length();j++){
                        INewsFeed listItemData = new EventsModel();
                        listItemData.setObject(jsonArrayData.getJSONObject(j).toString());
                        list.add(listItemData);
                    }
                }
            }

            // An empty array still reaches onLoad, which then shows the no-data heading.
            onLoad(list);
        } catch (JSONException e) {
            // A single malformed group or missing key discards the whole feed and shows the
            // no-data heading.
            setErrorInFeed();
            e.printStackTrace();
        }
    }
}
