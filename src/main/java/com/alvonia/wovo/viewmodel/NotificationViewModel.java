package com.alvonia.wovo.viewmodel;

import androidx.fragment.app.FragmentActivity;

import com.alvonia.wovo.util.Config;

/**
 * Loads the user's notifications and publishes the raw response body on LiveData, or the text
 * "error" when the request fails.
 */
public class NotificationViewModel extends FeedViewModel
{
    private static final String LOG_TAG = NotificationViewModel.class.getSimpleName();

    /**
     * Each call starts a new request. Its body or "error" replaces the previous value on
     * getText().
     */
    public void getNotificationFeed(FragmentActivity fragmentActivity)
    {
        loadFeed(fragmentActivity, Config.GET_NOTIFICATIONS, LOG_TAG);
    }
}
