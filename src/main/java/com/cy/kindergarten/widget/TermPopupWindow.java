/*
 * A full-screen term picker: a MyListView filled through TermAdapter, with cancel and OK buttons.
 * A root touch handler dismisses on a release above the list panel. The chosen term is kept in the
 * static ThematicEdiActivity.termBeanShow. OK checks that it has a non-empty name, then posts
 * message 30 to ThematicEdiActivity's static handler and dismisses; otherwise it toasts a prompt.
 * Cancel closes without any check.
 */
package com.cy.kindergarten.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.adapter.TermAdapter;
import com.cy.kindergarten.bean.TermBean;

import java.util.List;

public class TermPopupWindow extends PopupWindow implements OnClickListener {
	private View mMenuView;
	private MyListView popTermListLv;
	private TermAdapter termAdapter;
	private TextView popCancelTx,popOkTx;
	private Context context;
	private List<TermBean> termBeanList;

	//弹出对话框默认加载
	private static final int LOAD=0;
	//提示选择学期
	private static final int PROMPT=10;
	
	/**
	 * Runs on the looper of the constructing thread. LOAD attaches the adapter to the list and
	 * PROMPT shows the toast asking for a term.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD:
					termAdapter=new TermAdapter(context,termBeanList);
					popTermListLv.setAdapter(termAdapter);
					break;
				case PROMPT:
					Toast.makeText(context, "请选择学期", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
	public TermPopupWindow(Activity context,List<TermBean> termBeanList) {
		super();
		this.context=context;
		this.termBeanList=termBeanList;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_term, null);
		
		popTermListLv=(MyListView) mMenuView.findViewById(R.id.pop_term_list);
		popCancelTx=(TextView) mMenuView.findViewById(R.id.pop_term_cancel);
		popOkTx=(TextView) mMenuView.findViewById(R.id.pop_term_ok);
		
		this.setContentView(mMenuView);// 设置弹出窗体的View
		this.setWidth(LayoutParams.FILL_PARENT);// 设置弹出窗体的宽
		this.setHeight(LayoutParams.FILL_PARENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(R.style.popuStyle);// 设置弹出窗体动画效果
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));// 实例化一个遮罩背景色的ColorDrawable
		this.setBackgroundDrawable(dw);// 设置弹出窗体的背景
		// 点击列表区域上方时关闭弹出窗体
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in the root view's coordinates. Only a release above the top of
				// pop_term_layout dismisses, and returning true consumes every touch on the root.
				int height = mMenuView.findViewById(R.id.pop_term_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Posted so the adapter is set after the constructor returns, on a later pass of the
		// handler's looper.
		mHandler.sendEmptyMessage(LOAD);
		
		
		popCancelTx.setOnClickListener(this);
		popOkTx.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_term_cancel:
			clickCancel();
			break;
		case R.id.pop_term_ok:
			clickOk();
			break;
		default:
			break;
		}
	}
	
	private void clickCancel(){
		// Unlike the teacher picker, cancel needs no selection to close.
		dismiss();
	}
	private void clickOk(){
		// The checks short-circuit from left to right, so getTermName is never called on a null
		// bean. A null or empty name both lead to the prompt.
		if (ThematicEdiActivity.termBeanShow==null||ThematicEdiActivity.termBeanShow.getTermName()==null||TextUtils.isEmpty(ThematicEdiActivity.termBeanShow.getTermName())) {
			mHandler.sendEmptyMessage(PROMPT);
		}else {
			// Message 30 carries no data; the popup closes only after the message is posted.
			ThematicEdiActivity.mHandler.sendEmptyMessage(30);
			dismiss();
		}
	}
	
}
