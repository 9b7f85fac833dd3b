/*
 * Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Statistics SDK, not served by any registry).
 * Only the members the app calls; analytics are not rebuilt, so every method does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
