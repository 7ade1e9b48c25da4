/*
 * Shows a web page in a WebView, taking its address from the "url" argument, with a progress bar
 * in a frame over it while it loads. onCreate must read the argument before onCreateView loads it.
 * The two inner clients share the bar and the frame: the chrome client feeds the loading progress
 * and hides the frame at 100, while the view client resets the bar when a page starts and hides it
 * when the page finishes. When the saved language contains "my", the layout's fonts are replaced.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;

public class DynamicWebFragment extends Fragment {

    private String url;
    TextView textView;
    private static String message = "";
    View view;
    int val;
    private WebView webPageTnC;
    private ProgressBar progressBar;
    private FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must have arguments, or this line throws. A missing "url" key leaves url
        // null.
        url = getArguments().getString("url");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_settings_tnc, container, false);

        webPageTnC = (WebView) view.findViewById(R.id.webPagetnc);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A range of 0 to 100 matches the progress values the chrome client reports.
        progressBar.setMax(100);  // maximum value for progress bar

        frameLayout = (FrameLayout) view.findViewById(R.id.frameProgress);

        // Both clients are attached before loadUrl, so the first load already drives the bar.
        webPageTnC.getSettings().setJavaScriptEnabled(true);
        webPageTnC.setWebViewClient(new myWebViewClient());
        webPageTnC.setWebChromeClient(new myWebChromeClient());
        progressBar.setProgress(0); // initial value for progress bar

        webPageTnC.loadUrl(url);
        // The language comes from the "keepLogged" preferences of whatever context WovoApplication
        // holds, defaulting to "en-US".
        SharedPreferences keepLogged = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String current_language = keepLogged.getString("current_language", "en-US");

        // contains is a substring test, so any language code with "my" in it triggers the font
        // swap.
        if (current_language.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) view);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

    }



    public class myWebViewClient extends WebViewClient   // Webview Class

    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)/*if user wants a specific url*/ {
            // Every link loads in this same WebView, and returning true keeps the system from
            // handling it elsewhere. The frame is shown again for the new load.
            view.loadUrl(url);
            frameLayout.setVisibility(View.VISIBLE);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, final String url)/*when page finishes URL loads, sets onPageFinished method*/ {
            super.onPageFinished(view, url);
            // The bar is hidden and set to full when the page finishes. The frame itself is hidden
            // by the chrome client at 100.
            progressBar.setVisibility(View.GONE);  // GONE progress bar when page loads completly.
            progressBar.setProgress(100);  // progress bar set to last when finished

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);  // VISIBLE progress bar when page loads
            progressBar.setProgress(0);  // progressbar set to zero

        }



    }

    public class myWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            // The frame is shown on each progress step and hidden only when progress reaches 100.
            // At 40, for example, it stays visible with the bar at 40.
            frameLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            if (progress == 100) {
                frameLayout.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, progress);
        }
    }

}
