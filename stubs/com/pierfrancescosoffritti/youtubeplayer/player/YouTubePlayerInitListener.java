/*
 * Stand-in for the old android-youtube-player library by Pierfrancesco Soffritti
 * (package com.pierfrancescosoffritti.youtubeplayer.player), which is not served on Maven Central.
 * Nothing plays here: the view is an empty FrameLayout and the player only records what it is told.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import androidx.annotation.NonNull;

/**
 * Receives the player once YouTubePlayerView.initialize has set it up.
 */
public interface YouTubePlayerInitListener {
    void onInitSuccess(@NonNull YouTubePlayer youTubePlayer);
}
