/*
 * A full-screen popup with three image buttons, each of which opens another screen from the host
 * activity and then closes the popup. The constructor inflates the layout, wires the click and
 * touch listeners, and sets up the window. onClick sends each button's id to one of three launch
 * methods. The host activity is kept in a static field that the launch methods read, so every
 * instance uses the activity passed to the most recent constructor.
 */
package com.cy.kindergarten.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ShareWonderfulActivity;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;
import com.cy.kindergarten.fragment.collectdatafragment.MaterilFragment;

public class IndexPopupWindow extends PopupWindow implements OnClickListener{
	private View mMenuView;
	private LinearLayout indexLayout;
	private ImageView img1,img2,img3;
	/**
	 * Static, so it is shared by all instances; each constructor overwrites it, and all three
	 * launch methods start their screens from it.
	 */
	public static Activity context;
	public static final int SHOW_SUC = 0;
	
	
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	public IndexPopupWindow(Activity context) {
		super();
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_index, null);
		indexLayout=(LinearLayout) mMenuView.findViewById(R.id.pop_index_layout);
		img1=(ImageView) mMenuView.findViewById(R.id.pop_index_img1);
		img2=(ImageView) mMenuView.findViewById(R.id.pop_index_img2);
		img3=(ImageView) mMenuView.findViewById(R.id.pop_index_img3);
		
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		
		// Gives pressed-state feedback: ACTION_DOWN shows the active drawable and ACTION_UP
		// restores the normal one. Returning false leaves the event unconsumed, so the view's own
		// click handling still runs and onClick fires.
		img1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.icon_index_footer_record_active);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.icon_index_footer_record);
				}
				return false;
			}
		});
		
		// Same pressed-state swap as the first button, using this button's pair of drawables.
		img2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.icon_index_footer_newactivity_active);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.icon_index_footer_newactivity);
				}
				return false;
			}
		});
		
		// Same pressed-state swap again, with the third pair of drawables.
		img3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.icon_index_footer_material_active);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.icon_index_footer_material);
				}
				return false;
			}
		});
		this.setContentView(mMenuView);// 设置弹出窗体的View
		this.setWidth(LayoutParams.FILL_PARENT);// 设置弹出窗体的宽
		this.setHeight(LayoutParams.FILL_PARENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(R.style.popuStyle);// 设置弹出窗体动画效果
		// The mask colour fills the whole full-screen window behind the buttons.
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));// 实例化一个遮罩背景色的ColorDrawable
		this.setBackgroundDrawable(dw);// 设置弹出窗体的背景
		// 点击任意位置关闭弹出窗体
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The clickable image buttons consume their own touches, so this listener sees
				// touches on the rest of the content. It dismisses on release and returns true so
				// the whole gesture is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					IndexPopupWindow.this.dismiss();
				}
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Routes by view id; any id other than the three buttons does nothing.
		switch (v.getId()) {
		case R.id.pop_index_img1:
			clickShare();
			break;
		case R.id.pop_index_img2:
			clickRecordActivity();
			break;
		case R.id.pop_index_img3:
			clickMaterial();
			break;
		default:
			break;
		}
	}
	//点击share选项
	private void clickShare() {
		Intent intent = new Intent();
		intent.setClass(context, ShareWonderfulActivity.class);
		// The result comes back to the host's onActivityResult with request code 1001; the popup
		// is dismissed only after the launch call.
		context.startActivityForResult(intent, 1001);
		dismiss();
	}
	//点击recordActivity选项
	private void clickRecordActivity() {
		// Unlike the other two launch methods, this one dismisses before starting the screen.
		this.dismiss();
		Intent intent = new Intent();
		intent.setClass(context, RecordActivity1.class);
		context.startActivity(intent);
	}
	//点击material选项
	private void clickMaterial() {
		Intent intent = new Intent();
		intent.setClass(context, MaterilFragment.class);
		context.startActivity(intent);
		dismiss();
	}
}
