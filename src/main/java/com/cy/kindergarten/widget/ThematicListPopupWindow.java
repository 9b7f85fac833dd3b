/*
 * Shows the top-level menu for the thematic list, with create-subject, create-activity, add-record
 * and cancel options. Create subject and create activity open their edit screens with no extras,
 * using plain startActivity. Unlike the other thematic popups, any touch release that reaches the
 * root view dismisses it, whether above or on the panel. The add-record option calls clickAddAr,
 * whose body is empty, so that tap leaves the popup open.
 */
package com.cy.kindergarten.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityEditctivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;

/**
 * 主题列表弹框
 */
public class ThematicListPopupWindow extends PopupWindow implements View.OnClickListener{
    /**
     * Stored only to build Intents and start screens; the constructor requires an Activity, so
     * startActivity runs from an Activity context.
     */
    private Context context;
    private View mMenuView;
    //创建主题、创建活动、添加活动历程、取消
    private TextView createThematicTx,createActivityTx,addActivityRecordTx,cancelTx;


    public ThematicListPopupWindow(Activity context){
        this.context=context;
        //获取LayoutInflater实例
        LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载布局
        mMenuView=mInflater.inflate(R.layout.popupwindow_thematic_list,null);
        createThematicTx=(TextView)mMenuView.findViewById(R.id.thematic_list_pop_create_thematic);
        createActivityTx=(TextView)mMenuView.findViewById(R.id.thematic_list_pop_create_activity);
        addActivityRecordTx=(TextView)mMenuView.findViewById(R.id.thematic_list_pop_add_activity_record);
        cancelTx=(TextView)mMenuView.findViewById(R.id.thematic_list_pop_cancel);

        //按钮监听
        createThematicTx.setOnClickListener(this);
        createActivityTx.setOnClickListener(this);
        addActivityRecordTx.setOnClickListener(this);
        cancelTx.setOnClickListener(this);


        //设置弹出窗体的View
        this.setContentView(mMenuView);

        //设置弹出窗体的宽和高
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popuStyle);

        //实例化一个ColorDrawable作为遮罩背景
        ColorDrawable dw=new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));

        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //任意点击后关闭弹框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // There is no panel-bounds check here, so a release anywhere on the root view
                // closes the popup.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.thematic_list_pop_create_thematic:
                //创建主题
                clickCreateThematic();
                break;
            case R.id.thematic_list_pop_create_activity:
                //创建活动
                clickCreateActivity();
                break;
            // clickAddAr does nothing, so this option neither launches a screen nor dismisses.
            case R.id.thematic_list_pop_add_activity_record:
                //添加活动历程
                clickAddAr();
                break;
            case R.id.thematic_list_pop_cancel:
                //取消
                clickCancel();
                break;
            default:
                break;
        }
    }


    /**
     * 创建主题
     */
    private void clickCreateThematic(){
        // No extras are sent, so the subject edit screen opens without the "update" flag or
        // subjectId that ThematicContentPopupWindow passes.
        dismiss();
        Intent intent=new Intent();
        intent.setClass(context, ThematicEdiActivity.class);
        context.startActivity(intent);
    }


    /**
     * 创建活动
     */
    private void clickCreateActivity(){
        Intent intent=new Intent();
        intent.setClass(context, ActivityEditctivity.class);
        // No subjectId or lastParseId is passed, unlike the create-activity path in
        // ThematicContentPopupWindow.
        context.startActivity(intent);
        dismiss();
    }


    /**
     * 添加活动历程
     */
    private void clickAddAr(){

    }

    /**
     * 取消
     */
    private void clickCancel(){
        dismiss();
    }
}
