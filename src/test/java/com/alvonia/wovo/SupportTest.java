/*
 * Checks My Company documents, the FAQ and its search, help, and reporting a problem for E1001,
 * against a StubServer started for each test. logIn waits until home has its company modules, so
 * every navigation helper can open a module at once. myCompanyDocuments, faq and support reach
 * each screen through the clicks the app offers. row lays a list out so its view holders exist.
 * state reads the server's private JSON state by reflection: tests change it before opening a
 * screen and read it after a submission.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.activities.SettingsActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import stubserver.StubServer;

/** My Company documents, FAQ, help and report a problem, for the logged-in employee E1001. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private StubServer server;
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        home = (HomeActivity) Screens.home(server, "E1001", "246810");
        // Loading the modules here means each test's openModule finds the menu already filled.
        assertTrue(Screens.runUntil(() -> home.getCompanyModeules() != null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void documentsAreListedAndOneOpens() throws Exception {
        // Downloads inside the external storage, as on a device (the FileProvider's external-path root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Clearing this cache after moving the public directory makes FileProvider build its roots
        // again from the new external storage path.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots an earlier test of this JVM cached
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity documents = myCompanyDocuments();
        RecyclerView list = documents.findViewById(R.id.myCompany_recyclerView);
        assertTrue(Screens.runUntil(() -> list.getAdapter() != null));
        // Compares every visible text in order, so a changed title, header or file name fails the
        // test.
        assertEquals(Arrays.asList("MY COMPANY", "FAQ", "Employee-Handbook.pdf", "Leave-Policy.txt"), Screens.texts(documents));

        // Row 0 is Employee-Handbook.pdf, the file the viewer intent below must name.
        row(list, 0).performClick();
        // the system's DownloadManager: fetch the file, save it where asked, announce the download
        ShadowDownloadManager downloads = shadowOf((DownloadManager) documents.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        File saved = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Copies without REPLACE_EXISTING, so a file already at the destination makes this
            // throw.
            Files.copy(in, saved.toPath());
        }
        // The status is set before the broadcast, so a receiver that checks the download finds it
        // successful; idle then runs that receiver.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        documents.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        // On completion the screen must start a viewer for the saved PDF under /Download.
        Intent viewer = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().getPath().endsWith("/Download/Employee-Handbook.pdf"));
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("%PDF-1.4"));
    }

    @Test
    public void anEmptyDocumentListShowsNoData() throws Exception {
        // An empty array, set before the screen asks for documents, must lead to "No Data
        // Available".
        state().put("supportDocuments", new JSONArray());
        Activity documents = myCompanyDocuments();
        assertTrue(Screens.runUntil(() -> Screens.texts(documents).contains("No Data Available")));
    }

    @Test
    public void anUnreadableDocumentListClosesTheProgress() throws Exception {
        // The second document has no fileName; the screen must still close its progress fragment.
        state().getJSONArray("supportDocuments").getJSONObject(1).remove("fileName");
        Activity documents = myCompanyDocuments();
        assertTrue(Screens.runUntil(() -> !Screens.fragments(documents).contains("CustomProgress")));
    }

    @Test
    public void faqSearchNarrowsTheListAndARowOpensItsAnswer() throws Exception {
        Activity faq = faqSearchedFor("leave");
        RecyclerView list = faq.findViewById(R.id.faq_recyclerView);
        // Clicking the card opens the answer; the row is laid out again so the opened answer is
        // visible when the texts are collected.
        row(list, 0).findViewById(R.id.card_view).performClick();
        row(list, 0);

        // Expected texts: the header, the search text, the one matching question and its answer.
        assertEquals(Arrays.asList("FAQ", "leave", "How many days of annual leave do I have?",
                "Twelve days a year, more after three years."), Screens.texts(faq));
    }

    @Test
    public void faqSearchForAQuestionWithItsQuestionMarkFindsIt() throws Exception {
        // The search text keeps its question mark and must still narrow the list to the payslip
        // question.
        Activity faq = faqSearchedFor("payslip?");
        row(faq.findViewById(R.id.faq_recyclerView), 0);
        assertTrue(Screens.texts(faq).contains("How do I see my payslip?"));
    }

    @Test
    public void searchBeforeTheFaqsArriveShowsNoDataThenTheList() throws Exception {
        Activity faq;
        synchronized (server) { // the stand-in answers one call at a time: holding it keeps the FAQs back
            faq = faq();
            // Searching while the FAQ request is held back shows "No Data Available" at once.
            faq.findViewById(R.id.id_search_button).performClick();
            assertTrue(Screens.texts(faq).contains("No Data Available"));
        }
        RecyclerView list = faq.findViewById(R.id.faq_recyclerView);
        // Once the server is released, all three FAQs arrive despite the earlier search.
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 3));
    }

    @Test
    public void aReportWithAScreenshotReachesTheServer() throws Exception {
        Activity help = support();
        assertTrue(Screens.runUntil(() -> Screens.texts(help).contains("How do I see my payslip?")));
        TabLayout tabs = help.findViewById(R.id.tabs);
        // The first tab's child at index 1 must have a Y scale of exactly 1 (delta 0).
        assertEquals(1f, tabs.getTabAt(0).view.getChildAt(1).getScaleY(), 0f);

        // The second tab holds the report form.
        tabs.getTabAt(1).select();
        ((EditText) help.findViewById(R.id.bulkTextEdit)).setText("The payslip page stays blank.");
        help.findViewById(R.id.reportProblemPaperClip).performClick();
        // The paperclip starts a picker for a result, which is answered below.
        Intent pick = shadowOf(help).getNextStartedActivityForResult().intent;
        assertTrue(ClipDescription.compareMimeTypes("image/png", pick.getType())); // the picker offers the screenshot
        File screenshot = new File(help.getCacheDir(), "screen.png");
        Files.write(screenshot.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg=="));
        // Writes the image bytes into the cache and returns their file Uri as the picker's result,
        // as a user's choice would.
        shadowOf(help).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        help.findViewById(R.id.messageSubmit).performClick();

        assertTrue(Screens.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Report Submitted!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        // The first stored report must carry the typed body, the subject "Connect", the company
        // code, employee id 1 and a non-empty attachment.
        JSONObject report = state().getJSONArray("problemReports").getJSONObject(0);
        assertEquals("The payslip page stays blank.", report.getString("body"));
        assertEquals("Connect", report.getString("subject"));
        assertEquals("ALV01", report.getString("companyCode"));
        assertEquals(1, report.getInt("employeeId"));
        assertFalse(report.getString("base64Attachment").isEmpty());
    }

    @Test
    public void aReportWithoutDescriptionIsRefused() throws Exception {
        Activity help = support();
        assertTrue(Screens.runUntil(() -> !Screens.fragments(help).contains("CustomProgress"))); // the FAQs have loaded
        ((TabLayout) help.findViewById(R.id.tabs)).getTabAt(1).select();
        // Submitting with the description left empty.
        help.findViewById(R.id.messageSubmit).performClick();

        // The refusal is an error on the field: no progress is shown and the server stores no
        // report.
        assertEquals("This field cannot be blank", ((EditText) help.findViewById(R.id.bulkTextEdit)).getError().toString());
        assertFalse(Screens.fragments(help).contains("CustomProgress"));
        assertEquals(0, state().getJSONArray("problemReports").length());
    }

    /** Home menu -> My Company -> Documents. */
    private Activity myCompanyDocuments() {
        Screens.openModule(home, "MyCompany");
        // Idle lets the My Company screen attach before its documents button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.documentsButton).performClick();
        return Screens.next(home);
    }

    /** My Company's FAQ shortcut. */
    private Activity faq() {
        Activity documents = myCompanyDocuments();
        // The FAQ is reached through the documents screen's shortcut.
        documents.findViewById(R.id.faqMyCompany).performClick();
        return Screens.next(documents);
    }

    /** Settings (started as the home menu's Settings module starts it) -> Help or Report. */
    private Activity support() throws Exception {
        Field company = HomeActivity.class.getDeclaredField("companyModel");
        company.setAccessible(true);
        // HomeActivity's private companyModel is read by reflection and passed as the
        // "CompanyModel" extra.
        Intent intent = new Intent(home, SettingsActivity.class).putExtra("CompanyModel", (Parcelable) company.get(home));
        // Settings is built directly with that intent instead of through the home menu.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.linear_support).performClick();
        return Screens.next(settings);
    }

    /** The FAQ screen once its 3 questions are listed and a search for the text has narrowed them to one. */
    private Activity faqSearchedFor(String text) {
        Activity faq = faq();
        RecyclerView list = faq.findViewById(R.id.faq_recyclerView);
        // All three questions must be listed before the search; otherwise the count of one below
        // could come from a list still loading.
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 3));
        ((EditText) faq.findViewById(R.id.searchFaqEdt)).setText(text);
        faq.findViewById(R.id.id_search_button).performClick();
        assertTrue(Screens.runUntil(() -> list.getAdapter().getItemCount() == 1));
        return faq;
    }

    /** The row at a position, after laying the list out on a phone-sized screen. */
    private static View row(RecyclerView list, int position) {
        // Idle applies pending adapter updates; the explicit 1080 by 1920 measure and layout then
        // create the view holders, without which findViewHolderForAdapterPosition returns null and
        // itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONObject state() throws Exception {
        // The server keeps its data in a private field named state; the returned object is the
        // server's own, so changes to it reach later requests.
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (JSONObject) state.get(server);
    }
}
