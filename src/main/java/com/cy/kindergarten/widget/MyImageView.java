/*
 * An ImageView subclass that adds no behavior: all three constructors pass straight to ImageView,
 * so it draws and lays out exactly like ImageView.
 */
package com.cy.kindergarten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 素材分组的海报图标
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
