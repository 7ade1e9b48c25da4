/*
 * Stand-in for com.baidu.mobstat.StatService from the Baidu Mobile Statistics (Mobstat) SDK,
 * which is not served on Maven Central. Only the static methods the app calls; they send nothing
 * and do nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    /**
     * Does nothing here; the Mobstat SDK starts collecting statistics.
     */
    public static void start(Context context) {
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannelWithCode) {
    }
}
