/*
 * Handles a push broadcast by passing the "message" extra, or "Test notification" when it is
 * absent, to NotificationReceiver.processData. The title is worked out from the "title" extra or
 * the app label.
 */
package com.alvonia.wovo.pushy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.NotificationReceiver;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get notification title
        String notificationTitle = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        String notificationText;
        if(intent.getStringExtra("message") != null) {
            notificationText = intent.getStringExtra("message");
        } else {
            notificationText = "Test notification";
        }

        // Built from the application-wide context held by WovoApplication, not from the context
        // handed to onReceive.
        NotificationReceiver notificationReceiver = new NotificationReceiver(WovoApplication.getInstance().getContext());
        notificationReceiver.processData(notificationText);

    }
}
