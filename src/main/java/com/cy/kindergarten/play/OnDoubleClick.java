/*
 * Tells single clicks from double clicks on a view. The first click is held for 350 ms on the main
 * looper. A second click within that time cancels the pending single and reports a double;
 * otherwise the delayed task reports a single.
 */
package com.cy.kindergarten.play;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 单击/双击区分：第一次点击后等待一段时间，期间再次点击即为双击，否则为单击
 */
public class OnDoubleClick {

    /** 两次点击间隔小于该值时算双击（毫秒） */
    private static final int DOUBLE_CLICK_TIME = 350;

    public interface OnDoubleClickListener {
        void OnSingleClick(View view);

        void OnDoubleClick(View view);
    }

    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        // A null listener returns early, leaving whatever click listener the view already had.
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            // Non-null only while a single click is waiting. Example: clicks at 0, 200 and 400 ms
            // report a double at 200, and the third click then waits and reports a single at 750.
            private View pending; // 等待判断的第一次点击

            private final Runnable singleClick = new Runnable() {
                @Override
                public void run() {
                    View v = pending;
                    pending = null;
                    listener.OnSingleClick(v);
                }
            };

            @Override
            public void onClick(View v) {
                if (pending == null) {
                    pending = v;
                    handler.postDelayed(singleClick, DOUBLE_CLICK_TIME);
                } else {
                    handler.removeCallbacks(singleClick);
                    pending = null;
                    listener.OnDoubleClick(v);
                }
            }
        });
    }
}
