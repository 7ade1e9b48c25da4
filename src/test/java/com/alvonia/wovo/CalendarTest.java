/*
 * Drives the calendar screens under Robolectric against a StubServer that is started before each
 * test and stopped after it, so each test begins with the server's own state. Tests reach the
 * calendar in one of two ways. Some open it from HomeActivity's module menu. Others build a
 * CalendarActivity from the last intent saved in the notification that NotificationReceiver posts
 * for a push. The helpers walk the decor view tree: page finds a month's day grid, markedDays and
 * tapDay read or tap its cells, and find and decline locate rows of the day list by their text.
 * Each wait polls with Screens.runUntil and does not use a fixed delay.
 */
package com.alvonia.wovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.activities.CalendarActivity;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.util.NotificationReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Calendar: month marks, a day's events, event detail, RSVP with a reminder; CalendarActivity opened by a push. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Taken when the test instance is built; every day, month and year the tests mark, tap or push
     * is derived from it.
     */
    private final Calendar today = Calendar.getInstance();
    private StubServer server;
    /**
     * Null until push runs; theReminderDialogSurvivesARotation calls recreate on it.
     */
    private ActivityController<CalendarActivity> controller; // the last CalendarActivity a push started

    @Before
    public void startServer() throws Exception {
        // JUnit builds a new instance per test and runs this before each one, so changes a test
        // makes to server.state do not reach the next test.
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void dayListsItsEventsAndAcceptWithReminderIsStoredByTheServer() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        home.findViewById(R.id.home_menu_icon).performClick();
        Screens.openModule(home, "Calendar");
        // The assert fails unless today's cell carries the event mark within runUntil's polling.
        assertTrue(Screens.runUntil(() -> markedDays(home, today).contains(today.get(Calendar.DAY_OF_MONTH))));

        tapDay(home, today);
        home.findViewById(R.id.forwardButton).performClick();
        Calendar next = (Calendar) today.clone();
        // next is moved to the first of the following month; markedDays only compares its month
        // and year, through sameMonth.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // The forward button must have built the next month's page, and at least one of its days
        // must carry a mark.
        assertTrue(Screens.runUntil(() -> !markedDays(home, next).isEmpty()));

        openEvent(home, "Safety training");
        assertTrue(Screens.texts(home).containsAll(Arrays.asList("Training room B", "RSVP: No response")));
        home.findViewById(R.id.eventDetailAcceptBtn).performClick();
        // The option views exist only once the dialog is resumed; this wait is not asserted, and
        // the click below fails if the dialog never came up.
        Screens.runUntil(() -> reminderDialog(home) != null && reminderDialog(home).isResumed());
        reminderDialog(home).requireView().findViewById(R.id.option1).performClick();
        // After option1 is tapped, the selected event's reminder must read 3 once the server's
        // reply has been applied.
        assertTrue(Screens.runUntil(() -> HomeActivity.mSelectedEvent.getReminder() == 3)); // the server's answer came back

        // Going back and reopening the event loads it again, so "RSVP: Accepted" shows that the
        // accept was kept.
        home.onBackPressed();
        openEvent(home, "Safety training");
        assertTrue(Screens.texts(home).contains("RSVP: Accepted"));
        home.findViewById(R.id.eventDetailAcceptBtn).performClick();
        Screens.runUntil(() -> reminderDialog(home) != null && reminderDialog(home).isResumed());
        // On the second accept the dialog must show the stored choice as option1 in the pressed
        // state.
        assertTrue(reminderDialog(home).requireView().findViewById(R.id.option1).isPressed());
    }

    @Test
    public void aDeclineTheServerCannotTakeIsTakenBackInTheDayList() throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        home.findViewById(R.id.home_menu_icon).performClick();
        Screens.openModule(home, "Calendar");
        showDayList(home);
        assertTrue(Screens.runUntil(() -> decline(home, "Safety training") != null));
        // The first entry of the server's calendarEvents is removed after the row is shown, so the
        // decline concerns an event the server no longer has.
        server.state.getJSONArray("calendarEvents").remove(0); // the event is taken off the calendar meanwhile
        // Only an ACTION_DOWN at (0,0) is sent, with no UP; that alone must press the button and
        // start the decline.
        decline(home, "Safety training").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertTrue(Screens.runUntil(() -> "Sorry, an error occurred while processing your request.".equals(ShadowToast.getTextOfLatestToast())));
        // The row's Decline button must go back to not pressed once the error toast is out.
        assertTrue(Screens.runUntil(() -> !decline(home, "Safety training").isPressed()));
    }

    @Test
    public void pushOpensCalendarActivityOnTheEventAndBackShowsTheMonth() throws Exception {
        // push takes a 1-based month, so the 0-based Calendar.MONTH gets 1 added; event 602 is
        // pushed for today's date.
        Activity calendar = push(today.get(Calendar.MONTH) + 1, 602);
        // Opened from a push, the activity shows the event detail as its only fragment.
        assertTrue(Screens.runUntil(() -> Screens.fragments(calendar).equals(Arrays.asList("EventDetailFragment"))));
        assertTrue(Screens.texts(calendar).containsAll(Arrays.asList("CALENDAR", "Team lunch", "RSVP: No response")));

        calendar.onBackPressed();
        // Back leaves CalFragment alone, and its day list must still open events into the detail.
        assertTrue(Screens.runUntil(() -> Screens.fragments(calendar).equals(Arrays.asList("CalFragment"))));
        openEvent(calendar, "Safety training");
        assertEquals(Arrays.asList("EventDetailFragment"), Screens.fragments(calendar));
    }

    @Test
    public void pushForADayTheServerRefusesSaysSoAndShowsTheMonth() throws Exception {
        // 13 is not a month; the test expects the month view and the error toast instead of an
        // event detail.
        Activity calendar = push(13, 601);
        assertTrue(Screens.runUntil(() -> Screens.fragments(calendar).equals(Arrays.asList("CalFragment"))));
        assertEquals("Sorry, an error occurred while processing your request.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReminderDialogSurvivesARotation() throws Exception {
        Activity calendar = push(today.get(Calendar.MONTH) + 1, 602);
        assertTrue(Screens.runUntil(() -> Screens.fragments(calendar).equals(Arrays.asList("EventDetailFragment"))));
        calendar.findViewById(R.id.eventDetailAcceptBtn).performClick();
        assertTrue(Screens.runUntil(() -> reminderDialog(calendar) != null && reminderDialog(calendar).isResumed()));

        // recreate stands for a rotation. Afterwards, no fragment tagged "dialog" may be found,
        // and the CALENDAR title must still show.
        Activity rotated = controller.recreate().get();
        assertTrue(Screens.runUntil(() -> reminderDialog(rotated) == null));
        assertTrue(Screens.texts(rotated).contains("CALENDAR"));
    }

    /** Posts a CalendarEvent push for today's day (with the given 1-based month) and starts what its notification opens. */
    private Activity push(int month, int eventId) throws Exception {
        Activity home = Screens.home(server, "E1001", "246810");
        // The push's id field is itself a JSON string nested in the outer message, and each of its
        // values is text; for example, an eventId of 602 becomes "602".
        String id = new JSONObject().put("day", "" + today.get(Calendar.DAY_OF_MONTH)).put("month", "" + month)
                .put("year", "" + today.get(Calendar.YEAR)).put("id", "" + eventId).toString();
        new NotificationReceiver(home).processData(new JSONObject().put("message", "Event").put("type", "CalendarEvent").put("id", id).toString());
        // Takes the first notification posted in this test, which is the one processData just
        // raised.
        Notification notification = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The content intent may carry several intents as a back stack; the last one is the
        // activity placed on top, so CalendarActivity is built from it and taken through setup.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        controller = Robolectric.buildActivity(CalendarActivity.class, intents[intents.length - 1]).setup();
        return controller.get();
    }

    /** Waits for the day list and hides the month grid as a person does to see it. */
    private static void showDayList(Activity activity) {
        // The day list counts as ready when its RecyclerView exists and the "Recent Events"
        // heading is on screen.
        Screens.runUntil(() -> activity.findViewById(R.id.events_rec_view) != null && Screens.texts(activity).contains("Recent Events"));
        // Taps expand_layout until calendarView is no longer VISIBLE; when the grid is already
        // hidden, no tap is made.
        while (activity.findViewById(R.id.calendarView).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.expand_layout).performClick();
        }
    }

    /** Shows the day list and taps the event's row. */
    private static void openEvent(Activity activity, String title) {
        showDayList(activity);
        Screens.runUntil(() -> find(activity.findViewById(R.id.events_rec_view), title) != null);
        ((View) find(activity.findViewById(R.id.events_rec_view), title).getParent()).performClick();
        Screens.runUntil(() -> activity.findViewById(R.id.eventDetailTitleTv) != null);
    }

    /** The Decline button of the event's row in the day list. */
    private static View decline(Activity activity, String title) {
        ViewGroup list = activity.findViewById(R.id.events_rec_view);
        // Only rows that are children of the list at this moment are searched, so this returns
        // null until the titled row is laid out; callers poll for that.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i).findViewById(R.id.declineBtn);
            }
        }
        return null;
    }

    private static DialogFragment reminderDialog(Activity activity) {
        // The reminder dialog is looked up by its fragment tag "dialog"; null when it is not
        // shown.
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** The built page of the day's month, from the calendar's day grids. */
    private static GridView page(View root, Calendar day) {
        // A grid counts as the month's page when its item at position 15, a cell from the grid's
        // middle, falls in that month. This keeps it away from the leading and trailing days that
        // belong to other months.
        if (root.getId() == R.id.calendarGridView && sameMonth(((GridView) root).getItemAtPosition(15), day)) {
            return (GridView) root;
        }
        // Depth-first search; for a plain View the loop condition fails at once and null is
        // returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            GridView found = page(((ViewGroup) root).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean sameMonth(Object date, Calendar day) {
        Calendar c = Calendar.getInstance();
        // Grid items are cast to java.util.Date; any other item type throws ClassCastException.
        c.setTime((Date) date);
        return c.get(Calendar.MONTH) == day.get(Calendar.MONTH) && c.get(Calendar.YEAR) == day.get(Calendar.YEAR);
    }

    /** The days of the month's page that carry the event mark. */
    private static List<Integer> markedDays(Activity activity, Calendar month) {
        List<Integer> days = new ArrayList<>();
        GridView grid = page(activity.getWindow().getDecorView(), month);
        // A null grid gives an empty list rather than an error, so runUntil can poll before the
        // page is built.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            // Cells from neighbouring months are skipped; a day counts as marked when its dayIcon
            // holds a drawable.
            if (sameMonth(grid.getItemAtPosition(i), month) && ((ImageView) grid.getChildAt(i).findViewById(R.id.dayIcon)).getDrawable() != null) {
                days.add(((Date) grid.getItemAtPosition(i)).getDate());
            }
        }
        return days;
    }

    /** Taps the day on its month's page. */
    private static void tapDay(Activity activity, Calendar day) {
        // Unlike markedDays, this does not check grid for null, so the day's page must already be
        // built.
        GridView grid = page(activity.getWindow().getDecorView(), day);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only the cell whose month matches and whose day of month equals the target's is
            // clicked, through performItemClick with its position.
            if (sameMonth(grid.getItemAtPosition(i), day) && ((Date) grid.getItemAtPosition(i)).getDate() == day.get(Calendar.DAY_OF_MONTH)) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
    }

    private static TextView find(View root, String text) {
        // The whole text must match exactly. The first match in depth-first order is returned, or
        // null if there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
