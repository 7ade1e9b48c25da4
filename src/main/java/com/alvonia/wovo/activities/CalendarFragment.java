/*
 * Shows one month as a six-by-seven grid of day buttons, with a dot under days that have events
 * and a list of the selected day's events below. getCalendarDates works out the shown month's
 * figures into fields, and getMonthlyEventSummary asks the API which days have events. When that
 * reply is still for the shown month, setupCalendar builds the Day objects (initializeDays), lays
 * them into six week rows (populateView) and wires the buttons. Clicking a cell, or building a
 * grid that contains the initial day, calls getEventForDay, whose reply processEvents puts into
 * the RecyclerView. Months are zero-based everywhere except in request URLs, where one is added.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.CalendarRecyclerAdapter;
import com.alvonia.wovo.model.Day;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    private final static String LOG_TAG = CalendarFragment.class.getSimpleName();

    /**
     * Static, so one value is shared by every instance of this fragment; getCalendarDates sets it
     * and initializeDays uses it to number the previous month's trailing cells.
     */
    static int daysInPreviousMonth;

    View view;
    /**
     * Holds the moment initViews ran; only its month and year are read, to choose the month shown
     * first.
     */
    Calendar mCal;
    TextView currentMonth;
    TextView currentYear;
    ImageView arrowImageView;
    TextView thursdayTV;
    TextView wednsdayTV;
    TextView tuesdayTV;
    TextView sundayTV;
    TextView mondayTV;
    TextView fridayTV;
    TextView saturdayTV;
    TextView selectedDateTextView;

    /**
     * The six week rows of the grid; populateView appends seven cells to each and
     * clearAllChildViews empties them before another month is built.
     */
    LinearLayout week0, week1, week2, week3, week4, week5;

    /**
     * The shown month and year (month zero-based, 0 = January) and the day number selected first;
     * getCalendarDates sets all three, the arrow buttons move month and year, and
     * neighbouring-month clicks move them only for the length of one request.
     */
    int currentDateDay;
    int currentDateMonth;
    int currentDateYear;

    // current calendar info
    int daysInCurrentMonth;
    /**
     * initializeDays decrements this in place to a zero-based column, so getCalendarDates must
     * recompute it before each rebuild.
     */
    int firstDayOfCurrentMonth; // Sun - 1, Mon - 2... Sat - 7

    /**
     * Cells of the shown month, row = week and column = DAY_OF_WEEK minus one, so column 0 is
     * Sunday; row 0 may begin with the previous month's last days and the last rows end with the
     * next month's first days.
     */
    Day[][] days;

    RecyclerView calRecyclerView;

    /**
     * True while the grid is hidden so the event list can use its space; resizeRecyclerView flips
     * it.
     */
    boolean isRecyclerViewExpanded = false;
    LinearLayout myCalendarLayout;
    /**
     * Grid indices of the highlighted cell, first set by initializeDays to the cell of
     * currentDateDay and afterwards by highLightSelectedDay.
     */
    int selectedRow, selectedCol;
    TextView emptyView, previousBtn, nextBtn;

    /**
     * Order matters: initViews creates mCal and finds the views the title needs, and
     * getCalendarDates must fill currentDateMonth and currentDateYear before they are passed to
     * the summary request. The grid itself is not built here but when that request answers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_calendar, container, false);
        initViews();
        updateDateMonthTitle(mCal.get(Calendar.MONTH), mCal.get(Calendar.YEAR));
        getCalendarDates(mCal.get(Calendar.MONTH), mCal.get(Calendar.YEAR)); // 0 = January, 11 = December

        // Fetch from API.
        getMonthlyEventSummary(currentDateMonth, currentDateYear);

        // Recognises horizontal flings on the grid; a detected swipe is only logged and does not
        // change the month.
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown is what lets GestureDetector go on to report
                        // a fling for the same touch.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

                        // Distances are in pixels and velocityX in pixels per second, as
                        // GestureDetector reports them.
                        final int SWIPE_MIN_DISTANCE = 100;
                        final int SWIPE_THRESHOLD_VELOCITY = 100;

                        float distanceX = e2.getX() - e1.getX();
                        float distanceY = e2.getY() - e1.getY();
                        // A fling counts only when it moves more sideways than vertically, by more
                        // than 100 pixels, at more than 100 pixels per second; a 150-pixel
                        // sideways move with 40 pixels vertical at 300 px/s qualifies, while 150
                        // sideways with 200 vertical does not.
                        if (Math.abs(distanceX) > Math.abs(distanceY)
                                && Math.abs(distanceX) > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // Positive distanceX means the finger moved rightwards.
                            if (distanceX > 0)
                                Log.d("MY_APP", "Left to Right");
                            else
                                Log.d("MY_APP", "Right to Left");

                            return true;
                        }
                        return false;
                    }

                });

        myCalendarLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("MY_APP", "Touch detected");
                // Every event goes to the detector so it sees the whole down, move and up
                // sequence; the listener then returns true, so the layout consumes each touch
                // itself.
                gesture.onTouchEvent(event);

                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    myCalendarLayout.onInterceptTouchEvent(event);
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Builds and shows the grid for the month currently held in the fields; it is reached from the
     * summary request's callbacks once the reply is known to be for the shown month. populateView
     * reads the days array that initializeDays fills, so that order is required.
     */
    public void setupCalendar(ArrayList<Integer> daysWithEvents) {

        initializeDays(daysWithEvents);
        // pass day objects to populate the screen.
        populateView(view);

        // set click listeners
        initListeners();
    }

    /**
     * Each call replaces the four click listeners, since a view keeps only one OnClickListener, so
     * running this on every month change does not stack handlers.
     */
    private void initListeners() {

        arrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resizeRecyclerView();
            }
        });

        selectedDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resizeRecyclerView();
            }
            });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButtonPressed();
            }
        });

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousButtonPressed();
            }
        });
    }

    /**
     * Moves one month forward. Old rows are removed first because populateView only appends;
     * getCalendarDates then recomputes the month's figures and resets currentDateDay, and the new
     * grid appears only when the summary request answers.
     */
    public void nextButtonPressed(){

        // Remove all child views from the weekly layouts.
        clearAllChildViews();
        currentDateMonth++;
        // December (11) wraps to January (0) of the following year.
        if(currentDateMonth > 11) { currentDateMonth = 0; currentDateYear++; }
        updateDateMonthTitle(currentDateMonth, currentDateYear);
        getCalendarDates(currentDateMonth,currentDateYear);
        getMonthlyEventSummary(currentDateMonth, currentDateYear);
    }

    /**
     * Mirror of nextButtonPressed one month back; January (0) wraps to December (11) of the
     * previous year.
     */
    public void previousButtonPressed(){
        // Remove all child views from the weekly layouts.
        clearAllChildViews();

        currentDateMonth--;
        if(currentDateMonth < 0) {

            currentDateMonth = 11; currentDateYear--; }
        updateDateMonthTitle(currentDateMonth, currentDateYear);
        getCalendarDates(currentDateMonth,currentDateYear);
        getMonthlyEventSummary(currentDateMonth, currentDateYear);
    }

    /**
     * initialize variables
     */
    private void initViews() {

        // Captured once; onCreateView reads its month and year to choose the first month shown.
        mCal = Calendar.getInstance();

        currentMonth = view.findViewById(R.id.monthName);
        currentYear = view.findViewById(R.id.yearName);

        arrowImageView = view.findViewById(R.id.arrowImgView);
        selectedDateTextView = view.findViewById(R.id.selectedDateTv);
        calRecyclerView = view.findViewById(R.id.CalRecyclerView);
        emptyView = view.findViewById(R.id.empty_view);
        myCalendarLayout = view.findViewById(R.id.myCalendar);

        nextBtn = view.findViewById(R.id.nextBtn);
        previousBtn = view.findViewById(R.id.previousBtn);

        // When AppUtils.isRTL() reports a right-to-left layout, both arrows are turned half a turn
        // so they point the way the mirrored layout expects.
        if(AppUtils.isRTL()){

            previousBtn.setRotation(180);
            nextBtn.setRotation(180);
        }
        // The text is looked up by ResourceUtility under the key no_event, with the English string
        // as fallback.
        emptyView.setText(ResourceUtility.getString("no_event","No events available"));

        week0 = view.findViewById(R.id.week0);
        week1 = view.findViewById(R.id.week1);
        week2 = view.findViewById(R.id.week2);
        week3 = view.findViewById(R.id.week3);
        week4 = view.findViewById(R.id.week4);
        week5 = view.findViewById(R.id.week5);

        sundayTV = view.findViewById(R.id.sundayTV);
        mondayTV = view.findViewById(R.id.mondayTV);
        tuesdayTV = view.findViewById(R.id.tuesdayTV);
        wednsdayTV = view.findViewById(R.id.wednsdayTV);
        thursdayTV = view.findViewById(R.id.thursdayTV);
        fridayTV = view.findViewById(R.id.fridayTV);
        saturdayTV = view.findViewById(R.id.saturdayTV);
    }

    /**
     * Empties the six week rows, taking the cells and their Day buttons with them, so the next
     * populateView starts from empty rows.
     */
    private void clearAllChildViews(){

        week0.removeAllViews();
        week1.removeAllViews();
        week2.removeAllViews();
        week3.removeAllViews();
        week4.removeAllViews();
        week5.removeAllViews();
    }

    private void updateDateMonthTitle(int month, int year) {
        // Only the first two space-separated words of Helper.getMonthYear are used, as month name
        // and year; a result with fewer words would throw ArrayIndexOutOfBoundsException.
        String[] dateArray = Helper.getMonthYear(month,year, getActivity()).split(" ");
        currentMonth.setText(dateArray[0]);
        currentYear.setText(dateArray[1]);

        populateDayOfWeek();
    }

    /**
     * Writes the seven weekday headers in the language stored in the app's preferences rather than
     * the device's.
     */
    private void populateDayOfWeek(){

        // The stored tag, such as en-US, defaults to en-US when none is saved.
        String langVal = WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language","en-US");
        Locale current;

        // A tag with a hyphen gives language and country, so en-US becomes Locale(en, US) and any
        // third part is ignored; without a hyphen only the language is set.
        if(langVal.contains("-")){
            String[] langStrArr = langVal.split("-");
            current = new Locale(langStrArr[0], langStrArr[1]);
        }
        else{
            current = new Locale(langVal);
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", current); // the day of the week abbreviated

        // Setting DAY_OF_WEEK moves cal to that weekday of the current week (1 = Sunday through 7
        // = Saturday), so formatting with EEE yields its short name, such as Sun or Mon in
        // English.
        cal.set(Calendar.DAY_OF_WEEK, 1);

        sundayTV.setText(simpleDateformat.format(cal.getTime()));

        cal.set(Calendar.DAY_OF_WEEK, 2);
        mondayTV.setText(simpleDateformat.format(cal.getTime()));

        cal.set(Calendar.DAY_OF_WEEK, 3);
        tuesdayTV.setText(simpleDateformat.format(cal.getTime()));

        cal.set(Calendar.DAY_OF_WEEK, 4);
        wednsdayTV.setText(simpleDateformat.format(cal.getTime()));

        cal.set(Calendar.DAY_OF_WEEK, 5);
        thursdayTV.setText(simpleDateformat.format(cal.getTime()));

        cal.set(Calendar.DAY_OF_WEEK, 6);
        fridayTV.setText(simpleDateformat.format(cal.getTime()));

        cal.set(Calendar.DAY_OF_WEEK, 7);
        saturdayTV.setText(simpleDateformat.format(cal.getTime()));
    }

    /**
     * Toggles between the grid and a taller event list: GONE removes the grid's space from the
     * layout, and the arrow image is swapped to show which state is active.
     */
    public void resizeRecyclerView() {

        isRecyclerViewExpanded = !isRecyclerViewExpanded;
        if (isRecyclerViewExpanded) {
                myCalendarLayout.setVisibility(View.GONE);

                isRecyclerViewExpanded = true;
                arrowImageView.setImageResource(R.drawable.triangle_small_flipped);

        } else {
                myCalendarLayout.setVisibility(View.VISIBLE);

                isRecyclerViewExpanded = false;
                arrowImageView.setImageResource(R.drawable.triangle_small);

        }

    }

    /**
     * Turns the 42 Day objects into cells and adds them row by row to week0 to week5. Each cell is
     * a vertical layout with the day button at child index 0 and the dot container at index 1,
     * which highLightSelectedDay relies on. Expects days to be filled and the week rows to be
     * empty.
     */
    @SuppressWarnings("ResourceType")
    public void populateView(View view) {

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Six rows of seven always suffice, since the longest case, a 31-day month starting in the
        // last column, needs 6 + 31 = 37 cells.
        for (int i = 0; i < 6; i++) {

            for (int j = 0; j < 7; j++) {

                LinearLayout row = new LinearLayout(getActivity());
                // Weight 1 with MATCH_PARENT shares each week row's width equally among its seven
                // cells.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.gravity = Gravity.CENTER;
                row.setOrientation(LinearLayout.VERTICAL);
                row.setLayoutParams(lp);
                row.removeAllViews();
                row.addView(days[i][j].getDayBtn());

                LinearLayout container = new LinearLayout(getActivity());
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                // Every cell gets the dot so all cells keep the same height; days without events
                // hide it with INVISIBLE, which keeps its space, rather than GONE.
                ImageView imgView = new ImageView(getActivity());
                imgView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.blue_dot));
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lp1.gravity = Gravity.CENTER_HORIZONTAL;
                imgView.setLayoutParams(lp1);
                container.addView(imgView);
                // The dot is only shown for days that have events.
                if(!days[i][j].getHasEvents()){

                    container.setVisibility(View.INVISIBLE);
                }
                row.addView(container);
                if(days[i][j].getDayNumber() == currentDateDay) {
                    Log.d("MY_APP", "DAY:\n" + days[i][j].toString());
                }
                // Exactly one in-month cell matches, because getCalendarDates takes currentDateDay
                // from a date inside the shown month; neighbouring-month cells with the same
                // number are excluded. That cell gets the highlight background and the date line,
                // and its events are requested.
                if (days[i][j].getDayNumber() == currentDateDay
                        && days[i][j].isFromCurrentMonth()) {
                    selectedDateTextView.setText(Helper.getSelectedDate(currentDateDay, currentDateMonth, currentDateYear));

                    row.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
                    // Fetch today's date's events via API
                    setupRecyclerView(currentDateDay, currentDateMonth, currentDateYear);
                }

                // Row index i chooses the week layout; i only runs from 0 to 5, so every case
                // above is used and default is never reached.
                switch (i) {

                    case 5:

                        week5.addView(row);
                        break;

                    case 4:

                        week4.addView(row);
                        break;

                    case 3:

                        week3.addView(row);
                        break;

                    case 2:

                        week2.addView(row);
                        break;

                    case 1:

                        week1.addView(row);
                        break;

                    case 0:

                        week0.addView(row);
                        break;


                    default:
                        break;
                }

                // The anonymous listener can only capture final or effectively final locals, and i
                // and j change, so each cell's indices and day number are copied here.
                final int row_num = i;
                final int col_num = j;
                final int day_num = days[i][j].getDayNumber();


                days[row_num][col_num].getDayBtn().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        boolean changedMonthBack = false;
                        boolean changedMonthForward = false;
                        // The highlight moves first, before any month field is stepped.
                        highLightSelectedDay(row_num, col_num);

                // Day btn from the same month as current month.
                if(days[row_num][col_num].isFromCurrentMonth()){

                    selectedDateTextView.setText(Helper.getSelectedDate(day_num, currentDateMonth, currentDateYear));
                }
                else if(row_num == 0 || row_num == 1){
                            // Outside cells in row 0 or 1 can only be previous-month days, since
                            // those fill just the start of row 0, while next-month days start no
                            // earlier than row 4. The month steps back with year wrap, so clicking
                            // 31 in row 0 of an April grid selects day 31 of March (month 2).
                            if(currentDateMonth == 0){ currentDateMonth = 11; currentDateYear--;}
                    else currentDateMonth--;

                            selectedDateTextView.setText(Helper.getSelectedDate(day_num, currentDateMonth, currentDateYear));
                    changedMonthBack = true;
                }
                else{
                            // Next-month cell: steps forward, wrapping December (11) to January
                            // (0) of the next year.
                            if(currentDateMonth == 11){ currentDateMonth = 0; currentDateYear++;}
                    else currentDateMonth++;

                            selectedDateTextView.setText(Helper.getSelectedDate(day_num, currentDateMonth, currentDateYear));
                    changedMonthForward = true;
                }
                // getEventForDay builds its URL from these values immediately, so the month can be
                // put back straight after this call without changing the request.
                setupRecyclerView(day_num, currentDateMonth, currentDateYear);
                // Restore the displayed month after fetching a neighbouring month's day.
                if(changedMonthBack){
                    // Undoes the temporary step so currentDateMonth and currentDateYear again name
                    // the shown grid, which the summary callbacks and arrow buttons compare and
                    // step.
                    if(currentDateMonth == 11){ currentDateMonth = 0; currentDateYear++;}
                    else currentDateMonth++;
                }
                else if(changedMonthForward){
                    if(currentDateMonth == 0){ currentDateMonth = 11; currentDateYear--;}
                    else currentDateMonth--;
                }

                        boolean todaysDate = days[row_num][col_num].isCurrentDay();
                        String dateTime = days[row_num][col_num].getDateTime();
                    }
                });
            }
        }

    }

    /**
     * Requests the events of one date and hands the parsed list to processEvents, which fills the
     * list below the grid. month is zero-based; the callbacks use these final parameters, so later
     * month changes in the fields do not alter them.
     */
    public void getEventForDay(final int day, final int month, final int year){

        final ArrayList<Event> todaysEvents = new ArrayList<Event>();

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(getActivity()).getRequestQueue();
        // The API takes a one-based month in the order month/year/day, so day 5 of January (month
        // 0) becomes GetDayEvents/1/, then the year, then /5.
        final String url = Config.WOVO_API + "api/CompanyEvents/GetDayEvents/" + (month+1) + "/" + year + "/" + day;

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        int i=0;
                        try {

                            Logger.log(LOG_TAG, url + " : end : url");

                            // The body must be a JSON array; each object in it becomes one Event.
                            JSONArray jsonArray = new JSONArray(response.toString());
                            for(i=0; i< jsonArray.length(); i++){
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                Event event = new Event();
                                // This value keeps the zero-based month, so day 5 of January gives
                                // 5-0- followed by the year.
                                event.setDdMMYYYY(day + "-" + month + "-" + year);
                                // Every key read with getInt or getString must be present; a
                                // missing one throws JSONException, which drops the whole reply,
                                // so processEvents is not called and the list keeps its previous
                                // content. Only thumbnailUrl is optional.
                                event.setId(jsonObj.getInt("id"));
                                event.setReminder(jsonObj.getInt("rsvpReminder"));
                                event.setStatus(jsonObj.getInt("rsvp"));
                                event.setTitle(jsonObj.getString("title"));
                                event.setMessaage(jsonObj.getString("content"));
                                if(jsonObj.has("thumbnailUrl")) {
                                    event.setThumbnailUrl(jsonObj.getString("thumbnailUrl"));
                                }
                                event.setDateTime(jsonObj.getString("eventStartTime"));
                                event.setEndTime(jsonObj.getString("eventEndTime"));
                                event.setLocation(jsonObj.getString("location"));
                                event.setImage(jsonObj.getString("eventImage"));

                                todaysEvents.add(event);
                            }
                            // An empty array still reaches processEvents, with an empty list,
                            // which shows the empty view.
                            processEvents(todaysEvents);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Logger.log(LOG_TAG, url + " : error : url");

                        String errorMsg = "";
                        int responseCode = 0;

                        // networkResponse is null when no HTTP reply arrived, such as on a lost
                        // connection, so each status check tests it first.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }
                        if (networkResponse != null && networkResponse.statusCode == 500) {
                            errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                        } else if (networkResponse != null && networkResponse.statusCode == 401) {
                            // The 401 body is decoded with the platform default charset, and its
                            // message field, when present, becomes the error text.
                            String loginErrorString = new String(networkResponse.data);
                            try {
                                JSONObject obj = new JSONObject(loginErrorString);
                                if (obj.has("message")) {
                                    errorMsg = obj.getString("message");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            // getActivity() is null once the fragment has left its activity.
                            if (getActivity() != null)
                                errorMsg = getActivity().getResources().getString(R.string.no_internet);
                        } else if (error instanceof TimeoutError) {
                        }

                    }
                })
                {
                    @Override
                    public String getBodyContentType()
                    {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        // Each request takes its headers from NetworkUtils.getHeaders.
                        return NetworkUtils.getHeaders();

                    }
                };

                // add it to the RequestQueue
                requestQueue.add(getRequest);
    }

    /**
     * Shows either the list or the empty view, never both, then installs a fresh adapter and
     * vertical layout manager, replacing any left from an earlier day.
     */
    public void processEvents(ArrayList<Event> allEvents){
        // Check if there are no events and view visibility and recycler view visibility accordingly
        if(allEvents.size() == 0 ) {
            // show empty view
            calRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {

            // Hide empty view
            calRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        CalendarRecyclerAdapter eventsAdapter = new CalendarRecyclerAdapter(allEvents, getActivity());
        calRecyclerView.setAdapter(eventsAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        calRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Only forwards to getEventForDay; the list changes when that request answers.
     */
    public void setupRecyclerView(int day,int month, int year){

        getEventForDay(day, month, year);
    }

    /**
     * Moves the highlight from the cell at selectedRow and selectedCol to the given cell. The old
     * button is only cleared when it has a parent row. Child 1 of a cell is its dot container: the
     * newly selected cell hides its dot under the highlight, and a deselected cell with events
     * shows it again. The target cell must already be in a row, as any clickable cell is.
     */
    public void highLightSelectedDay(int row_num, int col_num){

        // Unhighlight the currently selected day before making an update.
        if(days[selectedRow][selectedCol].getDayBtn().getParent() != null) {
            ((LinearLayout) days[selectedRow][selectedCol].getDayBtn().getParent()).setBackground(null);
            if(days[selectedRow][selectedCol].getHasEvents()){
                ((LinearLayout) days[selectedRow][selectedCol].getDayBtn().getParent()).getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
        selectedRow = row_num; selectedCol = col_num;
        ((LinearLayout) days[row_num][col_num].getDayBtn().getParent()).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
        if(days[selectedRow][selectedCol].getHasEvents()){
        ((LinearLayout) days[selectedRow][selectedCol].getDayBtn().getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    public void initializeDays() {

        // 6 weeks x 7 days grid
        days = new Day[6][7];
        int day_count = 1;
        int next_month = 1;

        // Zero-based column of the first day of the current month.
        --firstDayOfCurrentMonth;
        for(int i=0; i< 6; i++){

            for(int j=0; j<7; j++ ){

                if (i == 0 && j < firstDayOfCurrentMonth) {
                    // Trailing days of the previous month.
                    int calculatedDay = daysInPreviousMonth-firstDayOfCurrentMonth+j+1;

                    days[i][j] = new Day(calculatedDay,getActivity(), j, false, true);

                } else if (day_count > daysInCurrentMonth) {
                    // Leading days of the next month.
                    days[i][j] = new Day(next_month,getActivity(),j, false, true);
                    ++next_month;
                } else{

                    if(currentDateDay == day_count){

                        days[i][j] = new Day(day_count,getActivity(),j, true, false);

                        selectedRow = i; selectedCol = j;
                    }
                    else{
                        days[i][j] = new Day(day_count,getActivity(),j, false, false);
                    }

                    // Mark organization wide event days
                    if(day_count%2 == 0){
                        days[i][j].setHasEvents(true);
                    }


                    day_count++;
                }
            }
        }

        String mKey = "" + currentDateMonth + "/" + currentDateYear;
        HashMap<String ,Day[][]> temp = new HashMap<>();
        temp.put(mKey, days);
        WovoApplication.mMonthsCache.add(temp);
    }

    /**
     * Fills days for the month described by the fields that getCalendarDates set and marks the
     * days listed in daysWithEventList. It must follow a fresh getCalendarDates, because it
     * decrements firstDayOfCurrentMonth in place.
     */
    public void initializeDays(ArrayList<Integer> daysWithEventList) {

        // 6 weeks x 7 days grid
        days = new Day[6][7];
        // day_count numbers the shown month's days from 1; next_month numbers the following
        // month's leading days from 1.
        int day_count = 1;
        int next_month = 1;

        // Zero-based column of the first day of the current month.
        --firstDayOfCurrentMonth;
        for(int i=0; i< 6; i++){

            for(int j=0; j<7; j++ ){

                // A month starting on Wednesday has DAY_OF_WEEK 4, so the column becomes 3; with a
                // 30-day previous month, columns 0 to 2 get 30 - 3 + 0 + 1 = 28, then 29 and 30.
                if (i == 0 && j < firstDayOfCurrentMonth) {
                    // Trailing days of the previous month.
                    int calculatedDay = daysInPreviousMonth-firstDayOfCurrentMonth+j+1;

                    // Neighbouring-month cells pass false, true as the two flags, the initially
                    // selected cell true, false and other in-month cells false, false.
                    days[i][j] = new Day(calculatedDay,getActivity(), j, false, true);

                } else if (day_count > daysInCurrentMonth) {
                    // Leading days of the next month.
                    days[i][j] = new Day(next_month,getActivity(),j, false, true);
                    // Once the month's days are used up, the remaining cells count on; a 30-day
                    // month starting in column 0 fills 30 cells and leaves 12 for next-month days
                    // 1 to 12.
                    ++next_month;
                } else{

                    // The in-month cell matching currentDateDay becomes the initial selection.
                    if(currentDateDay == day_count){

                        days[i][j] = new Day(day_count,getActivity(),j, true, false);

                        selectedRow = i; selectedCol = j;
                    }
                    else{
                        days[i][j] = new Day(day_count,getActivity(),j, false, false);
                    }

                    // Mark days reported by the event summary
                    if(daysWithEventList.contains(day_count))
                        days[i][j].setHasEvents(true);

                    day_count++;
                }
            }
        }

        // The key uses the zero-based month, so any March gives 2/ followed by the year; every
        // call passes a new one-entry map holding this grid to WovoApplication.mMonthsCache.add.
        String mKey = currentDateMonth + "/" + currentDateYear;
        HashMap<String ,Day[][]> temp = new HashMap<>();
        temp.put(mKey, days);
        WovoApplication.mMonthsCache.add(temp);
    }

    /**
     * Asks the API which days of the month have events, then builds the grid. month is zero-based
     * and sent as month + 1. Both callbacks compare month and year with the fields when the reply
     * arrives, so only a reply for the month still shown builds anything.
     */
    public void getMonthlyEventSummary(int month, final int year){

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(getActivity()).getRequestQueue();

        // Filled by the success callback; on error it stays empty, giving a grid with no dots.
        final ArrayList<Integer> daysWithEventList = new ArrayList<>();
        final String url = Config.WOVO_API + "api/CompanyEvents/GetEventSummary/" + (month+1) + "/" + year;

        Logger.log(LOG_TAG, url + " : start : url");
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        int i=0;
                        try {

                            Logger.log(LOG_TAG, url + " : end : url");

                            JSONArray jsonArray = new JSONArray(response.toString());
                            for(i=0; i< jsonArray.length(); i++){

                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                // Day numbers are taken as given; a value outside the month simply
                                // matches no cell in initializeDays.
                                int day = jsonObj.getInt("day");
                                daysWithEventList.add(day);
                            }
                            // The calendar is only built once this response has been parsed. If
                            // parsing fails, the grid stays empty. A reply for a month the user has
                            // already left builds nothing, so only the shown month's grid is built.
                            if (month == currentDateMonth && year == currentDateYear)
                                setupCalendar(daysWithEventList);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Logger.log(LOG_TAG, url + " : error : url");

                        String errorMsg = "";
                        int responseCode = 0;

                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }
                        if (networkResponse != null && networkResponse.statusCode == 500) {
                            errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                        } else if (networkResponse != null && networkResponse.statusCode == 401) {
                            String loginErrorString = new String(networkResponse.data);
                            try {
                                JSONObject obj = new JSONObject(loginErrorString);
                                if (obj.has("message")) {
                                    errorMsg = obj.getString("message");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (error instanceof NoConnectionError) {
                            if (getActivity() != null)
                                errorMsg = getActivity().getResources().getString(R.string.no_internet);
                        } else if (error instanceof TimeoutError) {
                        }
                        // The month is still built, with no event marks, and the error is shown.
                        if (getActivity() != null && month == currentDateMonth && year == currentDateYear) {
                            // A timeout or any other unmatched error leaves errorMsg empty, as
                            // does a 401 body without a message field, so the generic text is
                            // used.
                            if (errorMsg.isEmpty()) {
                                errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                            }
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                            setupCalendar(daysWithEventList);
                        }

                    }
                })
                {
                    @Override
                    public String getBodyContentType()
                    {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        return NetworkUtils.getHeaders();

                    }
                };

                // add it to the RequestQueue
                requestQueue.add(getRequest);
    }

    /**
     * Sets the fields that describe requestedMonth (zero-based) and requestedYear: the day to
     * select first, the month and year, the month's length, its first weekday and the previous
     * month's length. The day to select starts from today's day of month.
     */
    public void getCalendarDates(int requestedMonth, int requestedYear) {

        Calendar calendar = Calendar.getInstance();

        int cal_month_today = calendar.get(Calendar.DAY_OF_MONTH);

        // Days 1 to 28 exist in every month and are kept as they are; a later day is passed
        // through Helper.getMaxDays with the requested month and year, and its result becomes the
        // day.
        if(calendar.get(Calendar.DAY_OF_MONTH) > 28){
            calendar.set(Calendar.DAY_OF_MONTH, Helper.getMaxDays(calendar.get(Calendar.DAY_OF_MONTH), requestedMonth, requestedYear));
        }
        else{ calendar.set(Calendar.DAY_OF_MONTH, cal_month_today); }
        if(requestedMonth != calendar.get(Calendar.MONTH))
            // 0 ==> jan
            calendar.set(Calendar.MONTH, requestedMonth);
        // update year
        calendar.set(Calendar.YEAR, requestedYear);

        // Read back from the calendar so the fields hold its values after all the set calls above.
        currentDateDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentDateMonth = calendar.get(Calendar.MONTH);
        currentDateYear = calendar.get(Calendar.YEAR);

        // getActualMaximum gives the month's real length, such as 29 for February in a leap year.
        daysInCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Sunday==1, Monday==2, Tuesday==3 and so on..
        calendar.set(Calendar.DATE, 1);
        // Moving to the 1st makes DAY_OF_WEEK the weekday the month starts on, which
        // initializeDays turns into the first column.
        firstDayOfCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK);

        // The previous month's length comes from a separate calendar set to the 1st of the shown
        // month and moved back one month, so from the 1st of March it lands on the 1st of February
        // and gives 28 or 29.
        Calendar cal_back = Calendar.getInstance();
        cal_back.set(currentDateYear, currentDateMonth, 1);
        cal_back.add(Calendar.MONTH, -1);
        daysInPreviousMonth = cal_back.getActualMaximum(Calendar.DAY_OF_MONTH);

    }
}
