/*
 * Pairs a popup menu entry's title with a drawable, which is loaded from a resource id when the
 * item is constructed.
 */
package com.cy.kindergarten.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹窗菜单中的一项：图标和文字
 */
public class ActionItem {

	// 图标
	public Drawable mDrawable;
	// 文字
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
