/*
 * Stand-in for the old android-youtube-player library by Pierfrancesco Soffritti
 * (package com.pierfrancescosoffritti.youtubeplayer.player), which is not served on Maven Central.
 * Nothing plays here: the view is an empty FrameLayout and the player only records what it is told.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Player handed out by YouTubePlayerView.initialize. It keeps its listeners and records the video,
 * position and play state it is given; no video is loaded or played.
 */
public class YouTubePlayer {

    private final List<YouTubePlayerListener> mListeners = new ArrayList<>();
    private String mVideoId;
    private float mCurrentSecond;
    private boolean mPlaying;

    YouTubePlayer() {
    }

    public boolean addListener(YouTubePlayerListener listener) {
        if (listener == null || mListeners.contains(listener)) {
            return false;
        }
        return mListeners.add(listener);
    }

    public boolean removeListener(YouTubePlayerListener listener) {
        return mListeners.remove(listener);
    }

    /**
     * Only records here; the library loads the video into its web player and starts it.
     */
    public void loadVideo(String videoId, float startSeconds) {
        mVideoId = videoId;
        mCurrentSecond = startSeconds;
        mPlaying = true;
    }

    public void play() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void seekTo(float time) {
        mCurrentSecond = time;
    }

    /**
     * Tells every listener registered at this moment that the player is ready.
     */
    void notifyReady() {
        for (YouTubePlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onReady();
        }
    }
}
