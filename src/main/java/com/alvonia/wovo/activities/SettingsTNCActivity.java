/*
 * Shows either the terms page or the privacy policy page, chosen by the TNCPP extra "tnc" or
 * "privacy", in a WebView with JavaScript enabled and a progress overlay. onCreate reads the extra
 * before initActionBar because the title is chosen from it. The WebViewClient keeps followed links
 * in the same WebView and resets the bar when each page starts and ends. The WebChromeClient feeds
 * load progress into the bar and hides its frame at 100.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;

public class SettingsTNCActivity extends MainActivity {
    private WebView webPageTnC;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Must be read before initActionBar, which picks the title from this value.
        message = extras.getString("TNCPP");
        initActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_settings_tnc);
        webPageTnC = (WebView) findViewById(R.id.webPagetnc);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The range 0 to 100 matches the progress values that onProgressChanged reports.
        progressBar.setMax(100);
        frameLayout = (FrameLayout) findViewById(R.id.frameProgress);
        webPageTnC.getSettings().setJavaScriptEnabled(true);
        webPageTnC.setWebViewClient(new myWebViewClient());
        webPageTnC.setWebChromeClient(new myWebChromeClient());
        progressBar.setProgress(0);
        // Any other value loads no page and leaves the WebView empty.
        if (message.equals("tnc")) {
            webPageTnC.loadUrl(Config.TERMS_AND_CONDITIONS_URL);
        } else if (message.equals("privacy")) {
            webPageTnC.loadUrl(Config.PRIVACY_POLICY_URL);
        }

        SharedPreferences settings = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String langpref = settings.getString("current_language", "en-US");
        // When the stored language contains "my", fonts are swapped across the whole content tree
        // after the views are in place.
        if (langpref.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads the link in this same WebView and returns true so the system does not open it
            // elsewhere; the overlay frame is shown for the new load.
            view.loadUrl(url);
            frameLayout.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // Hides the bar when loading ends and sets it full, in case no progress callback
            // reached 100.
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page, including a followed link, starts the bar back at zero.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

        }

    }

    public class myWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The frame is shown on every step and hidden only at exactly 100; for example, 30
            // shows the bar at 30, while 100 hides the frame.
            frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                frameLayout.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /*
    Function to set up the action bar title and change the font-style of the toolbar
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        TextView mTitle = (TextView) findViewById(R.id.actionBarHeaderTextView);
        // Any extra other than these two leaves the layout's default title.
        if (message.equalsIgnoreCase("tnc")) {

            mTitle.setText(ResourceUtility.getString("profile_page_termsofservice", "Terms of Service").toUpperCase());

        } else if (message.equals("privacy")) {
            mTitle.setText(ResourceUtility.getString("privacyPolicyTxt", "Privacy Policy").toUpperCase());
        }

        SharedPreferences settings = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String langpref = settings.getString("current_language", "en-US");

        // A "my" language swaps the font of the toolbar's custom view only.
        if (langpref.contains("my")) {
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }
    }

    /**
     * Function to close the activity from a view click
     */
    public void cancelActivity(View view) {
        // The View parameter lets a layout's onClick attribute call this.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the application's current context for later shared-preferences
        // reads.
        WovoApplication.getInstance().setContext(this);
    }
}
