/*
 * Builds one ViewPager page per SliderUtils item. Each page has an image loaded by Glide and the
 * item's HTML text shown as plain text, which scrolls up and down by itself when it is taller than
 * the page's ScrollView. Tapping a page opens the item in HomeActivity, as an event detail for
 * type "CompanyEvent" and otherwise as a deep link by company post id. The tap is then reported
 * through HomeViewModel.updateNewsFeed. The click handler casts context to HomeActivity, so the
 * adapter must be created with one.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.model.SliderUtils;
import com.alvonia.wovo.viewmodel.HomeViewModel;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private LinearLayout linearLayout;
    private LayoutInflater layoutInflater;
    private List<SliderUtils> sliderImg;
    private ImageLoader imageLoader;
    private Context context;

    /**
     * The list is stored as given; getCount and instantiateItem read it directly.
     */
    public ViewPagerAdapter(List sliderImg, Context context) {
        this.sliderImg = sliderImg;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sliderImg.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is attached to the ViewPager further down with
        // addView.
        View v = layoutInflater.inflate(R.layout.custom_layout, null);

        final SliderUtils ld = sliderImg.get(position);
        final String type = ld.getType();
        // Only the ids for the item's type are filled in and the others stay empty. They are
        // declared here so copies can be captured in the click lambda.
        String e_ID="",e_DateTime="",pID="";
        if (type.equalsIgnoreCase("CompanyEvent")){
            e_ID = ld.getEventId();
            e_DateTime =ld.getGeteventDateTime();
        }
        else {
        pID = ld.getCompanyPostId();
        }

        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        final TextView MainText = (TextView) v.findViewById(R.id.pagerText);
        final ScrollView scrollView =(ScrollView)v.findViewById(R.id.pagerScrollView);

        try {
            // A spinning progress circle (5 px stroke, 30 px radius) is the placeholder while
            // Glide loads, and green_tint replaces it if the load fails.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(circularProgressDrawable);
            requestOptions.error(R.drawable.green_tint);
            if(ld.isNoData()){
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .load(ld.getSliderImageUrl()).into(imageView);
                MainText.setText(ld.getSliderText());
            }
            else{
                Glide.with(context).setDefaultRequestOptions(requestOptions)
                        .load(ld.getSliderImageUrl()).into(imageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // fromHtml drops the markup, and the plain text set below is trimmed of surrounding
        // whitespace.
        Spanned sp = Html.fromHtml(ld.getSliderText());
        MainText.setTextIsSelectable(true);
        Linkify.addLinks(MainText, Linkify.WEB_URLS);

        MainText.setLinkTextColor(context.getResources().getColor(R.color.colorAccent));
        MainText.setText(sp.toString().trim());
        ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();

        int height=MainText.getHeight();

        // Heights are only known after layout, so the check runs in a global-layout callback. The
        // callback removes itself first so that it runs once per page.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Example: a ScrollView measured at 300 px holding a 500 px child gives diff -200, so the
        // text moves up 200 px and back. A child that fits gives diff >= 0 and no animation.
        int diff=scrollView.getMeasuredHeight()-scrollView.getChildAt(0).getHeight();

         // text taller than the visible area scrolls slowly back and forth
         if(diff<0) {
            TranslateAnimation animation = new TranslateAnimation(0,0, 0, diff);
            // Each pass takes 7000 ms at constant speed, and REVERSE with INFINITE keeps it going
            // up and down until a touch clears it.
            animation.setDuration(7000);
            animation.setInterpolator(new LinearInterpolator());

            //animate bottom to top
            animation.setRepeatMode(Animation.REVERSE); //Set animation repeat behavior
            animation.setRepeatCount(Animation.INFINITE); //Set repeat count
            MainText.startAnimation(animation);

        }
        }
        });

        MainText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops the scroll animation; the event goes on, so a tap still clicks.
        MainText.clearAnimation();
        return false;
        }
        });

       // Clicks on the text are forwarded to the page view so the same navigation runs.
       MainText.setOnClickListener(view -> v.performClick());

        // The lambda needs effectively final values, so the ids are copied into new locals here.
        String finalE_ID = e_ID;
        String finalE_DateTime = e_DateTime;
        String finalPID = pID;
        v.setOnClickListener(v1 -> {
            try {
                if (type.equalsIgnoreCase("CompanyEvent")){
                    String st = finalE_DateTime;
                    // Keeps only what comes before the first space, dropping any time part, then
                    // reads the rest as month/day/year: parts[0] is month, parts[1] day, parts[2]
                    // year.
                    if (st.contains(" ")){
                        int mySpace = st.indexOf(" ");
                        st = st.substring(0, mySpace);
                    }
                    String[] parts = st.split("/");
                    // A missing part or a non-numeric value throws here and lands in the outer
                    // catch, so the tap neither navigates nor reports.
                    int day = Integer.parseInt(parts[1]);
                    int month = Integer.parseInt(parts[0]);
                    int year = Integer.parseInt(parts[2]);
                    ((HomeActivity) context).launchEventDetailFragment(day,month,year, Integer.parseInt(finalE_ID));
                    // Wrapped on its own so a failing update does not affect the navigation that
                    // has already started.
                    try {
                        new HomeViewModel().updateNewsFeed("CompanyEvent",Integer.parseInt(finalE_ID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A non-numeric post id throws into the outer catch before any navigation
                    // happens.
                    int compPostID = Integer.parseInt(finalPID);
                    ((HomeActivity)context).launchDeepLink(type,compPostID);
                    try {
                        new HomeViewModel().updateNewsFeed(type,compPostID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        });
        ((ViewPager) container).addView(v, 0);
        // When the saved language contains "my", fonts are replaced across the whole container,
        // which also covers pages added earlier.
        SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE); // 0 - for private mode
        String lang = pref.getString("current_language","en-US");
        if (lang.contains("my")){
            WovoApplication.fontChanger.replaceFonts(container);
        }
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on each
        // notifyDataSetChanged call.
        return POSITION_NONE;
    }
}
