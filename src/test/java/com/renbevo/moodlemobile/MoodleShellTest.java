/*
 * Robolectric tests for the shell's site store and its start page. The first test seeds one row
 * with raw SQL, edits it through the DAO, then clears it with logout. The second builds the
 * activity, drains the main looper, and searches the view tree for the WebView whose last loaded
 * URL it checks.
 */
package com.renbevo.moodlemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The e-learning shell: its Room store of sites and its Cordova activity. */
@RunWith(RobolectricTestRunner.class)
public class MoodleShellTest {

    @Test
    public void siteIsUpdatedListedAndRemovedByLogout() {
        MoodleAppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MoodleAppDatabase.class, "moodle.db")
                .allowMainThreadQueries().build();
        // Raw SQL seeds a row with loggedOut 1 and oauthId 7, values the test later compares after
        // the DAO update.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO sites_2 (id, siteUrl, token, loggedOut, oauthId) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"site1", "http://127.0.0.1:18089/learning/", "old", 1, 7});
        Site site = db.siteDAO().getAll().get(0);
        site.setToken("new");
        site.setLoggedOut(0);
        db.siteDAO().update(site);

        List<Site> sites = db.siteDAO().getAll();
        assertEquals(1, sites.size());
        assertEquals("new", sites.get(0).getToken());
        assertEquals(0, sites.get(0).getLoggedOut());
        // No setter touched oauthId, so reading back 7 shows the update kept the rest of the row.
        assertEquals(7, sites.get(0).getOauthId());

        // After logout the table reads empty, so the single seeded row is gone.
        db.siteDAO().logout();
        assertTrue(db.siteDAO().getAll().isEmpty());
        db.close();
    }

    @Test
    public void shellLoadsTheStartPageOfItsConfig() {
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks posted during setup so the page load has reached the WebView before its URL
        // is read.
        ShadowLooper.idleMainLooper();
        WebView web = findWebView(shell.get().getWindow().getDecorView());
        assertEquals("https://localhost/index.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // Destroying cancels Cordova's page-load timeout, whose error dialog would otherwise show in a later test.
        shell.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
