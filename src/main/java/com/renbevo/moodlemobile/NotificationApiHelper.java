/*
 * Static pass-throughs for framework calls: building a notification channel, registering a
 * broadcast receiver with flags on either of two activity types, and creating an empty ArraySet;
 * noOp does nothing.
 */
package com.renbevo.moodlemobile;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArraySet;

import com.alvonia.wovo.activities.MyCompanyActivity;
import com.alvonia.wovo.activities.NewsLetterInfoActivity;

/**
 * Static wrappers around framework API calls.
 */
public final class NotificationApiHelper {

    public static NotificationChannel createNotificationChannel(
        String channelId,
        CharSequence channelName,
        int importance
    ) {
        // NotificationChannel exists only on API level 26 and above.
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static Intent registerReceiver(
        MyCompanyActivity activity,
        BroadcastReceiver receiver,
        IntentFilter filter,
        int flags
    ) {
        // Calls the Context.registerReceiver overload that takes flags, added in API level 26, and
        // returns its result unchanged.
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(
        NewsLetterInfoActivity activity,
        BroadcastReceiver receiver,
        IntentFilter filter,
        int flags
    ) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static ArraySet createArraySet() {
        return new ArraySet<>();
    }

    public static void noOp() {}
}
