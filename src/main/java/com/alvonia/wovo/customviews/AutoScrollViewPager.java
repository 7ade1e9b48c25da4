package com.alvonia.wovo.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page every {@link #setInterval(long) interval} milliseconds
 * once {@link #startAutoScroll()} has been called. With cycling on, the last page is followed by
 * the first one. While the pager is touched the scrolling can pause, and it resumes when the
 * finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 1500;
    private static final int MSG_SCROLL = 0;

    private long interval = DEFAULT_INTERVAL;
    private boolean isCycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean isAutoScroll = false;
    private boolean isStoppedByTouch = false;

    /**
     * The handler runs on the main looper, so ticks and page changes happen on the UI thread. Each
     * handled tick posts the next one, which keeps one chain going for as long as isAutoScroll
     * stays true.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A tick that arrives after isAutoScroll went false is dropped, and the chain is not
            // continued.
            if (msg.what == MSG_SCROLL && isAutoScroll) {
                scrollOnce();
                sendScrollMessage(interval);
            }
            return true;
        }
    });

    public AutoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts moving one page forward every interval. The adapter may be set afterwards; a tick
     * with no adapter, or with fewer than two pages, does nothing.
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        isStoppedByTouch = false;
        sendScrollMessage(interval);
    }

    /**
     * Sets the time between two page changes. When auto scroll is running, the next page change
     * is rescheduled with the new interval.
     */
    public void setInterval(long interval) {
        this.interval = interval;
        if (isAutoScroll && !isStoppedByTouch) {
            sendScrollMessage(interval);
        }
    }

    /**
     * With cycling on, the page after the last one is the first one. With cycling off, scrolling
     * stays on the last page.
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    /**
     * With this on, a touch pauses the auto scroll until the finger is lifted.
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Removing first keeps at most one scroll message pending. Repeated start or setInterval
        // calls reschedule the tick instead of doubling the rate.
        scrollHandler.removeMessages(MSG_SCROLL);
        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 1) {
            return;
        }
        // Example: with 5 pages on page 4, nextItem is 5, which is at least 5. With cycling the
        // pager goes to page 0; without it, it stays on 4.
        int nextItem = getCurrentItem() + 1;
        if (nextItem >= count) {
            if (isCycle) {
                setCurrentItem(0, true);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // The pause is taken only while auto scroll runs. isStoppedByTouch records that this
            // touch caused it, so lifting the finger resumes only a pause made by a touch.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStoppedByTouch = true;
                scrollHandler.removeMessages(MSG_SCROLL);
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
                isStoppedByTouch = false;
                if (isAutoScroll) {
                    sendScrollMessage(interval);
                }
            }
        }
        // Touch events always reach the pager, so manual swiping still works while auto scroll is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending tick, so it is posted again here. This is skipped while a
        // touch holds the scroll paused, because the lift resumes it.
        if (isAutoScroll && !isStoppedByTouch) {
            sendScrollMessage(interval);
        }
    }

    /**
     * A detached pager keeps no pending page change, so the handler holds no reference to it.
     */
    @Override
    protected void onDetachedFromWindow() {
        scrollHandler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }
}
