/*
 * Static pass-throughs to MobclickAgent.onEvent: one records an event by name, the other adds a
 * single string value to it.
 */
package com.welrovan.os14.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Hands the launcher's analytics events to umeng. */
public final class AnalyticsTracker {
    public static void logEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void logEvent(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }
}
