/*
 * Pairs a calendar day number with a TextView built and styled for it, and with flags for whether
 * the day belongs to the shown month, is today and has events. The five-argument constructor does
 * all the view work: it sets size, font and color, and later rules override earlier ones. The
 * one-argument constructor creates no view, so getDayBtn returns null until setDayBtn is called.
 */
package com.alvonia.wovo.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * This is POJO class for calendar day
 *
 */
public class Day {
    private Context context;
    private int dayNumber;
    private boolean hasEvents;
    /**
     * Null when the one-argument constructor is used.
     */
    private TextView dayBtn;
    private boolean isFromCurrentMonth;
    private boolean isCurrentDay;

    public Day(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    /**
     * Builds the day view and styles it for its position in the calendar
     *
     * @param dayNumber
     * @param activity
     * @param dayOfWeek
     * @param isCurrentDay
     * @param isFromOtherMonth
     */

    public Day(int dayNumber, Context activity, int dayOfWeek, boolean isCurrentDay, boolean isFromOtherMonth) {
        super();
        this.dayNumber = dayNumber;
        context = activity;
        // Stored as the inverse of the caller's flag; a current day can still set it back to true
        // below.
        this.isFromCurrentMonth = !isFromOtherMonth;
        dayBtn = new TextView(context);
        dayBtn.setText(String.valueOf(this.dayNumber));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        dayBtn.setGravity(Gravity.CENTER);
        dayBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        // Loads the typeface from the app's assets on every construction; the asset path must
        // exist, or createFromAsset fails.
        dayBtn.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        // Colors are applied in rising priority: dayOfWeek 0 or 6 gives gray, an other-month day
        // then turns gray, and the current day finally forces black bold. Example: dayOfWeek 6
        // with isFromOtherMonth true and isCurrentDay true ends black and bold.
        switch (dayOfWeek) {
            case 0:
                dayBtn.setTextColor(Color.GRAY);
                break;
            case 6:
                dayBtn.setTextColor(Color.GRAY);
                break;
            default:
                dayBtn.setTextColor(Color.BLACK);
        }
        if (isFromOtherMonth)
            dayBtn.setTextColor(Color.GRAY);
        if (isCurrentDay) {
            dayBtn.setTextColor(Color.BLACK);
            dayBtn.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf"), Typeface.BOLD);
            // Being the current day marks the day as from the current month, even when
            // isFromOtherMonth was passed as true.
            this.isFromCurrentMonth = true;
            this.isCurrentDay = true;
        }
    }

    @Override
    public String toString() {
        return "Day{" +
                "dayNumber=" + dayNumber +
                ", hasEvents=" + hasEvents +
                ", dayBtn=" + dayBtn +
                ", context=" + context +
                ", isFromCurrentMonth=" + isFromCurrentMonth +
                '}';
    }

    public boolean isFromCurrentMonth() {
        return isFromCurrentMonth;
    }

    public boolean isCurrentDay() {
        return isCurrentDay;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public boolean getHasEvents() {
        return hasEvents;
    }

    public void setHasEvents(boolean hasEvents) {
        this.hasEvents = hasEvents;
    }

    public TextView getDayBtn() {
        return dayBtn;
    }

    public void setDayBtn(TextView dayBtn) {
        this.dayBtn = dayBtn;
    }

    public String getDateTime() {
        // Formats the device's current date in the default locale as dd-MMM-yyyy; dayNumber plays
        // no part in the result.
        String datetime = new java.text.SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new java.util.Date());
        return datetime;
    }


}
