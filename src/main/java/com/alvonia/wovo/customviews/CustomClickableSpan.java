package com.alvonia.wovo.customviews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

// A class where we are going to make the particular string clickable.
class CustomClickableSpan extends ClickableSpan {

    /**
     * Holds the string given at construction; neither method below reads it.
     */
    String clicked;

    public CustomClickableSpan(String clicked_string)
    {
        clicked = clicked_string;
    }

    // This method is called
    // when we click the part of string
    // which we wanted to make it clickable.
    public void onClick(View tv) {
    }

    // This method is called to
    // update the TextPaint state of
    // the part of spanned text which we
    // want to make it clickable.
    public void updateDrawState(TextPaint ds) {
    }
}
