/*
 * Lists calendar events, each row showing title, location, category, schedule and three RSVP
 * buttons whose pressed state mirrors the event's status. Taps on the row and on the buttons go to
 * a CalFragment.CalendarEventClickListener set through setEventRowClickListener, which must be set
 * before any tap. Pressing a button on an event that is not past changes the shown state and the
 * stored status at once, then notifies the listener. For past events only the listener is
 * notified.
 */
package com.alvonia.wovo.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.CalFragment;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.model.EventStatus;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

public class CalEventAdapter extends RecyclerView.Adapter<CalEventAdapter.CalEventViewHolder> {

    /**
     * Must not be null, because getItemCount reads its size without a check.
     */
    private ArrayList<Event> data;
    private CalFragment.CalendarEventClickListener eventRowClickListener;

    public CalEventAdapter(ArrayList<Event> data) {
        this.data = data;
    }

    public void setEventRowClickListener(CalFragment.CalendarEventClickListener eventRowClickListener) {
        this.eventRowClickListener = eventRowClickListener;
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void reloadEvents(ArrayList<Event> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CalEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_event_item, parent, false);
        return new CalEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalEventViewHolder holder, final int pos) {
        holder.setDataForRow(data.get(pos), pos);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CalEventViewHolder extends RecyclerView.ViewHolder {
        Button rsvpBtn, tentativeBtn;
        TextView eventName;
        TextView eventLocation;
        TextView eventSchedule;
        TextView eventType;
        Event currentEvent;
        ImageView locImg;
        Button declineBtn;
        TextView event_type;

        public CalEventViewHolder(View itemView) {
            super(itemView);
            eventName = itemView.findViewById(R.id.event_name);
            eventLocation = itemView.findViewById(R.id.event_loc_name);
            eventType = itemView.findViewById(R.id.event_type);
            eventSchedule = itemView.findViewById(R.id.event_duration_time);
            rsvpBtn = itemView.findViewById(R.id.rsvp_btn);
            tentativeBtn = itemView.findViewById(R.id.tentative_btn);
            locImg = itemView.findViewById(R.id.imageView4);
            declineBtn = itemView.findViewById(R.id.declineBtn);
            event_type = itemView.findViewById(R.id.event_type);
        }

        /**
         * Binds one event. pos is the adapter position at bind time, which the button handlers use
         * to update the matching list entry.
         */
        public void setDataForRow(final Event event, final int pos) {
            currentEvent = event;
            eventName.setText(event.getTitle());
            // The location and its icon are hidden when the location is empty. They are made
            // visible again otherwise, since a recycled row may have had them hidden.
            if (event.getLocation() != null && !event.getLocation().equals("")) {
                eventLocation.setText(event.getLocation());
                eventLocation.setVisibility(View.VISIBLE);
                locImg.setVisibility(View.VISIBLE);
            } else {
                eventLocation.setVisibility(View.GONE);
                locImg.setVisibility(View.GONE);
            }
            // Shows the category followed by " - ", so "Meeting" reads "Meeting - "; with a null
            // category the text is not set.
            if (event.getEventCategory() != null)
                eventType.setText(event.getEventCategory() + " - ");
            // The schedule reads start time, the localized joining word and end time, separated by
            // single spaces.
            String to = ResourceUtility.getString("Calendar_To", "Tolu");
            eventSchedule.setText(event.getDateTime() + " " + to + " " + event.getEndTime());
            rsvpBtn.setText(ResourceUtility.getString("accept", "Accept"));
            declineBtn.setText(ResourceUtility.getString("decline", "Decline"));
            tentativeBtn.setText(ResourceUtility.getString("tentative", "Tentative"));
            // Each known status code presses exactly one button, except NONE, which leaves all
            // three unpressed.
            if (event.getStatus() == EventStatus.ACCEPTED.value) {
                rsvpBtn.setPressed(true);
                tentativeBtn.setPressed(false);
                declineBtn.setPressed(false);
            } else if (event.getStatus() == EventStatus.DECLINED.value) {
                rsvpBtn.setPressed(false);
                tentativeBtn.setPressed(false);
                declineBtn.setPressed(true);
            } else if (event.getStatus() == EventStatus.TENTATIVE.value) {
                rsvpBtn.setPressed(false);
                tentativeBtn.setPressed(true);
                declineBtn.setPressed(false);
            } else if (event.getStatus() == EventStatus.NONE.value) {
                rsvpBtn.setPressed(false);
                tentativeBtn.setPressed(false);
                declineBtn.setPressed(false);
            }
            // The buttons are made non-clickable and get touch listeners instead. Each listener
            // returns true and so consumes every touch event, which keeps the framework's own
            // press handling from changing the pressed state set here.
            rsvpBtn.setClickable(false);
            declineBtn.setClickable(false);
            tentativeBtn.setClickable(false);
            // Reads the listener field at tap time, so it must be set by then.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventRowClickListener.onCalendarEventClicked(event);
                }
            });
            rsvpBtn.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Checked on each touch through Helper.isPastEvent, using the event's
                            // getDdMMYYYY value.
                            boolean isPast = Helper.isPastEvent(event.getDdMMYYYY());
                            // Only the down event acts; moves and the up event are still consumed
                            // by returning true but do nothing.
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                if (!isPast) {
                                    rsvpBtn.setPressed(true);
                                    tentativeBtn.setPressed(false);
                                    declineBtn.setPressed(false);
                                    // Both the row's event and the list entry at pos get the new
                                    // status, so a later rebind shows the same pressed button.
                                    currentEvent.setStatus(EventStatus.ACCEPTED.value);
                                    data.get(pos).setStatus(EventStatus.ACCEPTED.value);
                                }
                                // Called for past events too, with the status unchanged; unlike
                                // the other two buttons, no previous status is passed.
                                eventRowClickListener.onRSVPClicked(event);
                            }
                            return true;
                        }
                    }
            );

            tentativeBtn.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            boolean isPast = Helper.isPastEvent(event.getDdMMYYYY());
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                // Captured before the change, so the listener receives the earlier
                                // status, for example ACCEPTED when switching to tentative.
                                int previousStatus = event.getStatus();
                                if (!isPast) {
                                    rsvpBtn.setPressed(false);
                                    tentativeBtn.setPressed(true);
                                    declineBtn.setPressed(false);
                                    currentEvent.setStatus(EventStatus.TENTATIVE.value);
                                    data.get(pos).setStatus(EventStatus.TENTATIVE.value);
                                }
                                // Called for past events too; there the status is not changed, so
                                // previousStatus equals the current status.
                                eventRowClickListener.onTentativeClickListener(event, previousStatus);
                            }
                            return true;
                        }
                    }
            );

            declineBtn.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            boolean isPast = Helper.isPastEvent(event.getDdMMYYYY());
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                // Handled the same way as the tentative button, with DECLINED as
                                // the new status and the earlier status passed to the listener.
                                int previousStatus = event.getStatus();
                                if (!isPast) {
                                    rsvpBtn.setPressed(false);
                                    tentativeBtn.setPressed(false);
                                    declineBtn.setPressed(true);
                                    currentEvent.setStatus(EventStatus.DECLINED.value);
                                    data.get(pos).setStatus(EventStatus.DECLINED.value);
                                }
                                eventRowClickListener.onDeclinedClickListener(event, previousStatus);
                            }
                            return true;
                        }
                    }
            );
        }
    }
}
