/*
 * Shows one survey in a WebView inside a screen with a toolbar and a progress overlay, and handles
 * back navigation according to where the screen was opened from. onCreate first restores the login
 * token, then asks SurveyPresenter for the survey by the "companyPostId" extra, and then builds
 * the toolbar and the views. A page reaches the WebView either from an http or https "url" extra
 * or through openSingleSurveyUrl, the ISurveyMainView callback. The WebViewClient and
 * WebChromeClient share progressBar and frameLayout to show and hide loading state.
 */
package com.alvonia.wovo.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.presenter.SurveyPresenter;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ISurveyMainView;

public class SurveyMain extends MainActivity implements ISurveyMainView
{
   
    private WebView webViewSurvey;
    private ProgressBar progressBar;
    private String url;
    private FrameLayout frameLayout;
    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_main);

        // Reloads the token from the "keepLogged" preferences when none is held in memory, or when
        // a notification opened the screen, so the presenter call below has a token to use.
        if (Config.TOKEN.equalsIgnoreCase("") || getIntent().hasExtra("notification"))
        {
            SharedPreferences keepLoggedPref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
            Config.TOKEN = keepLoggedPref.getString("token", "");
        }

            try {
                // A missing extra gives 0, and that 0 is still passed to the presenter.
                int companyPostID = getIntent().getIntExtra("companyPostId", 0);
                new SurveyPresenter(this).getSingleSurvey(companyPostID);
            }catch (Exception ex) {
                ex.printStackTrace();
            }

        initToolbar();
        initViews();

        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String currentLocale = prefs.getString("current_language", "en-US");

        // Any language code containing "my" as a substring, not only an exact match, switches
        // every font under the content view.
        if (currentLocale.contains("my"))
        {
            ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(vg);
        }

    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
    /** Sets up the custom action bar layout. */
    private void initActionBar(){

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView mTitle = findViewById(R.id.actionBarHeaderTextView);
        mTitle.setText(ResourceUtility.getString("surveyTxt", "Survey").toUpperCase());
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String currentLocale = prefs.getString("current_language", "en-US");

        if (currentLocale.contains("my"))
        {
            ViewGroup vg = (ViewGroup) getSupportActionBar().getCustomView();
            changeToolBarFont(vg);
        }
    }
    
    private void initToolbar() 
    {
        mToolbar = findViewById(R.id.survey_main_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitle(ResourceUtility.getString("surveyTxt", "Survey").toUpperCase());
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String currentLocale = prefs.getString("current_language", "en-US");

        if (currentLocale.contains("my"))
        {
            changeToolBarFont(mToolbar);
        }
        
    
    }

    private void initViews ()
    {
        frameLayout = findViewById(R.id.frameProgress);

        progressBar = findViewById(R.id.progressBar);
        // Max 100 matches the 0 to 100 range that onProgressChanged reports, so progress values
        // can be used as they are.
        progressBar.setMax(100);

        webViewSurvey = findViewById(R.id.webViewSurvey);
        webViewSurvey.getSettings().setJavaScriptEnabled(true);
        webViewSurvey.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSurvey.getSettings().setLoadWithOverviewMode(true);
        webViewSurvey.getSettings().setUseWideViewPort(true);
        webViewSurvey.getSettings().setDomStorageEnabled(true);

        webViewSurvey.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this WebView, and returning true below keeps it from
                // going to another app.
                view.loadUrl(url);
                frameLayout.setVisibility(View.VISIBLE);
                // intent: links carry a fallback web address to open instead
                if(url.startsWith("intent:")) {
                    try{
                        // For an intent: link, the page is loaded first and then replaced by
                        // browser_fallback_url when that value is http or https; a malformed URI
                        // is ignored and nothing more is loaded.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if(isWebUrl(fallbackUrl)){
                            view.loadUrl(fallbackUrl);
                        }
                    } catch (Exception e) {
                    }

                }

                return true;
            }

          

            @Override
            public void onPageFinished(WebView view, final String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

        });

        webViewSurvey.setWebChromeClient(new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The overlay shows while loading and hides only when progress reaches exactly 100; at
            // 40 the overlay stays visible and the bar reads 40.
            frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            if (progress == 100)
                frameLayout.setVisibility(View.GONE);
                
            super.onProgressChanged(view, progress);
        }
    });
        progressBar.setProgress(0);

        if (getIntent().hasExtra("url"))
        {
            url = getIntent().getStringExtra("url");
            // Only http or https addresses are loaded from the extra; anything else leaves the
            // WebView empty.
            if (isWebUrl(url))
            {
                webViewSurvey.loadUrl(url);
            }
        }

    }

    private static boolean isWebUrl(String value)
    {
        if (value == null)
        {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registers this activity as the application's current context, so later
        // getInstance().getContext() calls return this screen.
        WovoApplication.getInstance().setContext(this);

    }
    
    @Override
    public void openSingleSurveyUrl(String url) {
        webViewSurvey.loadUrl(url);
    }
    
    
    @Override
    public void onBackPressed()
    {
        try
        {
            if (getIntent().hasExtra("startedFrom"))
            {
                // startedFrom holds a Class.toString() value such as "class ...WelcomeActivity",
                // so it is compared against the same form. Any other value matches neither branch,
                // and back does nothing.
                if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(WelcomeActivity.class.toString()))
                {
                    // Opened from the welcome flow, back goes to HomeActivity and passes on the
                    // CompanyModel extra and the startedFrom tag instead of returning to the
                    // previous screen.
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("startedFrom", WelcomeActivity.class.toString());
                    intent.putExtra("CompanyModel", (Parcelable) getIntent().getParcelableExtra("CompanyModel"));
                    startActivity(intent);
                    finish();
                }
                else if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(HomeActivity.class.toString()))
                {
                    super.onBackPressed();
                }
            } else
            {
                // 0 equals RESULT_CANCELED, which is what a caller waiting for a result receives.
                setResult(0);
                super.onBackPressed();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            // If startedFrom is present but holds null, the exception lands here, and the default
            // back behaviour still runs.
            super.onBackPressed();
        }
    }

}
