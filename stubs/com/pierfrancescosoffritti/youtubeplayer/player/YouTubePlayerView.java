/*
 * Stand-in for the old android-youtube-player library by Pierfrancesco Soffritti
 * (package com.pierfrancescosoffritti.youtubeplayer.player), which is not served on Maven Central.
 * Nothing plays here: the view is an empty FrameLayout and the player only records what it is told.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Empty FrameLayout in place of the player view. initialize hands its YouTubePlayer to the init
 * listener and then reports onReady to the player's listeners, both on the main thread.
 * The view never enters full screen by itself; exitFullScreen tells the full-screen listeners
 * only when it was in full screen.
 */
public class YouTubePlayerView extends FrameLayout {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<YouTubePlayerFullScreenListener> mFullScreenListeners = new HashSet<>();
    private YouTubePlayer mPlayer;
    private boolean mIsFullScreen = false;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * handleNetworkEvents is accepted and not used.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        if (mPlayer == null) {
            mPlayer = new YouTubePlayer();
        }
        final YouTubePlayer player = mPlayer;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onInitSuccess(player);
                }
                player.notifyReady();
            }
        });
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener fullScreenListener) {
        return fullScreenListener != null && mFullScreenListeners.add(fullScreenListener);
    }

    public boolean removeFullScreenListener(YouTubePlayerFullScreenListener fullScreenListener) {
        return mFullScreenListeners.remove(fullScreenListener);
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /** Lets go of the player and the full-screen listeners; nothing plays here to stop. */
    public void release() {
        mFullScreenListeners.clear();
        mPlayer = null;
    }

    public void exitFullScreen() {
        if (!mIsFullScreen) {
            return;
        }
        mIsFullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new HashSet<>(mFullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }
}
