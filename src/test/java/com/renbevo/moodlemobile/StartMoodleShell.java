package com.renbevo.moodlemobile;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The README's start command for the e-learning shell: launches its activity under Robolectric as a launcher would
 * and prints the start page its web view loads, with that page's text from assets/www.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMoodleShell {
    @Test
    public void start() throws Exception {
        // Same intent a launcher sends, so the activity starts with ACTION_MAIN and the LAUNCHER
        // category.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = MoodleShellTest.findWebView(activity.getWindow().getDecorView());
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        System.out.println("screen: " + activity.getClass().getName() + "\nstart page: " + url);
        try (InputStream page = activity.getAssets().open("www/" + url.substring(url.lastIndexOf('/') + 1));
             Scanner text = new Scanner(page, "UTF-8").useDelimiter("\\A")) {
            System.out.println(text.next());
        }
    }
}
