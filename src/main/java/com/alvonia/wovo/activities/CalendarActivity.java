/*
 * Shows the calendar screen either as a month view or as the detail of a single event fetched from
 * the server. onCreate chooses the path: with no token in Config, or with a "notification" extra,
 * it reads day, month, year and event id from the intent, requests that day's events over Volley,
 * keeps the one whose id matches and hands it to EventDetailFragment. An empty match or a request
 * error falls back to the month fragment, CalFragment. Both fragments share one container.
 * onBackPressed checks which fragment is in it to decide whether to swap back to the month view or
 * to move on to HomeActivity.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends MainActivity {

    private static final String LOG_TAG = CalendarActivity.class.getSimpleName();

    public ArrayList<Event> mAllEvents;

    /**
     * Static, so it holds the manager of the most recently created instance; onCreate sets it and
     * processEvents uses it to place the detail fragment.
     */
    public static FragmentManager mFragmentManager;

    ImageView backBtn;

    /**
     * day, month, year and eventId come from intent extras and default to 0 when an extra is
     * missing; month is lowered by one once the day's events arrive.
     */
    private int day;
    private int month;
    private int year;
    private int eventId;
    private CustomProgress progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);

        // The shared month cache is replaced with an empty list each time this activity is
        // created.
        WovoApplication.mMonthsCache = new ArrayList<>();

        mFragmentManager = getSupportFragmentManager();

        backBtn = (ImageView) findViewById(R.id.backBtnIv);
        // The screen finishes on ACTION_DOWN rather than on release, so the gray tint only shows
        // briefly. Returning true consumes every touch, so no click listener on this view would
        // fire.
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backBtn.setColorFilter(ContextCompat.getColor(CalendarActivity.this, R.color.gray), PorterDuff.Mode.SRC_IN);
                    finish();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backBtn.setColorFilter(ContextCompat.getColor(CalendarActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
                }
                return true;
            }
        });

        initActionBar();
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        // The detail path runs when no token is held in Config or when the activity was opened
        // from a notification; every other start shows the month calendar directly.
        if (Config.TOKEN.equalsIgnoreCase("") || getIntent().hasExtra("notification")) {
            //get saved token from shared preferences
            Config.TOKEN = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("token", "");

            try {
                day = getIntent().getIntExtra("day", 0);
                month = getIntent().getIntExtra("month", 0);
                year = getIntent().getIntExtra("year", 0);
                eventId = getIntent().getIntExtra("companyPostId", 0);
                launchEventDetailFragment();
                // The progress dialog is shown after the request is queued. The response listener
                // and the error listener both dismiss it.
                progressBar.show(getSupportFragmentManager(), "");

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            launchMainCalendarFragment();
        }

        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("current_language", "en-US");
        // Fonts are swapped for the whole content view only when the saved language code contains
        // "my"; the default "en-US" leaves them unchanged.
        if (currentLanguage.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));

        }
    }

    /**
     * replace drops whatever fragment is in the container and adds nothing to the back stack.
     * commitAllowingStateLoss lets this run from a network callback even after the activity state
     * has been saved.
     */
    private void launchMainCalendarFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.calFragmentContainer, new CalFragment()).commitAllowingStateLoss();
    }

    private void launchEventDetailFragment() {
        final ArrayList<Event> todaysEvents = new ArrayList<>();

        RequestQueue queue = WFCVolleyRequest.getInstance(this).getRequestQueue();
        int m = month;
        // The path order is month/year/day. For day 12, month 5, year 2024 the path ends in
        // GetDayEvents/5/2024/12.
        final String url = Config.WOVO_API + "api/CompanyEvents/GetDayEvents/" + (m) + "/" + year + "/" + day;
        Logger.log(LOG_TAG,url + " : start : url ");
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Logger.log(LOG_TAG,url + " : end : url ");
                            // The month is lowered before the date string is built, so with the
                            // example above the URL carries 5 while the event gets "12-4-2024".
                            // This happens once per response, inside the callback.
                            month = month - 1;
                            JSONArray jsonArray = new JSONArray(response.toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                // Only entries whose id equals the intent's companyPostId are
                                // kept. If the server returned the same id twice, both would be
                                // added, but processEvents uses only the first.
                                if (object.getInt("id") == eventId) {
                                    Event event = new Event();
                                    event.setDdMMYYYY(day + "-" + month + "-" + year);
                                    event.setId(object.getInt("id"));
                                    event.setReminder(object.getInt("rsvpReminder"));
                                    event.setStatus(object.getInt("rsvp"));
                                    event.setTitle(object.getString("title"));
                                    event.setMessaage(object.getString("content"));
                                    // thumbnailUrl is optional. Every other key is read with
                                    // getInt or getString, which throw if the key is absent; the
                                    // catch then skips processEvents, so neither fragment is
                                    // placed in the container.
                                    if (object.has("thumbnailUrl")) {
                                        event.setThumbnailUrl(object.getString("thumbnailUrl"));
                                    }
                                    event.setDateTime(object.getString("eventStartTime"));
                                    event.setEndTime(object.getString("eventEndTime"));
                                    event.setLocation(object.getString("location"));
                                    event.setImage(object.getString("eventImage"));

                                    todaysEvents.add(event);
                                }

                            }
                            processEvents(todaysEvents);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after success and after parse failures alike, so the dialog
                        // never stays up once a response arrives.
                        progressBar.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG,url + " : error : url");
                progressBar.dismiss();
                NetworkResponse response = error.networkResponse;
                // The error message is shown and the month calendar is loaded, so a failed fetch
                // does not leave the container empty.
                String errorMsg = "";
                if(response != null) {
                    int statusCode = error.networkResponse.statusCode;
                }
                // Errors map to messages as follows: 500 gives the generic text; 401 gives the
                // "message" field of the response body; NoConnectionError gives the no-internet
                // string. Timeouts and any other case leave errorMsg empty and get the generic
                // text below.
                if (response != null && response.statusCode == 500) {
                    errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                } else if (response != null && response.statusCode == 401) {
                    // A 401 body is parsed as JSON. If it does not parse or has no "message" key,
                    // errorMsg stays empty.
                    String json = new String(response.data);
                    try {
                        JSONObject object = new JSONObject(json);
                        if (object.has("message"))
                            errorMsg = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof NoConnectionError) {
                    errorMsg = getResources().getString(R.string.no_internet);
                } else if (error instanceof TimeoutError) {
                }
                if (errorMsg.isEmpty()) {
                    errorMsg = ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request.");
                }
                Toast.makeText(CalendarActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                // After the toast the month calendar is placed, the same fallback processEvents
                // uses for an empty result.
                launchMainCalendarFragment();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declares a form-encoded body type, though this GET request sends no body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Request headers come from NetworkUtils rather than being built here.
                return NetworkUtils.getHeaders();
            }
        };
        // Add the request to the RequestQueue.
        queue.add(stringRequest);


    }

    /**
     * Only the first matching event is shown. It is passed both as a fragment argument and through
     * the static HomeActivity.mSelectedEvent.
     */
    private void processEvents(ArrayList<Event> todaysEvents) {
        try {
            // An empty list shows the month calendar instead of the event detail fragment.
            if (todaysEvents.isEmpty()) {
                launchMainCalendarFragment();
                return;
            }
            Event eventObj = todaysEvents.get(0);
            EventDetailFragment eventDetailFragment = new EventDetailFragment();
            Bundle bundle = new Bundle();
            // The past-event check works on the "day-month-year" string built in the response
            // handler, which already carries the lowered month.
            boolean isPast = Helper.isPastEvent(eventObj.getDdMMYYYY());
            HomeActivity.mSelectedEvent = eventObj;
            bundle.putSerializable("SELECTED_EVENT", eventObj);
            bundle.putBoolean("isPastEvent", isPast);
            eventDetailFragment.setArguments(bundle);

            // The detail fragment is added to the back stack, but onBackPressed swaps the month
            // fragment in directly on the notification and startedFrom paths instead of popping
            // it.
            mFragmentManager
                    .beginTransaction()
                    .replace(R.id.calFragmentContainer, eventDetailFragment, null)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the application context to this activity, which is the context the preference reads
        // in onCreate and initActionBar go through.
        WovoApplication.getInstance().setContext(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same rules as the hardware back key.
        onBackPressed();
        return true;
    }

    Toolbar mToolbar;
    TextView toolbarTitle;


    /**
     * Sets the toolbar title to the localized "calendarTxt" string in upper case and, for language
     * codes containing "my", changes the toolbar font.
     */
    private void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        if (toolbarTitle != null) {
            toolbarTitle.setText(ResourceUtility.getString("calendarTxt", "Calendar").toUpperCase());
        }

        SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("current_language", "en-US");
        if (currentLanguage.contains("my")) {
            changeToolBarFont((ViewGroup) mToolbar);
        }
    }

    /**
     * Back presses have three cases: started from somewhere, opened from a notification, or
     * neither. In the first two, a detail fragment in the container is replaced by the month
     * calendar and the activity stays open. Only the last case uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calFragmentContainer);
            if (getIntent().hasExtra("startedFrom")) {
                if (fragment instanceof EventDetailFragment) {
                    launchMainCalendarFragment();
                } else {
                    // The stored value is compared with the class's toString, which is "class "
                    // plus the fully qualified name. Any other startedFrom value leaves the press
                    // with no effect.
                    if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(WelcomeActivity.class.toString())) {
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("startedFrom", WelcomeActivity.class.toString());
                        // Requires a CompanyModel extra. If it is missing, getId throws, and the
                        // outer catch falls back to the default back behaviour.
                        CompanyModel companyModel = getIntent().getParcelableExtra("CompanyModel");
                        String companyId = String.valueOf(companyModel.getId());
                        intent.putExtra("companyid", companyId);
                        intent.putExtra("CompanyModel", (Parcelable) getIntent().getParcelableExtra("CompanyModel"));
                        startActivity(intent);
                        finish();
                    }
                }
            } else if (getIntent().hasExtra("notification")) {

                if (fragment instanceof EventDetailFragment) {
                    launchMainCalendarFragment();
                } else {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("startedFrom", "notification");
                    SharedPreferences sharedPreferences = WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                    // The company id comes from saved preferences, or "0" if none was stored.
                    String companyId = sharedPreferences.getString("companyID", "0");
                    intent.putExtra("companyid", companyId);
                    startActivity(intent);
                    finish();
                }

            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any exception while choosing a target still lets the press close the screen through
            // the default behaviour.
            e.printStackTrace();
            super.onBackPressed();
        }
    }

}
