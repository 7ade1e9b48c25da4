/*
 * Shows a month calendar with event markers and, below it, a list of the events on one chosen day,
 * both filled from the company events web API. On creation the views are bound and listeners set,
 * then two GET requests go out: a month summary that marks days on the calendar, and a day request
 * for today that fills the list. Day clicks reload the list, and month paging reloads the markers.
 * Row callbacks open an event detail screen, open a reminder dialog for accepting, or post a
 * decline or tentative RSVP. For a decline or tentative RSVP the event's status changes first and
 * is put back if the post fails. The views and the adapter are shared fields that onDestroyView
 * partly clears, so later replies must check them before use.
 */
package com.alvonia.wovo.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.CalEventAdapter;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.model.EventStatus;
import com.alvonia.wovo.model.ReminderOption;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its views, the adapter and the marker list as fields so the Volley callbacks, which run
 * later on the main thread, can update them.
 */
public class CalFragment extends Fragment {

    // region Member Variables
    private final static String LOG_TAG = "CalFragment";
    private RecyclerView calendarEventsRecyclerView;
    private CalendarView calendarView;
    private LinearLayout expandableLinearLayout;
    private ImageView arrowImage;
    private TextView noDataTxt;
    /**
     * False while the calendar is shown; the header click flips it after hiding or showing the
     * calendar, so true means the calendar is collapsed.
     */
    private boolean isExpanded = false;
    /**
     * Reused for every month: each summary reply clears and refills it, then hands it to the
     * calendar.
     */
    private List<EventDay> calEvents = new ArrayList<>();
    private CalEventAdapter calEventAdapter;
    private ProgressBar progressBar;
    private TextView recentEvents;
    /**
     * Built in initListeners before any request is sent, so it is ready when setupRecyclerView
     * first creates the adapter and attaches it.
     */
    private CalendarEventClickListener calendarEventClickListener = null;

    // endregion

    public CalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_cal, container, false);
        // Views must be bound before listeners are set and before the requests below touch the
        // progress bar and calendar.
        initViews(view);
        initListeners();

        // The day comes from the system clock, but month and year come from the calendar's shown
        // page, which starts on the current month. Calendar.MONTH is zero-based, and both request
        // methods add one for the URL.
        Calendar today = Calendar.getInstance();
        int currentDay = today.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendarView.getCurrentPageDate().get(Calendar.MONTH);
        int currentYear = calendarView.getCurrentPageDate().get(Calendar.YEAR);
        getMonthlyEventSummary(currentMonth, currentYear);
        // By default start with today's day events
        getEventForDay(currentDay, currentMonth, currentYear);
        return view;
    }

    //region "Private Methods"
    private ArrayList<EventDay> generateDummyEvents() {
        ArrayList<EventDay> eventDays = new ArrayList<>();
        Calendar firstDay = Calendar.getInstance();
        firstDay.set(Calendar.DAY_OF_MONTH, 5);

        Calendar secondDay = Calendar.getInstance();
        secondDay.set(Calendar.DAY_OF_MONTH, 10);

        Calendar thirdDay = Calendar.getInstance();
        thirdDay.set(Calendar.DAY_OF_MONTH, 15);

        Calendar fourthDay = Calendar.getInstance();
        fourthDay.set(Calendar.DAY_OF_MONTH, 20);

        Calendar fifthDay = Calendar.getInstance();
        fifthDay.set(Calendar.DAY_OF_MONTH, 25);

        eventDays.add(new EventDay(firstDay, R.drawable.cal_event_bg));
        eventDays.add(new EventDay(secondDay, R.drawable.cal_event_bg));
        eventDays.add(new EventDay(thirdDay, R.drawable.cal_event_bg));
        eventDays.add(new EventDay(fourthDay, R.drawable.cal_event_bg));
        eventDays.add(new EventDay(fifthDay, R.drawable.cal_event_bg));

        return eventDays;
    }

    /**
     * Runs after the calendar has already moved a page, so getCurrentPageDate gives the newly
     * shown month; paging forward from March yields MONTH 3 and a request for month 4.
     */
    private void initEventsForMonth() {
        if (calendarView != null)
            getMonthlyEventSummary(calendarView.getCurrentPageDate().get(Calendar.MONTH),
        calendarView.getCurrentPageDate().get(Calendar.YEAR));
    }

    /**
     * Any fragment already under the tag "dialog" is looked up so it can be removed before the
     * reminder dialog, which uses the same tag, is shown.
     */
    private void showFragmentDialog(Event evt) {
        FragmentManager ft = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();
        Fragment prev = ft.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // The dismissal callback only redraws the existing rows; it sends no request and does not
        // reload from the server.
        ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment(evt, new RemainderDismissListener() {
            @Override
            public void onReminderDismissed() {
                // Refresh the list so the updated RSVP status is shown
                if(calEventAdapter != null)
                    calEventAdapter.notifyDataSetChanged();
            }
        });

        reminderDialogFragment.show(ft, "dialog");
    }

    private void initListeners() {

        // A day click reads day, month and year from the clicked cell's Calendar rather than from
        // the page, and passes the zero-based month on to getEventForDay.
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                int currentDay = eventDay.getCalendar().get(Calendar.DAY_OF_MONTH);
                int currentMonth = eventDay.getCalendar().get(Calendar.MONTH);
                int currentYear = eventDay.getCalendar().get(Calendar.YEAR);
                getEventForDay(currentDay, currentMonth, currentYear);
            }
        });

        // Both page directions refresh the day markers only; the event list keeps showing the last
        // chosen day.
        calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                initEventsForMonth();
            }
        });

        calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                initEventsForMonth();
            }
        });

        expandableLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Traced from the start: isExpanded is false, so the first click hides the
                // calendar, shows the down arrow and flips the flag to true; the next click shows
                // the calendar again.
                if (!isExpanded) {
                    calendarView.setVisibility(View.GONE);
                    arrowImage.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                } else {
                    calendarView.setVisibility(View.VISIBLE);
                    arrowImage.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                }

                isExpanded = !isExpanded;

            }
        });

        calendarEventClickListener = new CalendarEventClickListener() {
            @Override
            public void onCalendarEventClicked(Event evt) {

                EventDetailFragment eventDetailFragment = new EventDetailFragment();
                Bundle args = new Bundle();

                // getDdMMYYYY returns the string built in getEventForDay; Helper decides from it
                // whether the detail screen is told the event is past.
                boolean isPastEvent = Helper.isPastEvent(evt.getDdMMYYYY());

                // The selection is stored in a static field on HomeActivity, shared across
                // screens, as well as in the Bundle.
                HomeActivity.mSelectedEvent = new Event();
                HomeActivity.mSelectedEvent = evt;
                args.putSerializable("SELECTED_EVENT", evt);
                args.putBoolean("isPastEvent", isPastEvent);
                eventDetailFragment.setArguments(args);

                // Replaces whatever occupies this fragment's parent container, which needs getView
                // to be non-null; adding to the back stack lets Back return to the calendar.
                getActivity().getSupportFragmentManager().beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), eventDetailFragment)
                        .addToBackStack(null).commit();
            }

            @Override
            public void onRSVPClicked(Event evt) {

                // Accepting sets ACCEPTED on the event locally and opens the reminder dialog; no
                // request is sent here.
                if (!Helper.isPastEvent(evt.getDdMMYYYY())) {
                    evt.setStatus(EventStatus.ACCEPTED.value);
                    showFragmentDialog(evt);
                } else {
                    Toast.makeText(getActivity(), ResourceUtility.getString("denyPastEventRsvp", "Can not RSVP to a past event"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onDeclinedClickListener(Event evt, int previousStatus) {

                // Past events are refused with a toast and their status is left unchanged; all
                // three RSVP callbacks make this check.
                if (!Helper.isPastEvent(evt.getDdMMYYYY())) {
                    // The local status changes right away. If the request fails, setRSVP puts the
                    // previous status back.
                    evt.setStatus(EventStatus.DECLINED.value);
                    // NO_REM is sent as the reminder choice because a decline sets no reminder;
                    // previousStatus, given by the caller, is what a failure restores.
                    setRSVP(evt, previousStatus, EventStatus.DECLINED.value, ReminderOption.NO_REM.value);
                } else {
                    Toast.makeText(getActivity(), ResourceUtility.getString("denyPastEventRsvp", "Can not RSVP to a past event"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTentativeClickListener(Event evt, int previousStatus) {

                if (!Helper.isPastEvent(evt.getDdMMYYYY())) {
                    // Same order as decline: the status is set first so the row can redraw at
                    // once, then the post goes out with no reminder.
                    evt.setStatus(EventStatus.TENTATIVE.value);
                    setRSVP(evt, previousStatus, EventStatus.TENTATIVE.value, ReminderOption.NO_REM.value);
                } else {
                    Toast.makeText(getActivity(), ResourceUtility.getString("denyPastEventRsvp", "Can not RSVP to a past event"), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * This sends an RSVP as a POST with every value in the path and no body. Success is only
     * logged; on failure the event gets its previous status back and the user is told.
     */
    public void setRSVP(final Event evt, final int previousStatus, final int rsvp, int reminderId) {

        // The queue is taken with the application context, so the request does not depend on the
        // fragment's activity.
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext())
                .getRequestQueue();

        // Every value is in the path: event 42 with status r and reminder m posts to
        // .../api/CompanyEvents/RSVP/42/r/m.
        String url = Config.WOVO_API + "api/CompanyEvents/RSVP/"
                + evt.getId() + "/" + rsvp + "/" + reminderId;

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.log(LOG_TAG, url + " : end : url");
                        response.toString();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // The status is restored before the activity check, so the Event object is
                // reverted even if the fragment is detached; the adapter is null after
                // onDestroyView, hence its check.
                evt.setStatus(previousStatus);
                if (calEventAdapter != null)
                    calEventAdapter.notifyDataSetChanged();
                // No toast when the fragment is detached, or when NetworkUtils reports that it has
                // handled an authorization error itself.
                if (getActivity() == null || NetworkUtils.isHandledAuthorizationError(error, getActivity())) {
                    return;
                }
                Toast.makeText(getActivity(), ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // A form content type is declared, although the request carries no body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Shared request headers come from NetworkUtils; all three requests in this class
                // use the same pair of overrides.
                return NetworkUtils.getHeaders();
            }
        };

        requestQueue.add(request);
    }

    private void initViews(View view) {

        // The toolbar title is set only when the host is HomeActivity; other hosts are left
        // untouched.
        if(getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setToolbarTitle(ResourceUtility.getString("calendarTxt", "CALENDAR"));
        }

        calendarView = view.findViewById(R.id.calendarView);
        expandableLinearLayout = view.findViewById(R.id.expand_layout);
        arrowImage = view.findViewById(R.id.expand_arrow);
        noDataTxt = view.findViewById(R.id.no_data_txt);
        // Visible strings come from ResourceUtility, with an English fallback passed as the second
        // argument.
        noDataTxt.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        calendarEventsRecyclerView = view.findViewById(R.id.events_rec_view);
        progressBar = view.findViewById(R.id.eventProgressBar);
        recentEvents = view.findViewById(R.id.recentEvents);
        recentEvents.setText(ResourceUtility.getString("recentEventsTxt", "Recent Events"));

        // Customize calendar header buttons.
        Drawable nextBtnImage = ContextCompat.getDrawable(getActivity(), R.drawable.month_next);
        // getActivity must be non-null here, which holds because onCreateView runs while the
        // fragment is attached.
        Drawable previousBtnImage = ContextCompat.getDrawable(getActivity(), R.drawable.month_prev_24dp);
        calendarView.setForwardButtonImage(nextBtnImage);
        calendarView.setPreviousButtonImage(previousBtnImage);
    }

    private void setupRecyclerView(ArrayList<Event> events) {

        // The adapter is made once per view: the first reply creates it with its layout manager
        // and click listener, and later replies only swap its data. onDestroyView nulls it, so a
        // recreated view gets a new adapter bound to its new RecyclerView.
        if (calEventAdapter == null) {
            calEventAdapter = new CalEventAdapter(events);
            calEventAdapter.setEventRowClickListener(calendarEventClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            calendarEventsRecyclerView.setLayoutManager(linearLayoutManager);
            calendarEventsRecyclerView.setAdapter(calEventAdapter);
        } else {
            calEventAdapter.reloadEvents(events);
        }

        // An empty day, such as a reply of [], empties the list and shows the no-data text.
        if (events.size() > 0) {
            noDataTxt.setVisibility(View.GONE);
        } else {
            noDataTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes setupRecyclerView build a fresh adapter for the next view;
        // setRSVP's error handler checks the adapter for null for the same reason.
        this.calendarEventsRecyclerView = null;
        this.calEventAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows when the screen returns, for example from the detail screen, in case an
        // Event held by the adapter changed meanwhile; nothing is fetched again.
        if(calEventAdapter != null)
            calEventAdapter.notifyDataSetChanged();
    }

    private void getEventForDay(int day, final int month, final int year) {

        // Filled by the reply callback and handed to setupRecyclerView as the new list.
        final ArrayList<Event> todaysEvents = new ArrayList<>();
        // Shown when the request starts and hidden only after a reply has been parsed and
        // displayed.
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = WFCVolleyRequest.getInstance(getActivity()).getRequestQueue();

        final int currentDay = day;
        // Calendar.MONTH is zero-based, so one is added for the path, whose order is month, year,
        // day. For day 7 of March the month is 2, and the path ends in /3/<year>/7.
        final int currentMonth = month + 1;
        final int currentYear = year;

        String url = Config.WOVO_API + "api/CompanyEvents/GetDayEvents/"
                + currentMonth + "/" + currentYear + "/" + currentDay;

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Logger.log(LOG_TAG, url + " : end : url");

                            JSONArray jsonArray = new JSONArray(response.toString());

                            // Each array element becomes one Event. getInt and getString throw
                            // when a key is missing, which ends the loop and skips
                            // setupRecyclerView, so the list keeps its earlier rows; only
                            // thumbnailUrl is optional.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject eventObj = jsonArray.getJSONObject(i);
                                Event evt = new Event();

                                evt.setDdMMYYYY(currentDay + "-" + month + "-" + currentYear);
                                evt.setId(eventObj.getInt("id"));
                                evt.setReminder(eventObj.getInt("rsvpReminder"));
                                evt.setStatus(eventObj.getInt("rsvp"));
                                evt.setTitle(eventObj.getString("title"));
                                evt.setMessaage(eventObj.getString("content"));
                                evt.setDateTime(eventObj.getString("eventStartTime"));
                                if (eventObj.has("thumbnailUrl"))
                                    evt.setThumbnailUrl(eventObj.getString("thumbnailUrl"));
                                evt.setEndTime(eventObj.getString("eventEndTime"));
                                evt.setLocation(eventObj.getString("location"));
                                evt.setImage(eventObj.getString("eventImage"));


                                todaysEvents.add(evt);
                            }


                            setupRecyclerView(todaysEvents);
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");

                // networkResponse may be null when no HTTP reply arrived, so each status test
                // checks it first.
                NetworkResponse networkResponse = error.networkResponse;
                int statusCode = 0;
                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }

                String errorMsg = "";
                // The message is chosen by case: 500 gives the generic text, 401 gives the
                // server's "message" field if the body is JSON with one, no connection gives the
                // no-internet string, and a timeout leaves it empty.
                if (networkResponse != null && networkResponse.statusCode == 500) {

                    errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                } else if (networkResponse != null && networkResponse.statusCode == 401) {

                    // The 401 body is decoded with the platform default charset and parsed; a body
                    // that is not JSON is caught and leaves the message empty.
                    String json = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        if (jsonObject.has("message")) {
                            errorMsg = jsonObject.getString("message");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    // getActivity() is null if the reply arrives after the fragment has been
                    // detached, so it is checked first.
                    if (getActivity() != null)
                        errorMsg = getActivity().getResources().getString(R.string.no_internet);
                } else if (error instanceof TimeoutError) {

                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Loads which days of the given month have events; the month is zero-based as from Calendar,
     * so June (5) requests .../GetEventSummary/6/<year>.
     */
    private void getMonthlyEventSummary(final int month, final int year) {


        RequestQueue requestQueue = WFCVolleyRequest.getInstance(getActivity()).getRequestQueue();

        final int currentMonth = month + 1;
        final int currentYear = year;


        String url = Config.WOVO_API + "api/CompanyEvents/GetEventSummary/"
                + currentMonth + "/" + currentYear;

        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Logger.log(LOG_TAG, url + " : end : url");

                            // Cleared before parsing so markers from the previously shown month do
                            // not remain; if parsing then fails, setEvents is not reached and the
                            // calendar keeps its old markers while this list is empty or partial.
                            calEvents.clear();

                            JSONArray jsonArray = new JSONArray(response.toString());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject eventObj = jsonArray.getJSONObject(i);

                                int eventDay = eventObj.getInt("day");

                                // Each Calendar starts from now and gets the zero-based month, the
                                // year and then the reply's day, so {"day": 12} in June marks 12
                                // June of that year. Calendar is lenient by default, so a day past
                                // the month's end would roll into the next month.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.DAY_OF_MONTH, eventDay);

                                calEvents.add(new EventDay(calendar,R.drawable.cal_event_bg));
                            }


                            // The same list object is passed on each reply, and the calendar
                            // redraws its markers from it.
                            calendarView.setEvents(calEvents);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");

                // Same message choice as the day request's error handler; a failed summary leaves
                // the calendar's earlier markers in place.
                NetworkResponse networkResponse = error.networkResponse;
                int statusCode = 0;
                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }

                String errorMsg = "";
                if (networkResponse != null && networkResponse.statusCode == 500) {

                    errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");

                } else if (networkResponse != null && networkResponse.statusCode == 401) {

                    String json = new String(networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        if (jsonObject.has("message")) {
                            errorMsg = jsonObject.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    if (getActivity() != null)
                        errorMsg = getActivity().getResources().getString(R.string.no_internet);

                } else if (error instanceof TimeoutError) {

                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkUtils.getHeaders();
            }
        };
        requestQueue.add(request);


    }
    //endregion

    public interface CalendarEventClickListener {
        // Event Row click callback
        void onCalendarEventClicked(Event evt);
        /**
         * previousStatus lets the handler restore the old status if the RSVP post fails.
         */
        void onDeclinedClickListener(Event evt, int previousStatus);
        void onTentativeClickListener(Event evt, int previousStatus);
        /**
         * Implemented here by opening the reminder dialog rather than posting directly.
         */
        void onRSVPClicked(Event evt);
    }

    /**
     * Passed to ReminderDialogFragment; the implementation in showFragmentDialog redraws the list
     * when the dialog closes.
     */
    public interface RemainderDismissListener {
        // Remainder Dismissed callback
        void onReminderDismissed();
    }

}
