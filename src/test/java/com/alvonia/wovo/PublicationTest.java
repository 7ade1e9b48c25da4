/*
 * Checks the newsletter, survey and payslip flows that HomeActivity's modules open, against the
 * StubServer that logIn starts for each test. Every test begins from the HomeActivity that
 * Screens.home returns after storing a login for E1001, and opens a module with
 * Screens.openModule. It waits for views and rows with Screens.runUntil, through the helpers click
 * and list, and follows each started screen with Screens.next. The download helper does the system
 * download service's work: it fetches the last queued request's URI from the server into the
 * request's destination file, so the test can read the saved file.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.NewsLetterInfoActivity;
import com.alvonia.wovo.activities.PayslipInfoActivity;
import com.alvonia.wovo.activities.SurveyMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

/** Newsletters, surveys and payslips, for the logged-in employee E1001, from the modules HomeActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class PublicationTest {
    /**
     * The current test's server, stopped after the test; the expected survey URL is built from its
     * base URL.
     */
    private StubServer server;
    /**
     * Home screen of the logged-in employee; click and list look up their views on it, and started
     * screens are taken from it.
     */
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        // Screens.home requests a token and the user from the running server before it launches
        // the app, so the server must be started first.
        home = (HomeActivity) Screens.home(server, "E1001", "246810");
    }

    @After
    public void stopServer() {
        // Runs in @After, so a failed assertion still stops the server before the next test starts
        // its own.
        server.stop();
    }

    @Test
    public void newsletterPageListsTheNewestAndOpensOneWithImageAndAttachment() throws Exception {
        Screens.openModule(home, "MyCompany");
        click(R.id.NewsLetterBtn);
        RecyclerView list = list(R.id.newsLetterRecyclerView);
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(home).containsAll(Arrays.asList("New canteen menu", "1 day ago")));

        // Row 0 holds the newest newsletter, whose title was just seen in the list; clicking it
        // starts NewsLetterInfoActivity, which Screens.next picks up from the shadow and builds.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity post = Screens.next(home);
        assertTrue(post instanceof NewsLetterInfoActivity);
        // The detail fills in asynchronously; if the title is not shown within about ten seconds,
        // runUntil returns false and the assertion fails.
        assertTrue(Screens.runUntil(() -> Screens.texts(post).contains("New canteen menu")));
        // The newsletter body is handed to the WebView as data with a base URL, so the shadow's
        // last loaded data is checked, not a loaded URL.
        assertTrue(shadowOf((WebView) post.findViewById(R.id.webViewNewsletter)).getLastLoadDataWithBaseURL().data.contains("hot breakfast"));
        assertEquals(View.VISIBLE, post.findViewById(R.id.expandedImage).getVisibility());

        // The paperclip only queues a DownloadManager request; nothing is on disk until download
        // fetches it.
        post.findViewById(R.id.paperClipNewsDownload).performClick();
        File file = download(post);
        assertEquals("canteen-menu.txt", file.getName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("hot breakfast"));
    }

    @Test
    public void surveyOpensItsPageAndTheResponseMarkShowsItDone() throws Exception {
        Screens.openModule(home, "Survey");
        RecyclerView list = list(R.id.surveyRecyclerView);
        // Before the survey is answered, the first row's status mark is visible.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.survey_status).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity survey = Screens.next(home);
        assertTrue(survey instanceof SurveyMain);
        WebView page = survey.findViewById(R.id.webViewSurvey);
        // The survey page is loaded by URL, so the full string is compared: the server's base URL
        // followed by surveys/401.
        assertTrue(Screens.runUntil(() -> (server.baseUrl() + "surveys/401").equals(shadowOf(page).getLastLoadedUrl())));

        survey.onBackPressed();
        // Robolectric does not deliver the finished survey's result to home by itself;
        // receiveResult hands over the survey's intent and the result code it set on back.
        shadowOf(home).receiveResult(survey.getIntent(), shadowOf(survey).getResultCode(), null);
        // The row's view holder is looked up again on each check, because the list may rebind; the
        // mark must end up GONE.
        assertTrue(Screens.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.survey_status).getVisibility() == View.GONE));
    }

    @Test
    public void surveySearchWithNoMatchShowsNoData() {
        Screens.openModule(home, "Survey");
        list(R.id.surveyRecyclerView);
        ((EditText) home.findViewById(R.id.surveySearch)).setText("parking");
        // "parking" matches no survey, so after the search the noDataSurvey view must become
        // visible.
        home.findViewById(R.id.search_btn_su).performClick();
        assertTrue(Screens.runUntil(() -> home.findViewById(R.id.noDataSurvey).getVisibility() == View.VISIBLE));
    }

    @Test
    public void typingASurveySearchBeforeTheListArrivesKeepsTheListComing() {
        // openModule waits for the company modules itself; loading them here, before the server is
        // held, keeps that wait from running out while the server is blocked.
        assertTrue(Screens.runUntil(() -> home.getCompanyModeules() != null));
        synchronized (server) { // the stand-in answers one call at a time: holding it keeps the surveys back
            Screens.openModule(home, "Survey");
            // The search field exists only once the survey screen is built, and the text is typed
            // while the survey list request is still held back.
            assertTrue(Screens.runUntil(() -> home.findViewById(R.id.surveySearch) != null));
            ((EditText) home.findViewById(R.id.surveySearch)).setText("safety");
        }
        // Once the server is released, the first row must still appear even though search text was
        // typed first.
        list(R.id.surveyRecyclerView);
    }

    @Test
    public void theEmployeeIdUnlocksThePayslipsAndOneOpensReadAndDownloads() throws Exception {
        Screens.openModule(home, "MyCompany");
        click(R.id.paySlipBtn);
        RecyclerView list = list(R.id.payslip_recyclerView);
        ((EditText) home.findViewById(R.id.passwordEditPayslip)).setText("E1001");
        // The employee number E1001 serves as the payslip password; after the click,
        // constraintLayout2 must be visible and a row must read "Unread".
        home.findViewById(R.id.btnPayslipPass).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.constraintLayout2).getVisibility());
        assertTrue(Screens.texts(home).contains("Unread"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity payslip = Screens.next(home);
        assertTrue(payslip instanceof PayslipInfoActivity);
        // The payslip is given to the WebView as HTML data, which must contain "Mai" and the
        // amount 9,800.50.
        String html = shadowOf((WebView) payslip.findViewById(R.id.payslipViewHtml)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Mai") && html.contains("9,800.50"));

        payslip.findViewById(R.id.downloadBtn).performClick();
        File file = download(payslip);
        // The name must be "Payslip", a space, one word, a space, four digits, an underscore, one
        // or more digits and ".pdf".
        assertTrue(file.getName().matches("Payslip \\w+ \\d{4}_\\d+\\.pdf"));
        // Checking the PDF header needs only ASCII.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF-"));

        payslip.onBackPressed();
        Screens.openModule(home, "Payslip");
        // Reopening the module builds a new payslip list; waiting for an instance other than list
        // keeps the old, stale view from being read.
        assertTrue(Screens.runUntil(() -> home.findViewById(R.id.payslip_recyclerView) != list));
        TextView status = list(R.id.payslip_recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payslipStatusTv);
        // The payslip opened above now shows "Read" in the first row.
        assertEquals("Read", status.getText().toString());
    }

    @Test
    public void aWrongEmployeeIdKeepsThePayslipsLocked() {
        Screens.openModule(home, "Payslip");
        list(R.id.payslip_recyclerView);
        ((EditText) home.findViewById(R.id.passwordEditPayslip)).setText("E1002");
        // E1002 is not the logged-in employee, so the list stays INVISIBLE and the error text is
        // shown.
        home.findViewById(R.id.btnPayslipPass).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.constraintLayout2).getVisibility());
        assertTrue(Screens.texts(home).contains("This password is incorrect"));
    }

    /** Clicks a view of the home screen once it is there. */
    private void click(int id) {
        // Module screens attach their views asynchronously; the wait makes a missing view fail the
        // assertion instead of throwing a NullPointerException.
        assertTrue(Screens.runUntil(() -> home.findViewById(id) != null));
        home.findViewById(id).performClick();
    }

    /** Waits for a list of the screen to show its first row. */
    private RecyclerView list(int id) {
        assertTrue(Screens.runUntil(() -> home.findViewById(id) != null));
        RecyclerView list = home.findViewById(id);
        // The second wait needs a bound row 0, so an empty list makes list() fail.
        assertTrue(Screens.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    /** Does what the system's download service does with the screen's last download request: fetches it to its destination. */
    private File download(Activity screen) throws Exception {
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Without a queued request, getRequest would be asked for index -1.
        assertTrue(shadow.getRequestCount() > 0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(shadow.getRequestCount() - 1));
        File file = new File(request.getDestination().getPath());
        // Creates the destination's directories first; the result is ignored because mkdirs also
        // returns false when they already exist.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // REPLACE_EXISTING overwrites a file already at that path instead of throwing
            // FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
