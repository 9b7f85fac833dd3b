/*
 * Shows a full-screen picker for the school year. The constructor stores the list, inflates the
 * layout, posts LOAD so the handler attaches the adapter, and wires cancel and OK. OK reads the
 * selection from the static ThematicEdiActivity.yearBeanShow. If there is no selection or its name
 * is empty, it shows a prompt toast and stays open. Otherwise it sends message 20 to
 * ThematicEdiActivity's static handler and dismisses. The selection is therefore shared through
 * ThematicEdiActivity's static fields, not passed to this popup.
 */
package com.cy.kindergarten.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.adapter.YearAdapter;
import com.cy.kindergarten.bean.YearBean;

import java.util.List;

/**
 * 学年选择弹框
 */
public class YearPopupWindow extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View mMenuView;
    //列表、取消、确定
    private ListView popYearListLv;
    private TextView popCancelTx,popOkTx;
    private List<YearBean> yearBeanList;
    private YearAdapter yearAdapter;

    //消息
    private static final int LOAD=0,//加载
            PROMPT=10;//提示请选择学年

    /**
     * Bound to the Looper of the thread that runs the constructor, so LOAD and PROMPT are handled
     * there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOAD:
                    // The adapter wraps the same list reference given to the constructor.
                    yearAdapter=new YearAdapter(context,yearBeanList);
                    popYearListLv.setAdapter(yearAdapter);
                break;
                case PROMPT:
                    Toast.makeText(context,"请选择学年",Toast.LENGTH_SHORT).show();
                break;
                default:
                break;
            }

        }
    };

    public YearPopupWindow(Activity context,List<YearBean> yearBeanList) {
        this.context=context;
        this.yearBeanList=yearBeanList;
        //获取LayoutInflater实例
        LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载布局并找到对应的控件
        mMenuView=mInflater.inflate(R.layout.popupwindow_year,null);
        popYearListLv=(ListView)mMenuView.findViewById(R.id.pop_year_list);
        popCancelTx=(TextView)mMenuView.findViewById(R.id.pop_year_cancel);
        popOkTx=(TextView)mMenuView.findViewById(R.id.pop_year_ok);

        //设置弹出窗体的View
        this.setContentView(mMenuView);

        //设置弹出窗体的宽和高
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height stretches the window over the whole screen, leaving a masked area
        // above the panel that the touch listener uses to dismiss.
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popuStyle);

        //实例化一个ColorDrawable作为遮罩背景
        ColorDrawable dw=new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));

        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //点击弹框布局以上的区域时关闭弹框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height=mMenuView.findViewById(R.id.pop_year_layout).getTop();
                int y=(int)event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });
        // The adapter is attached when this message is handled, after the constructor returns, not
        // inside the constructor.
        mHandler.sendEmptyMessage(LOAD);
        //取消按钮
        popCancelTx.setOnClickListener(this);
        //确定按钮点击
        popOkTx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pop_year_cancel:
                //取消
                clickCancel();
                break;
            case R.id.pop_year_ok:
                //确定
                clickOk();
                break;
            default:
                break;
        }
    }

    /**
     * 取消
     */
    private void clickCancel(){
        dismiss();
    }


    /**
     * 确定
     */
    private void clickOk(){
        // A null selection, a null name, and "" all lead to the prompt; TextUtils.isEmpty alone
        // would also catch the null name.
        if(ThematicEdiActivity.yearBeanShow ==null||ThematicEdiActivity.yearBeanShow.getYearName()==null||
                TextUtils.isEmpty(ThematicEdiActivity.yearBeanShow.getYearName())){
            mHandler.sendEmptyMessage(PROMPT);
        }else {
            // Message 20 goes to ThematicEdiActivity's static handler, which must exist at this
            // point; the popup closes only on this path.
            ThematicEdiActivity.mHandler.sendEmptyMessage(20);
            dismiss();
        }
    }
}
