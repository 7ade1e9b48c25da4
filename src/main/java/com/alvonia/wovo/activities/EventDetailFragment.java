package com.alvonia.wovo.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.model.EventStatus;
import com.alvonia.wovo.model.ReminderOption;
import com.alvonia.wovo.network.WFCVolleyRequest;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.Logger;
import com.alvonia.wovo.util.NetworkUtils;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.Map;

/**
 * One calendar event: picture, title, date and time span, location, message and RSVP status.
 * The event comes in the arguments as "SELECTED_EVENT" (a Serializable Event) with the flag
 * "isPastEvent"; a past event shows its status but offers no RSVP.
 * The event object is changed in place when the user answers, so the day list it came from
 * shows the new status on return.
 */
public class EventDetailFragment extends Fragment {

    private static final String LOG_TAG = EventDetailFragment.class.getSimpleName();

    private Event currentEvent;
    private boolean isPastEvent;
    private ImageView statusImage;
    private TextView statusText;

    public EventDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);

        if (getArguments() != null) {
            // Without arguments, or without "SELECTED_EVENT" in them, currentEvent stays null and
            // only the empty layout comes back.
            currentEvent = (Event) getArguments().getSerializable("SELECTED_EVENT");
            isPastEvent = getArguments().getBoolean("isPastEvent", false);
        }
        // Without an event there is nothing to show; the empty layout is returned as it is.
        if (currentEvent == null) {
            return view;
        }

        initViews(view);

        // Only a stored language tag containing "my" switches the fonts. The check reads the same
        // "keepLogged" preference as HomeActivity.
        if (WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) view);
        }
        return view;
    }

    private void initViews(View view) {
        ImageView eventImage = view.findViewById(R.id.eventDetailImage);
        TextView titleText = view.findViewById(R.id.eventDetailTitleTv);
        TextView timeText = view.findViewById(R.id.eventDetailTimeTv);
        LinearLayout locationLayout = view.findViewById(R.id.eventDetailLocationLayout);
        TextView locationText = view.findViewById(R.id.eventDetailLocationTv);
        TextView messageText = view.findViewById(R.id.eventDetailMessageTv);
        LinearLayout rsvpLayout = view.findViewById(R.id.eventDetailRsvpLayout);
        Button acceptButton = view.findViewById(R.id.eventDetailAcceptBtn);
        Button tentativeButton = view.findViewById(R.id.eventDetailTentativeBtn);
        Button declineButton = view.findViewById(R.id.eventDetailDeclineBtn);
        statusImage = view.findViewById(R.id.eventDetailStatusIv);
        statusText = view.findViewById(R.id.eventDetailStatusTv);

        titleText.setText(currentEvent.getTitle());

        // The word between start and end time is localised, with "Tolu" as the fallback.
        String to = ResourceUtility.getString("Calendar_To", "Tolu");
        String timeSpan = currentEvent.getDateTime() + " " + to + " " + currentEvent.getEndTime();
        String date = getEventDate();
        // A readable date gets its own line above the time span. An unreadable one leaves just the
        // span, so the field is never blank.
        timeText.setText(date.isEmpty() ? timeSpan : date + "\n" + timeSpan);

        // A null or empty location hides the whole location row, including its label or icon.
        if (currentEvent.getLocation() != null && !currentEvent.getLocation().isEmpty()) {
            locationText.setText(currentEvent.getLocation());
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // The content is HTML; links in it stay tappable.
        String message = currentEvent.getMessaage() == null ? "" : currentEvent.getMessaage();
        // FROM_HTML_MODE_LEGACY exists from API 24. Older releases only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            messageText.setText(Html.fromHtml(message));
        }
        // Without a movement method, links from Html.fromHtml are drawn but do not react to taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        showEventImage(eventImage);
        // The status is shown for past events too, before the RSVP row is hidden below.
        showStatus();

        if (isPastEvent) {
            rsvpLayout.setVisibility(View.GONE);
            return;
        }

        acceptButton.setText(ResourceUtility.getString("accept", "Accept"));
        tentativeButton.setText(ResourceUtility.getString("tentative", "Tentative"));
        declineButton.setText(ResourceUtility.getString("decline", "Decline"));

        // Accept goes through the reminder dialog, which sends the RSVP together with the chosen
        // reminder. As in the day list, the status is set before the dialog opens.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sets the status in place on the shared event before the dialog opens. The
                // dismiss callback redraws whatever status the dialog leaves.
                currentEvent.setStatus(EventStatus.ACCEPTED.value);
                showStatus();
                showReminderDialog();
            }
        });

        tentativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRSVP(EventStatus.TENTATIVE.value);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRSVP(EventStatus.DECLINED.value);
            }
        });
    }

    /**
     * The event's day in full, from its "d-m-yyyy" string (month 0-based); empty when that string
     * cannot be read.
     */
    private String getEventDate() {
        try {
            // A string such as "15-0-yyyy" gives day 15 and month 0. Any exception here gives an
            // empty date instead of a crash: a null string, fewer than three parts, or a
            // non-number.
            String[] parts = currentEvent.getDdMMYYYY().trim().split("-");
            return Helper.getSelectedDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The thumbnail URL is loaded with Glide. Without one, the Base64 event image is decoded as in
     * the day list; with neither, the picture is hidden.
     */
    private void showEventImage(ImageView eventImage) {
        String thumbnailUrl = currentEvent.getThumbnailUrl();
        // Along with null and empty, a literal "null" also counts as no URL. That is the text
        // org.json's getString returns for a JSON null.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty() && !thumbnailUrl.equalsIgnoreCase("null")) {
            Glide.with(this)
                    .load(thumbnailUrl)
                    .error(R.drawable.empty_image)
                    .into(eventImage);
            // A URL always wins. The Base64 image is only tried without one.
            return;
        }
        Bitmap bitmap = null;
        if (currentEvent.getImage() != null && !currentEvent.getImage().isEmpty()) {
            try {
                // Flag 0 is Base64.DEFAULT. Malformed Base64 throws and is caught. Bytes that are
                // no image make decodeByteArray return null, and both cases hide the picture.
                byte[] image = Base64.decode(currentEvent.getImage(), 0);
                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            eventImage.setImageBitmap(bitmap);
        } else {
            eventImage.setVisibility(View.GONE);
        }
    }

    /**
     * The status dot and its text, with the same dots as the day list.
     */
    private void showStatus() {
        // A network reply or dialog dismissal may arrive after onDestroyView has cleared these
        // fields. Then only the event object changes.
        if (statusImage == null || statusText == null) {
            return;
        }
        int status = currentEvent.getStatus();
        String statusName;
        if (status == EventStatus.ACCEPTED.value) {
            statusImage.setImageResource(R.drawable.accepted_circle);
            statusName = ResourceUtility.getString("accepted", "Accepted");
        } else if (status == EventStatus.DECLINED.value) {
            statusImage.setImageResource(R.drawable.declined_circle);
            statusName = ResourceUtility.getString("declined", "Declined");
        } else if (status == EventStatus.TENTATIVE.value) {
            statusImage.setImageResource(R.drawable.tentative_circle);
            statusName = ResourceUtility.getString("tentative", "Tentative");
        } else {
            statusImage.setImageResource(R.drawable.none_circle);
            statusName = ResourceUtility.getString("noResponseTxt", "No response");
        }
        statusText.setText(ResourceUtility.getString("rsvp", "RSVP") + ": " + statusName);
    }

    /**
     * Only one reminder dialog is shown at a time; an earlier one under the same tag is removed.
     */
    private void showReminderDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The tag "dialog" is shared with any other dialog shown under that name on the activity's
        // fragment manager.
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            fragmentManager.beginTransaction().remove(prev).commit();
        }
        // On dismissal the status is redrawn, since the dialog may have changed or kept the status
        // set on Accept.
        ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment(currentEvent, new RemainderDismissListener() {
            @Override
            public void onReminderDismissed() {
                showStatus();
            }
        });
        reminderDialogFragment.show(fragmentManager, "dialog");
    }

    /**
     * Tentative and Decline carry no reminder. The new status shows at once and is put back if
     * the server refuses it.
     */
    private void changeRSVP(int rsvp) {
        // Kept so a refused request can put the old status back.
        final int previousStatus = currentEvent.getStatus();
        currentEvent.setStatus(rsvp);
        showStatus();

        RequestQueue requestQueue = WFCVolleyRequest.getInstance(WovoApplication.getInstance().getContext()).getRequestQueue();
        // Everything travels in the path: event id, new status and the no-reminder value. The
        // request sends no body fields.
        final String url = Config.WOVO_API + Config.CALENDAR_RSVP + "/"
                + currentEvent.getId() + "/" + rsvp + "/" + ReminderOption.NO_REM.value;
        Logger.log(LOG_TAG, url + " : start : url");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log(LOG_TAG, url + " : end : url");
                        // The reminder is cleared only after the server has accepted the change.
                        currentEvent.setReminder(ReminderOption.NO_REM.value);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(LOG_TAG, url + " : error : url");
                // Rolls back the optimistic status. If the view is already gone, showStatus does
                // nothing.
                currentEvent.setStatus(previousStatus);
                showStatus();
                // Without an attached activity no toast is possible. An authorization error
                // handled by NetworkUtils also gets no extra message.
                if (getActivity() == null || NetworkUtils.isHandledAuthorizationError(error, getActivity())) {
                    return;
                }
                Toast.makeText(getActivity(), ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), Toast.LENGTH_SHORT).show();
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
        request.setRetryPolicy(NetworkUtils.getHttpRetryPolicy());
        requestQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply arriving after the view is gone only updates the event.
        statusImage = null;
        statusText = null;
    }

    /**
     * The name is used as it stands; ReminderDialogFragment takes an instance of it.
     */
    public interface RemainderDismissListener {
        // Remainder Dismissed callback
        void onReminderDismissed();
    }
}
