/*
 * Shows a popup anchored to a view, with three fixed rows (praise, private message, comment) whose
 * icons and titles come from ActionItems added with addAction. show fills all three rows from
 * items 0–2. showMine hides the private-message row and fills praise and comment from items 0–1.
 * Both place the popup left of the anchor, centred vertically on it. A tap dismisses, then reports
 * to the listener set via setItemOnClickListener. The listener must be set and enough items added
 * before showing.
 */
package com.cy.kindergarten.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.ActionItem;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow
{
	/**
	 * Set true by addAction and cleanAction.
	 */
	private boolean mIsDirty;

	/** 弹窗的对齐方式 */
	private int popupGravity = Gravity.NO_GRAVITY;

	private OnItemOnClickListener mItemOnClickListener;

	/** 动作条目 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private Context mContext;
	
	protected final int LIST_PADDING = 10;

	/** 屏幕宽度 */
	private int mScreenWidth;
	
	/** 屏幕高度 */
	private int mScreenHeight;

	/** 锚点控件在屏幕上的区域 */
	private Rect mRect = new Rect();

	/**
	 * Reused buffer that getLocationOnScreen fills with the anchor's screen x and y.
	 */
	private final int[] mLocation = new int[2];
	
	private TextView priase, privateMsg, comment;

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
	public TitlePopup(Context context, int width, int height)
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

		// A non-null background is set so that the outside-touch setting above can close the
		// popup.
		this.setBackgroundDrawable(new BitmapDrawable());

		// 设置弹窗的布局界面
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.comment_popu, null);
		this.setContentView(view);
		Log.e("", "3333==========" + view.getHeight() + "    " + view.getWidth());

		priase = (TextView) view.findViewById(R.id.popu_praise);
		comment = (TextView) view.findViewById(R.id.popu_comment);
		privateMsg = (TextView) view.findViewById(R.id.popu_private_msg);

		priase.setOnClickListener(onclick);
		comment.setOnClickListener(onclick);
		privateMsg.setOnClickListener(onclick);
	}
	
	/**
	 * Positions are fixed per row (praise 0, private message 1, comment 2), independent of list
	 * size. With showMine's two items [praise, comment], a comment tap calls onItemClick(items[1],
	 * 2). mItemOnClickListener must be non-null or any tap throws.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Dismissed before the callback, so the popup is already closed when the listener
			// runs.
			dismiss();
			switch(v.getId()){
			
			case R.id.popu_praise:
				mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
				break;
			case R.id.popu_private_msg:
				mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
				break;
			case R.id.popu_comment:
				// 只有两个条目时评论是第二个
				if(mActionItems.size() == 2)
					mItemOnClickListener.onItemClick(mActionItems.get(1), 2);
				else
					mItemOnClickListener.onItemClick(mActionItems.get(2), 2);
				break;
			}
		}
	};

	public TitlePopup(Context context)
	{
		// Both sizes are the WRAP_CONTENT constant, which getWidth and getHeight later return
		// as-is.
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 显示弹出列表
	 * */
	public void show(View anchor)
	{
		anchor.getLocationOnScreen(mLocation);

		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1]
				+ anchor.getHeight());

		// show needs at least three items, or get(2) throws IndexOutOfBoundsException.
		Drawable priaseDrawable = mActionItems.get(0).mDrawable;
		// setCompoundDrawables draws using the drawable's existing bounds, so bounds are set to
		// its minimum size first.
		priaseDrawable.setBounds(0, 0, priaseDrawable.getMinimumWidth(), priaseDrawable.getMinimumHeight());
		
		Drawable privateDrawable = mActionItems.get(1).mDrawable;
		privateDrawable.setBounds(0, 0, privateDrawable.getMinimumWidth(), privateDrawable.getMinimumHeight());
		
		Drawable commentDrawable = mActionItems.get(2).mDrawable;
		commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
		
		priase.setCompoundDrawables(priaseDrawable, null, null, null);
		privateMsg.setCompoundDrawables(privateDrawable, null, null, null);
		comment.setCompoundDrawables(commentDrawable, null, null, null);
		
		priase.setText(mActionItems.get(0).mTitle);
		privateMsg.setText(mActionItems.get(1).mTitle);
		comment.setText(mActionItems.get(2).mTitle);

		if (mIsDirty)
		{
		}
		
		Log.e("", "333  " + this.getHeight());
		Log.e("", "333  " + anchor.getHeight());
		Log.e("", "333  " + this.getWidth());
		Log.e("", "333  " + mLocation[1]);

		// x = anchor left − popup width − 10, and y centres the popup on the anchor. For example,
		// an anchor at (600,1000) with height 80 and a popup of 300×120 gives x=290 and y=980.
		// With WRAP_CONTENT sizes, getWidth and getHeight return the negative constant rather than
		// a measured size.
		showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0] - this.getWidth() - 10, mLocation[1] - ((this.getHeight() - anchor.getHeight()) / 2));
	}
	
	/**
	 * 显示弹出列表（不含私信条目）
	 * */
	public void showMine(View anchor)
	{
		anchor.getLocationOnScreen(mLocation);

		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1]
				+ anchor.getHeight());

		// showMine needs at least two items: item 0 is praise and item 1 is comment.
		Drawable priaseDrawable = mActionItems.get(0).mDrawable;
		priaseDrawable.setBounds(0, 0, priaseDrawable.getMinimumWidth(), priaseDrawable.getMinimumHeight());
		
		Drawable commentDrawable = mActionItems.get(1).mDrawable;
		commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
		
		// show never makes this row visible again, so after showMine it stays hidden on this
		// instance.
		privateMsg.setVisibility(View.GONE);
		
		priase.setCompoundDrawables(priaseDrawable, null, null, null);
		comment.setCompoundDrawables(commentDrawable, null, null, null);
		
		priase.setText(mActionItems.get(0).mTitle);
		comment.setText(mActionItems.get(1).mTitle);

		if (mIsDirty)
		{
		}
		
		Log.e("", "333  " + this.getHeight());
		Log.e("", "333  " + anchor.getHeight());
		Log.e("", "333  " + this.getWidth());
		Log.e("", "333  " + mLocation[1]);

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
		// Null items are ignored, so list indices keep matching the rows that show and showMine
		// expect.
		if (action != null)
		{
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * 清除事件列表
	 * */
	public void cleanAction()
	{
		if (!mActionItems.isEmpty())
		{
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * 根据位置得到对应的 条目
	 * */
	public ActionItem getAction(int position)
	{
		// Returns null for an out-of-range position instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}
}
