/*
 * A full-screen teacher picker: a list of RecordTeacherBean entries shown through TeacherAdapter,
 * plus cancel and OK buttons. The current selection lives in the static
 * ThematicEdiActivity.teacherBeansShow list, which both buttons read; while it is empty, neither
 * button closes the popup and a toast appears instead. OK posts a message with what 40 to
 * ThematicEdiActivity's static handler, carrying an operation label. An internal handler fills the
 * list and shows the toast.
 */
package com.cy.kindergarten.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.adapter.TeacherAdapter;
import com.cy.kindergarten.bean.RecordTeacherBean;

import java.util.List;

public class TeacherPopupWindow extends PopupWindow implements OnClickListener {
	private View mMenuView;
	private ListView popTeacherListLv;
	private TeacherAdapter teacherAdapter;
	private TextView popCancelTx,popOkTx;
	private Context context;
	private List<RecordTeacherBean> teacherBeanList;

	//弹出对话框默认加载
	private static final int LOAD=0;
	//提示至少选择一个老师
	private static final int PROMPT=10;
	
	/**
	 * Bound to the looper of the thread that builds the popup. LOAD attaches the adapter and
	 * PROMPT shows the toast.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD:
					teacherAdapter=new TeacherAdapter(context,teacherBeanList);
					popTeacherListLv.setAdapter(teacherAdapter);
					break;
				case PROMPT:
					Toast.makeText(context, "至少选择一个老师", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	@SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation")
	public TeacherPopupWindow(Activity context,List<RecordTeacherBean> teacherBeanList) {
		super();
		this.context=context;
		this.teacherBeanList=teacherBeanList;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_teacher, null);
		
		popTeacherListLv=(ListView) mMenuView.findViewById(R.id.pop_teacher_list);
		ViewGroup.LayoutParams lp = popTeacherListLv.getLayoutParams();
		// The int cast applies before the multiplication, and the division truncates. For example,
		// a screenHeight of 1920 gives 1920*9/20 = 864 px.
		lp.height = ((int) MainActivity.screenHeight*9/20);
		popCancelTx=(TextView) mMenuView.findViewById(R.id.pop_teacher_cancel);
		popOkTx=(TextView) mMenuView.findViewById(R.id.pop_teacher_ok);
		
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
				// The top of pop_teacher_layout and event.getY() are both measured relative to the
				// root view. A release above the list panel dismisses; returning true consumes
				// every touch, including those below the panel.
				int height = mMenuView.findViewById(R.id.pop_teacher_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Posted rather than run inline, so the adapter is attached on a later pass of the looper,
		// after the constructor returns.
		mHandler.sendEmptyMessage(LOAD);
		
		
		popCancelTx.setOnClickListener(this);
		popOkTx.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_teacher_cancel:
			clickCancel();
			break;
		case R.id.pop_teacher_ok:
			clickOk();
			break;
		default:
			break;
		}
	}
	
	private void clickCancel(){
		// Cancel also refuses to close while no teacher is selected, matching OK.
		if (ThematicEdiActivity.teacherBeansShow.size()<=0) {
			mHandler.sendEmptyMessage(PROMPT);
		}else {
			dismiss();
		}
	}
	private void clickOk(){
		if (ThematicEdiActivity.teacherBeansShow==null||ThematicEdiActivity.teacherBeansShow.size()<=0) {
			mHandler.sendEmptyMessage(PROMPT);
		}else {
			Message msg=new Message();
			// 40 is the code ThematicEdiActivity's handler receives for a confirmed teacher
			// selection.
			msg.what=40;
			Bundle b=new Bundle();
			//判断是否只选择了当前用户这一位老师
			for (int i = 0; i < ThematicEdiActivity.teacherBeansShow.size(); i++) {
				if ((ThematicEdiActivity.teacherBeansShow.size()==1) && (ThematicEdiActivity.teacherBeansShow.get(i).getTeacherId().equals(MainActivity.userId))) {
					b.putString("teacherOperate", "添加");
				}else {
					b.putString("teacherOperate", "修改");
				}
			}
			msg.setData(b);
			ThematicEdiActivity.mHandler.sendMessage(msg);
			dismiss();
		}
	}
}
