/*
 * Stand-in for the old android-youtube-player library by Pierfrancesco Soffritti
 * (package com.pierfrancescosoffritti.youtubeplayer.player), which is not served on Maven Central.
 * Nothing plays here: the view is an empty FrameLayout and the player only records what it is told.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Player events. The stand-in player only reports onReady, right after initialisation.
 */
public interface YouTubePlayerListener {
    /**
     * The library's interface declares further events, such as state changes and errors.
     */
    void onReady();

    void onCurrentSecond(float second);
}
