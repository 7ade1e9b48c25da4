/*
 * Shows a list of calendar events as rows in a RecyclerView and opens a detail screen when a row
 * is tapped. The adapter keeps the event list given to its constructor and inflates one event_row
 * layout per holder. For each bound position it hands the event to the holder's setData, which
 * fills the texts, a status circle and an image. The holder keeps the event it last bound. On a
 * tap it stores that event in HomeActivity.mSelectedEvent, packs it with a past-event flag into a
 * Bundle, and swaps an EventDetailFragment into calFragmentContainer through the static
 * CalendarActivity.mFragmentManager.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.CalendarActivity;
import com.alvonia.wovo.activities.EventDetailFragment;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.model.Event;
import com.alvonia.wovo.model.EventStatus;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

public class CalendarRecyclerAdapter extends RecyclerView.Adapter<CalendarRecyclerAdapter.CalendarRecyclerViewHolder> {


    /**
     * The list is kept by reference, not copied. getItemCount and onBindViewHolder read it
     * directly, so changes to it show only after the owner notifies the adapter.
     */
    private ArrayList<Event> mAllEvents;
    private LayoutInflater mLayoutInflator;
    public Context mContext;

    public CalendarRecyclerAdapter(ArrayList<Event> mAllEvents, Context context) {
        this.mAllEvents = mAllEvents;
        this.mLayoutInflator = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public CalendarRecyclerAdapter.CalendarRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflator.inflate(R.layout.event_row, parent, false);
        CalendarRecyclerViewHolder holder = new CalendarRecyclerViewHolder(view);

        // For a current language containing "my", the row's fonts are swapped. With no stored
        // language the default "en-US" is used and nothing is replaced. The fonts are applied to
        // the new row.
        if(WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("current_language", "en-US").contains("my")) {

            WovoApplication.fontChanger.replaceFonts((ViewGroup) view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CalendarRecyclerViewHolder holder, int position) {
        // The position is stored on the holder too, but the click handler uses only the stored
        // event.
        holder.setData(mAllEvents.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mAllEvents.size();
    }


    class CalendarRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView fromTimeTv, toTimeTv, eventCategoryTv, locationTv, eventTitleTv, toText;
        ImageView ratingStar;
        /**
         * Replaced on every bind and read by onClick, so a tap opens the event the row shows at
         * that moment.
         */
        Event currentEvent;
        int position;
        TextView event_type;
        ImageView rowImg;


        public CalendarRecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            fromTimeTv = (TextView) itemView.findViewById(R.id.fromTimeTv);
            toTimeTv = (TextView) itemView.findViewById(R.id.toTimeTv);
            eventCategoryTv = (TextView) itemView.findViewById(R.id.eventContent);
            locationTv = (TextView) itemView.findViewById(R.id.locationTv);
            eventTitleTv = (TextView) itemView.findViewById(R.id.eventTitleTv);

            rowImg = (ImageView) itemView.findViewById(R.id.rowImg);
            ratingStar = (ImageView) itemView.findViewById(R.id.ratingStar);
            toText = (TextView) itemView.findViewById(R.id.toText);

        }

        public void setData(Event currentEventRow, int position) {
            this.currentEvent = currentEventRow;
            this.position = position;
            this.fromTimeTv.setText(currentEventRow.getDateTime());
            this.toTimeTv.setText(currentEvent.getEndTime());
            // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
            // one-argument form. toString() drops the spans, so only the plain text of the message
            // is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.eventCategoryTv.setText(Html.fromHtml(currentEvent.getMessaage(), Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                this.eventCategoryTv.setText(Html.fromHtml(currentEvent.getMessaage()).toString());
            }
            toText.setText(ResourceUtility.getString("Calendar_To", "Tolu"));
            this.locationTv.setText(currentEvent.getLocation());
            this.eventTitleTv.setText(currentEvent.getTitle());


            // The status code is compared with the EventStatus values in turn. A code that matches
            // none leaves ratingStar unchanged, so a recycled row keeps the circle of the row it
            // showed before.
            int eventStatus = currentEventRow.getStatus();

            if (eventStatus == EventStatus.ACCEPTED.value) {
                this.ratingStar.setImageResource(R.drawable.accepted_circle);
            } else if (eventStatus == EventStatus.DECLINED.value) {
                this.ratingStar.setImageResource(R.drawable.declined_circle);
            } else if (eventStatus == EventStatus.TENTATIVE.value) {
                this.ratingStar.setImageResource(R.drawable.tentative_circle);
            } else if (eventStatus == EventStatus.NONE.value) {
                this.ratingStar.setImageResource(R.drawable.none_circle);
            }
            // The image is a Base64 string, and flag 0 is Base64.DEFAULT. decodeByteArray returns
            // null when the bytes are not a decodable image; the placeholder is shown then, as it
            // is for a null string. Base64.decode throws IllegalArgumentException on malformed
            // input, and nothing here catches it.
            if (currentEvent.getImage() != null) {

                byte [] image = Base64.decode(currentEvent.getImage(),0);
                Bitmap bitmap1 = BitmapFactory.decodeByteArray(image,0,image.length);

                if (bitmap1 !=null){
                    this.rowImg.setImageBitmap(bitmap1);
                } else {
                    this.rowImg.setImageResource(R.drawable.empty_image);
                }

            } else {
                this.rowImg.setImageResource(R.drawable.empty_image);
            }
        }

        @Override
        public void onClick(View v) {
            EventDetailFragment eventDetailActivity = new EventDetailFragment();
            Bundle bundle = new Bundle();
            // The past flag is worked out from the event's date string at tap time, not at bind
            // time.
            boolean isPastEvent = Helper.isPastEvent(this.currentEvent.getDdMMYYYY());
            HomeActivity.mSelectedEvent = this.currentEvent;
            bundle.putSerializable("SELECTED_EVENT", HomeActivity.mSelectedEvent);
            bundle.putBoolean("isPastEvent", isPastEvent);
            eventDetailActivity.setArguments(bundle);
            // replace plus addToBackStack means Back pops the detail fragment and brings back the
            // previous fragment in the same container.
            CalendarActivity.mFragmentManager.beginTransaction()
                    .replace(R.id.calFragmentContainer, eventDetailActivity, null)
                    .addToBackStack(null)
                    .commit();
        }
    }


}
