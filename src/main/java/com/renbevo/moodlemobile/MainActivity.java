/*
 * Starts the Cordova web app with the device locale applied, then, on API level 35 and above,
 * keeps the Cordova web view clear of the status bar and display cutout. onCreate sets the locale
 * before loading the launch URL and then schedules applySystemBarInsets. That method installs a
 * listener on the content root which sets the web view's left, top and right margins from the
 * current insets. onResume asks for insets again so the listener reruns.
 */
package com.renbevo.moodlemobile;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.util.Locale;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Detect current locale in the device, apply and set as default
        configureAndSetLocale();

        // Load your cordova default view
        loadUrl(launchUrl);

        // Posting defers the listener setup until the content root has had a pass of the message
        // queue; with no root, the direct call just returns at its own null check.
        View root = findViewById(android.R.id.content);
        if (root != null) {
            root.post(this::applySystemBarInsets);
        } else {
            applySystemBarInsets();
        }
    }

    private void applySystemBarInsets() {
        // Below API level 35 the window keeps its default system bar handling and nothing here is
        // changed.
        if (Build.VERSION.SDK_INT < 35) return;

        final View root = findViewById(android.R.id.content);
        if (root == null) return;

        root.setBackgroundColor(android.graphics.Color.parseColor("#df7310"));
        getWindow().setNavigationBarColor(android.graphics.Color.BLACK);

        root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Asking for both types at once gives the larger inset on each side, e.g. a 63 px
                // status bar and an 80 px cutout give a top of 80.
                Insets statusInsets = insets.getInsets(
                    WindowInsets.Type.statusBars()
                    | WindowInsets.Type.displayCutout()
                );

                View cordovaContent = (appView != null) ? appView.getView() : null;

                if (cordovaContent != null && cordovaContent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) cordovaContent.getLayoutParams();

                    // Layout params are reset only when a value differs, so repeated inset
                    // dispatches don't force a relayout each time; bottom is held at 0, leaving no
                    // gap for the navigation bar.
                    if (params.leftMargin != statusInsets.left
                        || params.topMargin != statusInsets.top
                        || params.rightMargin != statusInsets.right
                        || params.bottomMargin != 0) {
                        params.setMargins(statusInsets.left, statusInsets.top, statusInsets.right, 0);
                        cordovaContent.setLayoutParams(params);
                    }
                } else {
                    // Fallback pads the root itself, keeping whatever bottom padding it already
                    // had.
                    v.setPadding(statusInsets.left, statusInsets.top, statusInsets.right, v.getPaddingBottom());
                }

                // Insets are returned unconsumed so child views still receive them.
                return insets;
            }
        });

        // Triggers a dispatch now so the listener runs once without waiting for the next inset
        // change.
        root.requestApplyInsets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 35) {
            View root = findViewById(android.R.id.content);
            if (root != null) {
                root.requestApplyInsets();
            }
        }
    }

    /**
     * Detect current locale in the device, apply and set as default
     */
    private void configureAndSetLocale()
    {
        try
        {
            String currentLanguage = Locale.getDefault().toString();
            String[] parts = {"en", "US"};
            Locale locale;

            // Locale.toString joins language and country with an underscore, so "en_US" splits
            // into ["en", "US"] and becomes new Locale("en", "US"); a string without one, such as
            // "fr", splits on '-' into ["fr"]. The initial {"en", "US"} is always replaced by one
            // of these splits.
            if (currentLanguage.contains("_"))
            {
                parts = currentLanguage.split("_");
            }
            else
            {
                parts = currentLanguage.split("-");
            }

            if (parts.length > 1)
            {
                locale = new Locale(parts[0], parts[1]);
            }
            else if (parts.length == 1)
            {
                locale = new Locale(parts[0]);
            }
            else
            {
                locale = null;
            }

            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // Setting both the field and setLocale, then calling updateConfiguration, applies the
            // locale to this activity's resources; Locale.setDefault makes later default-locale
            // lookups agree. Any exception in these steps is printed and onCreate carries on.
            configuration.locale = locale;
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
            Locale.setDefault(locale);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
