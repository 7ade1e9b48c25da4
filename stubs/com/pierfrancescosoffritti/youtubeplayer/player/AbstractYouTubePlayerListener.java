/*
 * Stand-in for the old android-youtube-player library by Pierfrancesco Soffritti
 * (package com.pierfrancescosoffritti.youtubeplayer.player), which is not served on Maven Central.
 * Nothing plays here: the view is an empty FrameLayout and the player only records what it is told.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * YouTubePlayerListener with empty callbacks, to override only the ones needed.
 */
public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {

    /**
     * The library's class also has empty bodies for its other player events.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onCurrentSecond(float second) {
    }
}
