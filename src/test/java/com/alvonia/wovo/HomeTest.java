/*
 * Checks HomeActivity's feed and featured pager, the notification list, the broadcast search, the
 * "are you safe" prompt and an expired session, all under Robolectric. Before each test a
 * StubServer is started and home is logged in; the server is stopped afterwards. Items the app
 * reports as read are checked through reads, which returns the homeReads text the server keeps
 * under key "1"; the "are you safe" answer is checked in the same state. The row positions and the
 * counts 7, 6, 8 and 2 assert what the server's state holds at the start. The h1600dp qualifier
 * keeps every row laid out as a child, so getChildAt reaches each one.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvonia.wovo.activities.CalendarActivity;
import com.alvonia.wovo.activities.MessageActivity;
import com.alvonia.wovo.activities.NewLoginActivity;
import com.alvonia.wovo.activities.NewsLetterInfoActivity;
import com.alvonia.wovo.activities.PayslipInfoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Home (jobs 8, 9, 13, 22): feed and featured items, notifications, broadcasts, "are you safe", on the stand-in server.
 * A tall screen, so that every row of the feed and of the notifications is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeTest {
    private StubServer server;
    private Activity home;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        home = Screens.home(server, "E1001", "246810");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedListsEachKindAndAnOpenedItemOpensItsScreenAndComesBackRead() {
        RecyclerView feed = home.findViewById(R.id.recyclerNewsFeed);
        ViewPager featured = home.findViewById(R.id.viewPager);
        // The feed must reach 7 laid-out rows, and the featured pager must have its adapter.
        assertTrue(Screens.runUntil(() -> feed.getChildCount() == 7 && featured.getAdapter() != null));
        assertEquals(6, featured.getAdapter().getCount());
        String texts = Screens.texts(home).toString();
        // The title is built from YearMonth.now() minus one month, named in English, so it changes
        // each month and rolls back a year in January.
        String payslip = "Payslip " + YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
        for (String title : new String[]{"New canteen menu", "Canteen satisfaction", payslip, "Safety training", "Question",
                "You have 8 days left; HR will confirm by Friday.", "The factory is closed on 1 January.", "Watch the new safety training video"}) {
            assertTrue(title, texts.contains(title));
        }
        // A visible isReadImg on the first row marks that item as not yet read.
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.isReadImg).getVisibility());

        feed.getChildAt(0).performClick();

        // The click only records the intent; the activity it names is not started, so the read
        // mark below comes from the feed click.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsLetterInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(301, opened.getIntExtra("companyPostId", 0));
        assertTrue(Screens.runUntil(() -> reads().contains("newsletter:301")));
        home.findViewById(R.id.home_menu_home).performClick();
        // The one-element array lets the lambda keep the feed found on each poll. The feed must be
        // a new RecyclerView with 7 rows whose first row hides its mark.
        RecyclerView[] again = new RecyclerView[1];
        assertTrue(Screens.runUntil(() -> (again[0] = home.findViewById(R.id.recyclerNewsFeed)) != feed && again[0].getChildCount() == 7));
        assertEquals(View.GONE, again[0].getChildAt(0).findViewById(R.id.isReadImg).getVisibility());
    }

    @Test
    public void aBurmeseUsersFeedRowsShowTheBurmeseFont() {
        Context context = RuntimeEnvironment.getApplication();
        // The language "my-MM" and a resources entry for it are stored before launch; Screens.next
        // follows the launched activity to the one it starts.
        context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE).edit().putString("current_language", "my-MM").commit();
        context.getSharedPreferences("RESOURCES_VERSION", Context.MODE_PRIVATE).edit().putString("my-MM", "1.0").commit();
        Activity burmese = Screens.next(Screens.launch());
        RecyclerView feed = burmese.findViewById(R.id.recyclerNewsFeed);
        assertTrue(Screens.runUntil(() -> feed.getChildCount() == 7));

        TextView event = feed.getChildAt(3).findViewById(R.id.eventTitleTV);
        // The event title must use the very Typeface object held in fontChanger's "regular" field,
        // compared by identity.
        assertSame(ReflectionHelpers.getField(WovoApplication.fontChanger, "regular"), event.getTypeface());
    }

    @Test
    public void theFeedsEventOpensOnItsDayWithItsTimeAndPlace() {
        RecyclerView feed = home.findViewById(R.id.recyclerNewsFeed);
        assertTrue(Screens.runUntil(() -> feed.getChildCount() == 7));

        // Row 3 of the feed is the event.
        feed.getChildAt(3).performClick();

        assertTrue(Screens.runUntil(() -> Screens.fragments(home).contains("EventDetailFragment")));
        String shown = Screens.texts(home).toString();
        assertTrue(shown, shown.contains("Safety training") && shown.contains("09:00 AM") && shown.contains("Training room B"));
    }

    @Test
    public void tappingTheTextOfAFeaturedCaseOpensTheCase() {
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Page 4 is selected so that its page is among the pager's children when pagerText
        // searches them.
        pager.setCurrentItem(4);
        TextView[] text = new TextView[1];
        assertTrue(Screens.runUntil(() -> (text[0] = pagerText(pager, "Question")) != null));

        // The text is selectable: in touch mode the first tap focuses it, the second one clicks.
        for (int i = 0; i < 2; i++) {
            // Each tap is a DOWN and an UP 50 ms later at (1,1), well short of a long press.
            long now = SystemClock.uptimeMillis();
            text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            text[0].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }

        Intent[] opened = new Intent[1];
        // Polled, because the activity start may come after the touch events are handled.
        assertTrue(Screens.runUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(MessageActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(701, opened[0].getIntExtra("caseID", 0));
        assertTrue(Screens.runUntil(() -> reads().contains("case:701")));
    }

    @Test
    public void aNotificationOpensItsEventAndIsMarkedRead() {
        home.findViewById(R.id.home_notification_icon).performClick();
        Activity notifications = Screens.next(home);
        RecyclerView list = notifications.findViewById(R.id.notificationRecyclerView);
        assertTrue(Screens.runUntil(() -> list.getChildCount() == 7));
        assertEquals("Safety training", ((TextView) list.getChildAt(0).findViewById(R.id.notificationHeader)).getText().toString());

        list.getChildAt(0).performClick();

        Activity calendar = Screens.next(notifications); // on the event's day, as the server has it
        assertTrue(calendar instanceof CalendarActivity);
        assertTrue(Screens.runUntil(() -> Screens.texts(calendar).contains("Safety training")));
        // Opening the notification must mark both event 601 and broadcast 801 as read.
        assertTrue(Screens.runUntil(() -> reads().contains("event:601") && reads().contains("broadcast:801")));
    }

    @Test
    public void aPayslipNotificationAsksForThePayslipByItsId() {
        home.findViewById(R.id.home_notification_icon).performClick();
        Activity notifications = Screens.next(home);
        RecyclerView list = notifications.findViewById(R.id.notificationRecyclerView);
        assertTrue(Screens.runUntil(() -> list.getChildCount() == 7));

        // Row 3 is the payslip notification; it must ask for payslip 501 and flag that it came
        // from the home page.
        list.getChildAt(3).performClick();

        Intent opened = shadowOf(notifications).getNextStartedActivity();
        assertEquals(PayslipInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(501, opened.getIntExtra("companyPostId", 0));
        assertTrue(opened.getBooleanExtra("homepage", false));
    }

    @Test
    public void broadcastSearchNarrowsTheListAndAVideoPlaysInItsRow() {
        home.findViewById(R.id.home_menu_icon).performClick();
        GridView menu = home.findViewById(R.id.home_menu_grid);
        // All 8 module tiles must be laid out before a module is opened by name.
        assertTrue(Screens.runUntil(() -> menu.getChildCount() == 8));
        Screens.openModule(home, "MyCompany");
        Screens.runUntil(() -> home.findViewById(R.id.broadcastBtn) != null);
        home.findViewById(R.id.broadcastBtn).performClick();
        assertTrue(Screens.runUntil(() -> broadcasts() != null && broadcasts().getChildCount() == 2));

        ((EditText) home.findViewById(R.id.broadcastSearch)).setText("Video");
        home.findViewById(R.id.search_btn_nl).performClick();

        // The search for "Video" must leave one row, with the progress bar no longer visible.
        assertTrue(Screens.runUntil(() -> broadcasts().getChildCount() == 1));
        assertTrue(home.findViewById(R.id.broadcast_progress_bar).getVisibility() != View.VISIBLE);
        View row = broadcasts().getChildAt(0);
        assertEquals("Watch the new safety training video", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        row.findViewById(R.id.btnPlay).performClick();
        // The play button shows the video view inside the row itself.
        assertEquals(View.VISIBLE, row.findViewById(R.id.youtube_view).getVisibility());
    }

    @Test
    public void anAreYouSafeNotificationAsksAndTheAnswerReachesTheServer() {
        home.findViewById(R.id.home_notification_icon).performClick();
        Activity notifications = Screens.next(home);
        RecyclerView list = notifications.findViewById(R.id.notificationRecyclerView);
        assertTrue(Screens.runUntil(() -> list.getChildCount() == 7));

        // Row 6 is the "are you safe" notification. Tapping it finishes the list with a result,
        // which receiveResult hands to home so that home asks the question.
        list.getChildAt(6).performClick();
        assertTrue(Screens.runUntil(notifications::isFinishing));
        shadowOf(home).receiveResult(notifications.getIntent(), shadowOf(notifications).getResultCode(),
                shadowOf(notifications).getResultIntent());
        assertTrue(Screens.runUntil(() -> dialogText().equals("A storm is passing over the factory area. Are you safe?")));

        // The negative button answers no; the server must store "false" under responses key "1".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The follow-up message must name the logged-in user.
        assertTrue(Screens.runUntil(() -> dialogText().contains("Somchai Wong")));
        assertTrue(Screens.runUntil(() -> server.state.optJSONArray("areYouSafe").optJSONObject(0).optJSONObject("responses")
                .optString("1").equals("false")));
    }

    @Test
    public void aRefusedTokenAsksToLogInAgain() throws Exception {
        RecyclerView feed = home.findViewById(R.id.recyclerNewsFeed);
        assertTrue(Screens.runUntil(() -> feed.getChildCount() == 7));
        // Clearing the server's tokens makes it refuse the next request the feed reload sends.
        server.tokens.clear();

        home.findViewById(R.id.home_menu_home).performClick();

        assertTrue(Screens.runUntil(() -> dialogText().equals("Session Expired")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button must lead to the login screen.
        assertTrue(Screens.next(home) instanceof NewLoginActivity);
    }

    /** The message of the dialog shown last. */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog, the result is an empty string, so polls that compare it with equals
        // never fail on null.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private RecyclerView broadcasts() {
        return home.findViewById(R.id.broadcastRecyclerView);
    }

    private static TextView pagerText(ViewGroup pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.pagerText);
            // Only pages the ViewPager keeps as children are searched; the first page whose
            // pagerText matches exactly is returned.
            if (t.getText().toString().equals(text)) {
                return t;
            }
        }
        return null;
    }

    private String reads() {
        // Returns the read marks as one text, such as one holding "newsletter:301", so checks use
        // contains.
        return server.state.optJSONObject("homeReads").optString("1");
    }
}
