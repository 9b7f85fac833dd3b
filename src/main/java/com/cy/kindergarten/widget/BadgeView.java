/*
 * Shows a count as white text on a red rounded background, hidden whenever the count is zero or
 * below.
 */
package com.cy.kindergarten.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 未读消息数目角标，数目为0时隐藏
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        // 4 dp of horizontal padding in pixels; the corner radius below is three times this, 12
        // dp.
        int padding = (int) (getResources().getDisplayMetrics().density * 4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(padding * 3);
        bg.setColor(Color.RED);
        setBackground(bg);
        // Starts at 0, so a new badge stays hidden until a positive count is set.
        setBadgeCount(0);
    }

    /**
     * 设置角标数目
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden badge takes no layout space; negative counts
        // hide it too.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
