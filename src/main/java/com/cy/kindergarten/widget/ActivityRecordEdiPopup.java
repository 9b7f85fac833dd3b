/*
 * Shows a focusable popup with two text entries, edit and delete, whose titles and left icons come
 * from the first two ActionItems added through addAction. showMine fills the entries from those
 * items and places the popup to the left of the anchor, vertically centred on it. A tap dismisses
 * the popup and reports index 0 or 1 with its item to the listener. At least two items must be
 * added before showMine, and a listener set before any tap.
 */
package com.cy.kindergarten.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.ActionItem;

import java.util.ArrayList;

/**
 * 活动记录的编辑/删除弹出框，"编辑"为第0项，"删除"为第1项
 */
public class ActivityRecordEdiPopup extends PopupWindow
{
	private OnItemOnClickListener mItemOnClickListener;

	/** 动作条目 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private Context mContext;

	private final int[] mLocation = new int[2];

	private TextView edit, delete;

	/**
	 * 构造弹出框
	 * 
	 * @param context
	 *            上下文
	 * @param width
	 *            width for popupwindow
	 * @param height
	 *            height for popupwindow
	 */
	public ActivityRecordEdiPopup(Context context, int width, int height)
	{
		// 设置可以获得焦点
		this.setFocusable(true);
		// 设置弹窗内可点击
		this.setTouchable(true);
		// 设置弹窗外可点击
		this.setOutsideTouchable(true);

		this.mContext = context;

		// 设置弹窗的宽度和高度
		this.setWidth(width);
		this.setHeight(height);

		// A non-null background lets touches outside the popup dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());

		// 设置弹窗的布局界面
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent, since the popup sets its own width and height.
		View view = inflater.inflate(R.layout.activity_record_edi_popu, null);
		this.setContentView(view);

		edit = (TextView) view.findViewById(R.id.popu_activity_record_edit);
		delete = (TextView) view.findViewById(R.id.popu_activity_record_delete);

		// Both entries share one listener that tells them apart by view id.
		edit.setOnClickListener(onclick);
		delete.setOnClickListener(onclick);
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dismissed first, so the popup is closed before the listener runs.
			dismiss();
			switch(v.getId()){

			case R.id.popu_activity_record_edit:
				// Item 0 pairs with edit and item 1 with delete, in the order they were added.
				mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
				break;
			case R.id.popu_activity_record_delete:
				mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
				break;
			}
		}
	};

	/**
	 * 显示弹出列表（编辑、删除）
	 * */
	public void showMine(View anchor)
	{
		anchor.getLocationOnScreen(mLocation);

		Drawable editDrawable = mActionItems.get(0).mDrawable;
		// setCompoundDrawables draws with the bounds as given, so they are set to each drawable's
		// minimum size first; with empty bounds the icon would not appear.
		editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());

		Drawable deleteDrawable = mActionItems.get(1).mDrawable;
		deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());

		edit.setCompoundDrawables(editDrawable, null, null, null);
		delete.setCompoundDrawables(deleteDrawable, null, null, null);

		edit.setText(mActionItems.get(0).mTitle);
		delete.setText(mActionItems.get(1).mTitle);

		// x puts the popup's right edge 10 px left of the anchor; y centres it on the anchor.
		// Anchor at (600, 400), height 40, popup 200 x 100 gives x = 600 - 200 - 10 = 390 and y =
		// 400 - (100 - 40) / 2 = 370.
		showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0] - this.getWidth() - 10, mLocation[1] - ((this.getHeight() - anchor.getHeight()) / 2));
	}

	public interface OnItemOnClickListener
	{
		public void onItemClick(ActionItem item, int position);
	}

	/**
	 * 设置按钮监听
	 * */
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener)
	{
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 增加一个普通的条目
	 * */
	public void addAction(ActionItem action)
	{
		// Null items are skipped, so the first two non-null additions become the edit and delete
		// entries.
		if (action != null)
		{
			mActionItems.add(action);
		}
	}
}
