package com.alvonia.wovo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Objects;

/**
 * Full-screen page for the terms or privacy policy; in the "pushy" channel it can also collect
 * acceptance and return it as the result.
 */
public class TermsnCondPVActivity extends Activity
{

    private WebView webPageTnC;
    private ProgressBar progressBar;
    private Button btnCloseTnCActivity, btnAccept, btnDecline;
    private LinearLayout buttonContainer;
    private FrameLayout frameLayout;
    private boolean userTnCAccepted;
    private boolean termsAccepted = false;
    private boolean privacyAccepted = false;
    private boolean showAcceptDecline;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout direction is set before setContentView so the inflated views follow the RTL
        // or LTR choice.
        if (AppUtils.isRTL())
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        setContentView(R.layout.terms_privacy_layout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        btnCloseTnCActivity = findViewById(R.id.closeTnc);
        progressBar = findViewById(R.id.progressBar);

        buttonContainer = findViewById(R.id.buttonContainer);
        buttonContainer.setVisibility(View.GONE);

        btnAccept = findViewById(R.id.btnAccept);
        btnDecline = findViewById(R.id.btnDecline);

        progressBar.setMax(100);
        frameLayout = findViewById(R.id.frameProgress);
        webPageTnC = findViewById(R.id.webPagetnc);

        webPageTnC.getSettings().setJavaScriptEnabled(true);
        webPageTnC.setWebViewClient(new myWebViewClient());
        webPageTnC.setWebChromeClient(new myWebChromeClient());

        btnAccept.setText(ResourceUtility.getString("accept", "Accept"));
        btnDecline.setText(ResourceUtility.getString("decline", "Decline"));

        // This must run after the default clients are set, because in the "pushy" channel it
        // replaces the chrome client.
        setWebviewForChina();

        Bundle extras = getIntent().getExtras();
        if (getIntent().hasExtra("showAcceptDecline"))
            showAcceptDecline = getIntent().getBooleanExtra("showAcceptDecline", false);
        if (getIntent().hasExtra("termsAccepted"))
            termsAccepted = getIntent().getBooleanExtra("termsAccepted", false);

        if (getIntent().hasExtra("privacyAccepted"))
            privacyAccepted = getIntent().getBooleanExtra("privacyAccepted", false);
        // "TNCPP" must be "tnc" or "privacy"; any other value loads nothing, and a missing value
        // fails on equals.
        String tnc_url = extras.getString("TNCPP");
        if (tnc_url.equals("tnc"))
        {
            webPageTnC.loadUrl(Config.TERMS_AND_CONDITIONS_URL);

        } else if (tnc_url.equals("privacy"))
        {
            webPageTnC.loadUrl(Config.PRIVACY_POLICY_URL);
        }

        progressBar.setProgress(0);

        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String currentLocale = prefs.getString("current_language", "en-US");

        if (currentLocale.contains("my"))
        {
            ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(vg);

        }

    }

    private void setWebviewForChina()
    {

        if (WovoApplication.getChannel().equalsIgnoreCase("pushy"))
        {
            // This chrome client does no progress handling, so in this channel the progress frame
            // stays as onPageStarted and onPageFinished leave it.
            webPageTnC.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Accept/decline buttons appear only once the page is scrolled to the bottom
            webPageTnC.getViewTreeObserver().addOnScrollChangedListener(() ->
            {
                int scrollY = webPageTnC.getScrollY();
                // Content height is in CSS pixels and has to be multiplied by the scale to match
                // scrollY; the 10 px margin counts pages scrolled to within 10 px of the end as
                // read.
                int contentHeight = (int) Math.floor(webPageTnC.getContentHeight() * webPageTnC.getScale());
                if (scrollY + webPageTnC.getHeight() >= contentHeight - 10)
                {
                    if (showAcceptDecline)
                    {
                        // The loaded page is matched against the terms address; any other address
                        // is treated as the privacy policy.
                        if (Objects.requireNonNull(webPageTnC.getUrl()).equalsIgnoreCase(Config.TERMS_AND_CONDITIONS_URL))
                        {
                            if (termsAccepted)
                            {
                                // A document that was already accepted does not ask again, even
                                // when the page is scrolled to the bottom.
                                buttonContainer.setVisibility(View.GONE);
                            } else
                            {
                                buttonContainer.setVisibility(View.VISIBLE);
                            }
                        } else
                        {
                            if (privacyAccepted)
                            {
                                buttonContainer.setVisibility(View.GONE);
                            } else
                            {
                                buttonContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else
                {
                    buttonContainer.setVisibility(View.GONE);
                }
            });


            btnAccept.setOnClickListener(view ->
            {

                handleUserResponse(true, Objects.requireNonNull(webPageTnC.getUrl()).equalsIgnoreCase(Config.TERMS_AND_CONDITIONS_URL));
            });

            btnDecline.setOnClickListener(view ->
            {

                handleUserResponse(false, Objects.requireNonNull(webPageTnC.getUrl()).equalsIgnoreCase(Config.TERMS_AND_CONDITIONS_URL));
            });

        }
    }

    /**
     * The first argument is the user's answer and the second says whether the page is the terms; a
     * decline never clears an earlier acceptance.
     */
    private void handleUserResponse(boolean accepted, boolean accpetedTnC)
    {
        {
            if (accpetedTnC)
            {
                if (accepted)
                {
                    termsAccepted = accepted;
                }
            } else
            {
                if (accepted)
                {
                    privacyAccepted = accepted;
                }
            }
            this.userTnCAccepted = accepted;
            Intent intent = new Intent();
            // Returns the current answer together with both acceptance flags and which page was
            // shown, so the caller can update both states from a single result.
            intent.putExtra("USER_RESPONSE", userTnCAccepted);
            intent.putExtra("termsAccepted", termsAccepted);
            intent.putExtra("privacyAccepted", privacyAccepted);
            intent.putExtra("URL", webPageTnC.getUrl().equalsIgnoreCase(Config.TERMS_AND_CONDITIONS_URL) ? "tnc" : "privacy");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void cancelActivity(View v)
    {
        finish();
    }

    public class myWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Links open inside the same WebView and true is returned, so a link can move away
            // from the document; the URL checks above then treat that page as privacy.
            view.loadUrl(url);
            frameLayout.setVisibility(View.VISIBLE);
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
    }

    public class myWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            if (progress == 100)
                frameLayout.setVisibility(View.GONE);

            super.onProgressChanged(view, progress);
        }
    }


}
