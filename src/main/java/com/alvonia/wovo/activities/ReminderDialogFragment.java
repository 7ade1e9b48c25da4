/*
 * Shows a small dialog pinned to the bottom-left of the screen, offering four reminder choices for
 * one event. Tapping a choice queues a POST that accepts the event with that reminder value, then
 * closes the dialog straight away. Because the request is only queued, the dialog is normally gone
 * before the reply arrives. A successful reply stores the choice on the event and moves the
 * pressed highlight to it. On dismissal, whichever listener was passed to the constructor is
 * notified, so the calling screen can react.
 */
package com.alvonia.wovo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.model.EventStatus;
import com.alvonia.wovo.model.ReminderOption;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Map;

public class ReminderDialogFragment extends DialogFragment {

    private static final String LOG_TAG = ReminderDialogFragment.class.getSimpleName();
    private Button oneDay;
    private Button oneHour;
    private Button thirtyMins;
    private Button noReminder;
    private Event currentEvent;
    /**
     * Each constructor sets at most one of these two listeners; onDismiss calls every one that is
     * non-null.
     */
    private CalFragment.RemainderDismissListener dismissListener;
    private EventDetailFragment.RemainderDismissListener eventFragDismissListener;

    private TextView eventReminderTv;

    public ReminderDialogFragment(Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    /**
     * This constructor leaves currentEvent null, so onCreateView dismisses the dialog at once.
     * That includes the case where the framework recreates the fragment through it.
     */
    public ReminderDialogFragment() {
    }

    public ReminderDialogFragment(Event currentEvent, CalFragment.RemainderDismissListener dismissListener) {
        this.currentEvent = currentEvent;
        this.dismissListener = dismissListener;
    }

    public ReminderDialogFragment(Event currentEvent, EventDetailFragment.RemainderDismissListener dismissListener) {
        this.currentEvent = currentEvent;
        this.eventFragDismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every handler below and initButtonStates dereference currentEvent, so with no event the
        // dialog closes before any view is built.
        if (currentEvent == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.reminder_alert, container, false);
        oneDay = view.findViewById(R.id.option1);
        oneHour = view.findViewById(R.id.option2);
        thirtyMins = view.findViewById(R.id.option3);
        noReminder = view.findViewById(R.id.option4);
        eventReminderTv = view.findViewById(R.id.setEventReminderTv);

        // These three calls need the button and text fields assigned just above, so they must stay
        // after the findViewById lines.
        setDialogPosition();
        setButtonTexts();
        initButtonStates();

        // The four handlers differ only in the reminder value, and each always sends the accepted
        // status.
        oneDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRSVP(currentEvent.getId(), EventStatus.ACCEPTED.value, ReminderOption.ONE_DAY.value);
                close();
            }
        });

        oneHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRSVP(currentEvent.getId(), EventStatus.ACCEPTED.value, ReminderOption.ONE_HR.value);
                close();
            }
        });

        thirtyMins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRSVP(currentEvent.getId(), EventStatus.ACCEPTED.value, ReminderOption.THIRTY_MINS.value);
                close();
            }
        });

        noReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRSVP(currentEvent.getId(), EventStatus.ACCEPTED.value, ReminderOption.NO_REM.value);
                close();
            }
        });

        return view;
    }

    public void setButtonTexts(){
        oneDay.setText(ResourceUtility.getString("one_day", "1 Day before Event"));
        oneHour.setText(ResourceUtility.getString("one_hour", "1 Hour before event"));
        thirtyMins.setText(ResourceUtility.getString("thirty_mins", "30 Minutes before event"));
        noReminder.setText(ResourceUtility.getString("no_reminder", "No Reminder"));
        eventReminderTv.setText(ResourceUtility.getString("set_reminder", "Set Event Reminder"));
    }

    /**
     * Fire-and-forget: the method returns as soon as the request is queued. Only the success
     * callback touches the UI and the event, and an error is just logged.
     */
    public void setRSVP(int eventId, int rsvp, final int rsvpReminder) {
        RequestQueue queue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // Path segments are event id, status value and reminder value, e.g. event 42 becomes
        // .../RSVP/42/<accepted value>/<reminder value>. The POST therefore carries no body
        // fields.
        String url = Config.WOVO_API+"api/CompanyEvents/RSVP/"+ eventId + "/" + rsvp + "/" + rsvpReminder;
        Logger.log(LOG_TAG, url+" : start : url");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url+" : end : url");
                        response.toString();

                        // Only a successful reply updates currentEvent's reminder; after an error
                        // the event keeps its earlier value.
                        setSelectedButton(rsvpReminder);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url+" : error : url");
                Log.d("MY_APP", "setRSVP Error response:" + error.networkResponse);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Supplies the shared request headers from NetworkUtils for this POST.
                return NetworkUtils.getHeaders();
            }

        };

        queue.add(stringRequest);
    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With bottom gravity, y is measured up from the bottom edge, so the dialog floats 5 dp
        // above it.
        layoutParams.y = dpToPx(5);

        window.setAttributes(layoutParams);
    }

    /**
     * Converts density-independent pixels with the activity's display metrics and truncates. For
     * example, 5 dp at density 2.0 gives 10 px and at 1.5 gives 7 px (7.5 cut down).
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getActivity().getResources().getDisplayMetrics());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener != null){
            dismissListener.onReminderDismissed();
        }

        if(eventFragDismissListener != null){
            eventFragDismissListener.onReminderDismissed();
        }
    }

    public void close(){
        this.dismiss();
    }


    public void initButtonStates(){
        setSelectedButton(currentEvent.getReminder());
    }

    /**
     * Records the value on the event and marks only the matching button as pressed. A value that
     * matches none of the four options is still stored, but the pressed states stay as they were.
     */
    public void setSelectedButton(int rsvpReminder) {
        currentEvent.setReminder(rsvpReminder);
        if(rsvpReminder == ReminderOption.ONE_DAY.value){
            oneDay.setPressed(true);
            oneHour.setPressed(false);
            thirtyMins.setPressed(false);
            noReminder.setPressed(false);
        }
        else if(rsvpReminder == ReminderOption.ONE_HR.value){
            oneHour.setPressed(true);
            oneDay.setPressed(false);
            thirtyMins.setPressed(false);
            noReminder.setPressed(false);
        }
        else if(rsvpReminder == ReminderOption.THIRTY_MINS.value){
            thirtyMins.setPressed(true);
            oneDay.setPressed(false);
            oneHour.setPressed(false);
            noReminder.setPressed(false);
        }
        else if(rsvpReminder == ReminderOption.NO_REM.value){
            thirtyMins.setPressed(false);
            oneDay.setPressed(false);
            oneHour.setPressed(false);
            noReminder.setPressed(true);
        }

    }
}
