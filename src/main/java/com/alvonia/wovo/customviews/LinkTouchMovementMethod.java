/*
 * Keeps one pressed span in a single field across a touch gesture. DOWN hit-tests the touch point
 * and stores the span. MOVE, UP and CANCEL compare a fresh hit test against the stored span, and
 * releasePressedSpan undoes the pressed look and the selection. Any event that arrives with no
 * span stored goes to LinkMovementMethod unchanged.
 */
package com.alvonia.wovo.customviews;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that marks the {@link TouchableSpan} under the finger as pressed while it is
 * touched. Lifting the finger on the same span clicks it; moving off the span or cancelling
 * releases it without a click.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * This is null between gestures and once the finger leaves the span, so the rest of that
     * gesture falls through to super.
     */
    private TouchableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clears a span still pressed from an earlier gesture that never ended with UP or
            // CANCEL here.
            releasePressedSpan(textView, spannable);
            mPressedSpan = getTouchedSpan(textView, spannable, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                // Selecting the span's range highlights it; releasePressedSpan removes the
                // selection again.
                Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
                        spannable.getSpanEnd(mPressedSpan));
                textView.invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mPressedSpan != null) {
                // After the release the field is null, so sliding back onto the span in the same
                // gesture does not press it again.
                if (getTouchedSpan(textView, spannable, event) != mPressedSpan) {
                    releasePressedSpan(textView, spannable);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mPressedSpan != null) {
                // Kept in a local because releasePressedSpan clears the field before the hit test
                // decides on the click.
                TouchableSpan span = mPressedSpan;
                releasePressedSpan(textView, spannable);
                if (getTouchedSpan(textView, spannable, event) == span) {
                    span.onClick(textView);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (mPressedSpan != null) {
                releasePressedSpan(textView, spannable);
                return true;
            }
        }
        return super.onTouchEvent(textView, spannable, event);
    }

    private void releasePressedSpan(TextView textView, Spannable spannable) {
        if (mPressedSpan != null) {
            mPressedSpan.setPressed(false);
            mPressedSpan = null;
            Selection.removeSelection(spannable);
            textView.invalidate();
        }
    }

    /**
     * Returns the TouchableSpan at the touch point, or null when the point is outside the text of
     * its line or over no such span.
     */
    private TouchableSpan getTouchedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        // Converts view coordinates to layout coordinates by subtracting padding and adding
        // scroll, e.g. touch x 50, padding 10, scrollX 0 gives 40.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        // Without this check, getOffsetForHorizontal snaps a point past the line end to the last
        // character, so a tap in the empty space after a link would hit it.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = spannable.getSpans(offset, offset, TouchableSpan.class);
        // With overlapping spans, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
