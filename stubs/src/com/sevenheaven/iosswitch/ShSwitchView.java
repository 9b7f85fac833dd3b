/*
 * Stand-in for com.sevenheaven.iosswitch.ShSwitchView (an iOS-style switch view library, not served by any
 * registry). A plain switch: it draws a rounded track with a knob, toggles on click and notifies its listener.
 * No animation.
 */
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private static final int TINT_ON = 0xFF4CD864;
    private static final int TINT_OFF = 0xFFE3E3E3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOn;
    private OnSwitchStateChangeListener onSwitchStateChangeListener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn = !isOn;
                invalidate();
                if (onSwitchStateChangeListener != null) {
                    onSwitchStateChangeListener.onSwitchStateChange(isOn);
                }
            }
        });
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.onSwitchStateChangeListener = listener;
    }

    public boolean isOn() {
        return isOn;
    }

    /** 设置开关状态，不通知监听者 */
    public void setOn(boolean on) {
        if (isOn != on) {
            isOn = on;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (51 * density), widthMeasureSpec);
        int h = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = h / 2f;
        paint.setColor(isOn ? TINT_ON : TINT_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        float cx = isOn ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
