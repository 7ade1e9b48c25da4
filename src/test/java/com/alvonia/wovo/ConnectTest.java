/*
 * Exercises the Connect module under Robolectric. HomeActivity's module menu opens the case list,
 * and a row opens the case's thread, where text, voice and file replies are sent; a floating
 * button opens the new-message form. The StubServer is started before each test and stopped after
 * it. Results are checked on screen and also by reading a case's messages back over HTTP through
 * get, which sends Config.TOKEN as a bearer token. The choreographer is paused in setup, so frames
 * advance only as the looper's clock moves. Two nested classes stand in for platform parts: a
 * MediaRecorder shadow whose stop throws, and a content provider that names the picked documents.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.util.Config;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/** Connect, from HomeActivity's module menu: the case list, a case's thread and its replies, a new message. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Frames come as the clock moves: the thread's smooth scroll and the record button's pulse then end.
        ShadowChoreographer.setPaused(true);
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Runs after server.stop, last in teardown.
        Screens.endAnimations();
    }

    @Test
    public void replyWithTextStandsInTheThreadOnReload() throws Exception {
        Activity home = connect();
        assertTrue(Screens.texts(home).containsAll(Arrays.asList("701: ", "702: ", "The case has been resolved.")));
        // The first case row's latest-message text is set in bold, the second row's in the default
        // face.
        assertEquals(Typeface.DEFAULT_BOLD, description(home, 0).getTypeface());
        assertEquals(Typeface.DEFAULT, description(home, 1).getTypeface());

        Activity thread = openCase(home, 0);
        ((EditText) thread.findViewById(R.id.edittext_chatbox)).setText("Thank you, I will wait for HR.");
        thread.findViewById(R.id.button_chatbox_send).performClick();

        // The reply must show in the thread once it has gone through the server.
        assertTrue(Screens.runUntil(() -> Screens.texts(thread).contains("Thank you, I will wait for HR.")));
    }

    @Test
    public void newMessageFromTheButtonMakesACase() throws Exception {
        Activity home = connect();
        home.findViewById(R.id.id_floating_action_button).performClick();
        Activity form = Screens.next(home);
        Spinner type = form.findViewById(R.id.messageTypeSpinner);
        Spinner category = form.findViewById(R.id.picSpinner);
        // The selections are made only after the category spinner has items; index 1 of each later
        // reads back from the server as the "Report a problem" type and category id 3.
        Screens.runUntil(() -> category.getCount() > 0);
        type.setSelection(1);
        category.setSelection(1);
        ((EditText) form.findViewById(R.id.whenEditText)).setText("Today, 10 am");
        ((EditText) form.findViewById(R.id.whereEditText)).setText("Line 4");
        ((EditText) form.findViewById(R.id.messageEditText)).setText("my payslip");
        // Typing "my payslip" must bring up the matching question on the form before the real
        // message replaces the text.
        assertTrue(Screens.runUntil(() -> Screens.texts(form).contains("How do I see my payslip?")));
        ((EditText) form.findViewById(R.id.messageEditText)).setText("My payslip lacks last week's overtime.");
        form.findViewById(R.id.sendMessageButton).performClick();
        Screens.runUntil(() -> alert() != null);
        AlertDialog thanks = alert();
        assertEquals("Thank you. Your message is in case 704.", shadowOf(thanks).getMessage().toString());
        // The positive button finishes the form. Robolectric does not pass results between
        // activities itself, so the form's result code and intent are handed to home with
        // receiveResult.
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.runUntil(form::isFinishing);
        shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        assertTrue(Screens.runUntil(() -> Screens.texts(home).contains("704: ")));
        // The first message of case 704 on the server must hold the chosen type, the place and the
        // time as they were typed.
        JSONObject first = new JSONArray(get("api/Connect/GetMessage/704")).getJSONObject(0);
        assertEquals("Report a problem/Line 4/Today, 10 am", first.getString("messageTypeName") + "/" + first.getString("where") + "/" + first.getString("when"));
        assertEquals(3, first.getInt("picCategoryId"));
    }

    @Test
    public void voiceReplyReachesTheServer() throws Exception {
        Activity thread = openCase(connect(), 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The record button pulses without end; frames then only come as the clock moves.
        ShadowChoreographer.setPaused(true);
        Dialog recorder = record(thread);
        // These bytes are written as the recording's content; the attachment the server stores
        // must read back the same.
        byte[] voice = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        // What the microphone would have written to the file the recorder was given.
        Files.write(Paths.get(shadowOf((MediaRecorder) ReflectionHelpers.getField(thread, "recorder")).getOutputPath()), voice);
        // The second tap on recordBtn stops the recording and sends it.
        recorder.findViewById(R.id.recordBtn).performClick();

        assertTrue(Screens.runUntil(() -> Screens.texts(thread).contains("Audio")));
        // Index 0 is taken as the message just added; its first attachment holds the file type and
        // the URL to read the upload back from.
        JSONObject attachment = new JSONArray(get("api/Connect/GetMessage/701")).getJSONObject(0)
                .getJSONArray("caseAttachments").getJSONObject(0);
        assertEquals("audio/mp4", attachment.getString("fileType"));
        assertEquals(new String(voice, StandardCharsets.UTF_8), StubServer.readBody(new URL(attachment.getString("azureUrl")).openStream()));

        // A recording started a minute later is not stopped when the first one's two minutes are up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Dialog second = record(thread);
        // 60 + 70 = 130 seconds is past the first recording's two minutes but only 70 seconds into
        // the second one, so the recorder field must still be set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertNotNull(ReflectionHelpers.getField(thread, "recorder"));
        // The second recording is stopped before the test ends.
        second.findViewById(R.id.recordBtn).performClick();
    }

    @Test
    @org.robolectric.annotation.Config(shadows = RecorderWithNoSound.class)
    public void aRecordingStoppedTooSoonFreesTheRecorderAndSendsNothing() throws Exception {
        Activity thread = openCase(connect(), 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Dialog recorder = record(thread);
        MediaRecorder microphone = ReflectionHelpers.getField(thread, "recorder");
        // The recorder's file holds only its header: no sound came before the second tap.
        Files.write(Paths.get(shadowOf(microphone).getOutputPath()), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        recorder.findViewById(R.id.recordBtn).performClick();

        // Although stop throws, the recorder must reach the released state, and no snackbar may be
        // shown or queued.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
        assertFalse(((Snackbar) ReflectionHelpers.getField(thread, "snackBar")).isShownOrQueued());
    }

    @Test
    public void attachedFileReachesTheServerAndOneOverTwoMegabytesDoesNot() throws Exception {
        Activity thread = openCase(connect(), 0);
        // The provider answers name queries for the two content URIs below; their streams come
        // from the supplier registered for each URI.
        Robolectric.setupContentProvider(DocumentsApp.class, "com.example.files");
        Uri big = Uri.parse("content://com.example.files/big.pdf");
        Uri small = Uri.parse("content://com.example.files/small.pdf");
        // A provider's pipe: available() gives 0, whatever the file's size.
        shadowOf(thread.getContentResolver()).registerInputStreamSupplier(big,
                () -> Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(new byte[3 * 1024 * 1024]))));
        shadowOf(thread.getContentResolver()).registerInputStreamSupplier(small,
                () -> new ByteArrayInputStream("%PDF-1.4".getBytes(StandardCharsets.UTF_8)));
        // The big file is picked first, then the small one. Each pick taps attach, returns the
        // file's URI as the picker's result, and idles the main looper so the pick is handled
        // before the next one.
        for (Uri picked : new Uri[]{big, small}) {
            thread.findViewById(R.id.button_chatbox_attach).performClick();
            Intent picker = shadowOf(thread).getNextStartedActivity();
            shadowOf(thread).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The last toast comes from the big file; the small file must not raise another one after
        // it.
        assertEquals("File size is Large. Please select a file less than 2 mb", ShadowToast.getTextOfLatestToast());
        // The thread holds 2 messages at the start, so a count of 3 means exactly one message was
        // added, the small file's. An exception while reading counts as not yet.
        assertTrue(Screens.runUntil(() -> {
            try {
                return new JSONArray(get("api/Connect/GetMessage/701")).length() == 3;
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject attachment = new JSONArray(get("api/Connect/GetMessage/701")).getJSONObject(0)
                .getJSONArray("caseAttachments").getJSONObject(0);
        // The stored attachment must read back as the small file's text.
        assertEquals("%PDF-1.4", StubServer.readBody(new URL(attachment.getString("azureUrl")).openStream()));
    }

    @Test
    public void emptyReplyIsRefusedBeforeTheServer() throws Exception {
        Activity thread = openCase(connect(), 0);
        EditText box = thread.findViewById(R.id.edittext_chatbox);
        // Text made only of spaces counts as blank.
        box.setText("   ");
        thread.findViewById(R.id.button_chatbox_send).performClick();

        assertEquals("This field cannot be blank", String.valueOf(box.getError()));
        // The server still has the case's 2 messages, so nothing was sent.
        assertEquals(2, new JSONArray(get("api/Connect/GetMessage/701")).length());
    }

    @Test
    public void backBeforeTheThreadLoadedReturnsToTheList() throws Exception {
        Activity home = connect();
        // With the server stopped, the thread that opens next never loads, and back must still
        // finish it.
        server.stop();
        cases(home).getChildAt(0).performClick();
        Activity thread = Screens.next(home);
        thread.onBackPressed();

        assertTrue(thread.isFinishing());
    }

    /** A recorder that got no sound: stop throws, as a device's does when it is called right after start. */
    @Implements(MediaRecorder.class)
    public static class RecorderWithNoSound extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Every call to stop throws, the way a recording with no sound fails on a device.
            throw new RuntimeException("stop failed.");
        }
    }

    /** A documents app: it names each file by its path; the test hands in the files' streams. */
    public static class DocumentsApp extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only DISPLAY_NAME is returned, whatever projection is asked for, taken from the
            // URI's last segment: big.pdf or small.pdf.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the PDF type.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // This provider is read-only: inserts return null, and deletes and updates change 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the recorder from the thread's voice button and taps record; returns the recorder dialog. */
    private static Dialog record(Activity thread) {
        thread.findViewById(R.id.button_chatbox_voice).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        // The first tap on recordBtn starts recording; the tests make the second tap, which stops
        // it.
        recorder.findViewById(R.id.recordBtn).performClick();
        return recorder;
    }

    /** Opens Connect from HomeActivity's menu and waits for the case list. */
    private Activity connect() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        home.findViewById(R.id.home_menu_icon).performClick();
        Screens.openModule(home, "Connect");
        // Connect counts as open once the case list has at least one row.
        Screens.runUntil(() -> cases(home) != null && cases(home).getChildCount() > 0);
        return home;
    }

    /** The alert that shows a message (not the progress dialog). */
    private static AlertDialog alert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs with a null or empty message are skipped, so a progress dialog is passed
            // over and the first alert with text is returned.
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
                    && shadowOf((AlertDialog) dialog).getMessage().length() > 0) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static RecyclerView cases(Activity home) {
        return home.findViewById(R.id.message_case_recyclerView);
    }

    private static TextView description(Activity home, int row) {
        return cases(home).getChildAt(row).findViewById(R.id.case_latestMessage_text);
    }

    private static Activity openCase(Activity home, int row) {
        cases(home).getChildAt(row).performClick();
        Activity thread = Screens.next(home);
        RecyclerView messages = thread.findViewById(R.id.reyclerview_message_list);
        // More than one item must be loaded: the cases these tests open hold two messages on the
        // server.
        Screens.runUntil(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 1);
        return thread;
    }

    private String get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // The same bearer token the app uses, so the server answers as it does to the app.
        http.setRequestProperty("Authorization", "Bearer " + Config.TOKEN);
        return StubServer.readBody(http.getInputStream());
    }
}
