/*
 * Shows a menu for one thematic subject. The constructor stores subjectId, subjectTitle and
 * lastParseId, inflates the layout, sends all five options to onClick, and sets up a focusable
 * masked window. Add stage and create activity start their screens for result with the same
 * request code 1010. Edit subject and subject summary use plain startActivity, so nothing comes
 * back to the host. Each option dismisses the popup after launching.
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

import com.android.volley.RequestQueue;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityEditctivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.activity.ThematicStageAddActivity;
import com.cy.kindergarten.activity.ThematicSummaryActivity;

/**
 * 创建主题内容弹框
 */
public class ThematicContentPopupWindow extends PopupWindow implements View.OnClickListener{
    /**
     * Typed as Activity, so startActivityForResult is called without a cast.
     */
    private Activity context;
    private View mMenuView;
    //添加阶段、创建活动、取消
    private TextView addStageTx,createActivityTx,cancelTx;
    //编辑专题、专题总结
    private TextView ediThematicTx,thematicSummaryTx;
    private RequestQueue mRequestQueue;
    /**
     * Passed through as Intent extras. Only the create-activity screen receives lastParseId.
     */
    private String subjectId,subjectTitle,lastParseId;

    public ThematicContentPopupWindow(Activity context,String subjectId,String subjectTitle,String lastParseId) {
        this.context=context;
        this.subjectId=subjectId;
        this.subjectTitle=subjectTitle;
        this.lastParseId=lastParseId;
        //获取LayoutInflater实例
        LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载布局并找到对应的控件
        mMenuView=mInflater.inflate(R.layout.popupwindow_thematic_content,null);
        addStageTx=(TextView)mMenuView.findViewById(R.id.thematic_content_pop_add_stage);
        createActivityTx=(TextView)mMenuView.findViewById(R.id.thematic_content_pop_create_activity);
        cancelTx=(TextView)mMenuView.findViewById(R.id.thematic_content_pop_cancel);
        ediThematicTx=(TextView)mMenuView.findViewById(R.id.thematic_content_pop_edi_thematic);
        thematicSummaryTx=(TextView)mMenuView.findViewById(R.id.thematic_content_pop_thematic_summary);

        //按钮监听
        addStageTx.setOnClickListener(this);
        createActivityTx.setOnClickListener(this);
        cancelTx.setOnClickListener(this);
        ediThematicTx.setOnClickListener(this);
        thematicSummaryTx.setOnClickListener(this);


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
        //点击弹框布局以上的区域时关闭弹框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the panel's top edge, in root-view coordinates, dismisses;
                // releases on the panel do not.
                int height=mMenuView.findViewById(R.id.thematic_content_pop_layout).getTop();
                int y=(int)event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                          dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.thematic_content_pop_create_activity:
                //创建活动
                 clickCreateActivity();
                break;
            case R.id.thematic_content_pop_add_stage:
                //添加阶段
                 clickAddStage();
                break;
            case R.id.thematic_content_pop_cancel:
                //取消
                 clickCancel();
                break;
            case R.id.thematic_content_pop_edi_thematic:
                //编辑专题
                 clickEdiThematic();
                break;
            case R.id.thematic_content_pop_thematic_summary:
                //专题总结
                 clickThematicSummary();
                break;
            default:
                break;
        }
    }


    /**
     * 添加阶段
     */
    private void clickAddStage(){
        Intent intent=new Intent();
        intent.setClass(context, ThematicStageAddActivity.class);
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("subjectTitle", subjectTitle);
        // Request code 1010 is shared with clickCreateActivity, so the host cannot tell the two
        // returns apart by code alone.
        context.startActivityForResult(intent, 1010);
        dismiss();
    }


    /**
     * 创建活动
     */
    private void clickCreateActivity(){
        Intent intent=new Intent();
        intent.setClass(context, ActivityEditctivity.class);
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("subjectTitle",subjectTitle);
        intent.putExtra("lastParseId",lastParseId);
        // lastParseId is the only extra here that clickAddStage does not send.
        context.startActivityForResult(intent, 1010);
        dismiss();
    }

    /**
     * 编辑专题
     */
    private void clickEdiThematic(){
        Intent intent=new Intent();
        intent.setClass(context, ThematicEdiActivity.class);
        // Sends only the operate flag, subjectId and a screen title; subjectTitle is not included.
        intent.putExtra("thematicOperate","update");
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("title","编辑专题");
        // Started without a request code, so no result reaches the host's onActivityResult.
        context.startActivity(intent);
        dismiss();
    }

    /**
     * 专题总结
     */
    private void clickThematicSummary(){
        Intent intent=new Intent();
        intent.setClass(context, ThematicSummaryActivity.class);
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("subjectTitle",subjectTitle);
        // Plain startActivity as well; the summary screen gets subjectId and subjectTitle.
        context.startActivity(intent);
        dismiss();
    }

    /**
     * 取消
     */
    private void clickCancel(){
        dismiss();
    }
}
