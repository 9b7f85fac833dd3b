package com.cy.kindergarten.widget;

import android.widget.PopupWindow;

/**
 * 所属阶段选择弹框（活动观察记录编辑页面只声明了它，尚未弹出）
 */
public class BelongParsePopupWindow extends PopupWindow {
}
