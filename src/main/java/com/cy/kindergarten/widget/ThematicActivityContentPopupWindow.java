/*
 * Shows a full-width menu of actions for one thematic activity. The constructor stores the
 * activity's ids, titles, picture, material ids, content and material list, inflates the menu
 * layout, and sends every option to onClick. It also sets up a focusable window over a mask
 * background. Share and edit build Intents from the stored fields, start a screen for result on
 * the host Activity, then dismiss. Add record, summary, delete and cancel only dismiss. The delete
 * response listeners post messages to mHandler, which toasts on the UI side and recreates the
 * thematic list fragment on success.
 */
package com.cy.kindergarten.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityContentEditctivity;
import com.cy.kindergarten.activity.ThematicNewsReportActivity;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.fragment.thematicfragment.ThematicListFragment;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动内容操作弹框
 */
public class ThematicActivityContentPopupWindow extends PopupWindow implements View.OnClickListener{
    /**
     * Holds the Activity given to the constructor; clickShare and clickEdiActivityContent cast it
     * back to Activity to call startActivityForResult.
     */
    private Context context;
    private View mMenuView;
    //分享活动、完善活动内容、添加历程、活动总结、删除活动、取消
    private TextView shareActivityTx,ediActivityContentTx,addRecordTx,activitySummaryTx,deleteActivityTx,cancelTx;
    private RequestQueue mRequestQueue;
    /**
     * The "" defaults are replaced by the constructor arguments, which may be null; they are
     * copied into Intent extras unchanged.
     */
    private String subjectId="",parseId="",parseTitle="",activityId="",activityTitle="",activityPic="",materialIds="",subjectTitle="",
            activityContent="";
    /**
     * clickEdiActivityContent casts this list to Serializable. The list passed in must be a
     * serializable implementation such as an ArrayList, or that cast throws ClassCastException.
     */
    List<ThematicStageActivityBean.ActivityContentMaterial> activityContentMaterialList;

    //消息
    private static final int DELETE_ACTIVITY_SUC=0,//删除活动成功
            DELETE_ACTIVITY_FAIL=1;//删除活动失败
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the popup, so the
     * constructor must run on a Looper thread. Messages from the Volley listeners are then handled
     * there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DELETE_ACTIVITY_SUC:
                    Toast.makeText(context,"删除活动成功",Toast.LENGTH_SHORT).show();
                    // Refreshes the list through the fragment's static instance, which must be
                    // non-null when a delete succeeds.
                    ThematicListFragment.instance.recreate();
                break;
                case DELETE_ACTIVITY_FAIL:
                    Toast.makeText(context,"删除活动失败",Toast.LENGTH_SHORT).show();
                break;
                default:
                break;
            }
        }
    };

    /**
     * Takes an Activity rather than a plain Context because the share and edit options start
     * screens for result on it.
     */
    public ThematicActivityContentPopupWindow(Activity context, List<ThematicStageActivityBean.ActivityContentMaterial> activityContentMaterialList,
                                              String subjectId, String parseId, String parseTitle, String activityId,
                                              String activityTitle, String activityPic, String materialIds, String subjectTitle,
                                              String activityContent) {
        this.context=context;
        this.activityContentMaterialList=activityContentMaterialList;
        this.subjectId=subjectId;
        this.parseId=parseId;
        this.parseTitle=parseTitle;
        this.activityId=activityId;
        this.activityTitle=activityTitle;
        this.activityPic=activityPic;
        this.materialIds=materialIds;
        this.subjectTitle=subjectTitle;
        this.activityContent=activityContent;
        //获取LayoutInflater实例
        LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //加载布局并找到对应的控件
        mMenuView=mInflater.inflate(R.layout.popupwindow_thematic_activity_content,null);
        shareActivityTx=(TextView)mMenuView.findViewById(R.id.thematic_activity_content_pop_share_thematic);
        ediActivityContentTx= (TextView) mMenuView.findViewById(R.id.thematic_activity_content_pop_edi_activity_content);
        addRecordTx=(TextView)mMenuView.findViewById(R.id.thematic_activity_content_pop_add_record);
        activitySummaryTx=(TextView)mMenuView.findViewById(R.id.thematic_activity_content_pop_acitvity_summary);
        deleteActivityTx=(TextView)mMenuView.findViewById(R.id.thematic_activity_content_pop_delete_activity);
        cancelTx=(TextView)mMenuView.findViewById(R.id.thematic_activity_content_pop_cancel);

        //按钮监听
        shareActivityTx.setOnClickListener(this);
        ediActivityContentTx.setOnClickListener(this);
        addRecordTx.setOnClickListener(this);
        activitySummaryTx.setOnClickListener(this);
        deleteActivityTx.setOnClickListener(this);
        cancelTx.setOnClickListener(this);


        //设置弹出窗体的View
        this.setContentView(mMenuView);

        //设置弹出窗体的宽和高
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events, so the back key dismisses it instead of reaching
        // the host Activity.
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
                // getTop is in the root view's coordinates, and event.getY() is relative to the
                // same root. For example, with the panel top at 900px, a release at y=400 (over
                // the mask) dismisses, while y=1000 (on the panel) does not.
                int height=mMenuView.findViewById(R.id.thematic_activity_content_pop_layout).getTop();
                int y=(int)event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                          dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, not just the
                // dismissing ones.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.thematic_activity_content_pop_share_thematic:
                //分享活动
                 clickShare();
                break;
            case R.id.thematic_activity_content_pop_edi_activity_content:
                //完善活动内容
                 clickEdiActivityContent();
                break;
            case R.id.thematic_activity_content_pop_add_record:
                //添加历程
                clickRecord();
                break;
            case R.id.thematic_activity_content_pop_acitvity_summary:
                //活动总结
                clickActivitySummary();
                break;
            case R.id.thematic_activity_content_pop_delete_activity:
                //删除活动
                clickDeleteActivity(activityId);
                break;
            case R.id.thematic_activity_content_pop_cancel:
                //取消
                clickCancel();
                break;
            default:
                break;
        }
    }


    /**
     * 分享活动
     */
    private void clickShare(){
        Intent intent=new Intent();
        intent.putExtra("shareAct", "activity");
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("parseId",parseId);
        intent.putExtra("activityId",activityId);
        intent.putExtra("activityTitle",activityTitle);
        intent.putExtra("activityPic", activityPic);
        intent.putExtra("materialIds", materialIds);
        intent.putExtra("subjectTitle",subjectTitle);
        intent.setClass(context, ThematicNewsReportActivity.class);
        ((Activity) context).startActivityForResult(intent, 201);
        dismiss();
    }


    /**
     * 完善活动内容
     */
    private void clickEdiActivityContent(){
        Intent intent=new Intent();
        // The edit screen gets the operate flag "update" plus all current fields and the material
        // list, including parseTitle and activityContent, which sharing does not send.
        intent.putExtra("activityOperate","update");
        intent.putExtra("title","编辑活动");
        intent.putExtra("activityId",activityId);
        intent.putExtra("activityTitle",activityTitle);
        intent.putExtra("subjectId",subjectId);
        intent.putExtra("subjectTitle",subjectTitle);
        intent.putExtra("parseId",parseId);
        intent.putExtra("parseTitle",parseTitle);
        intent.putExtra("activityContent",activityContent);
        intent.putExtra("activityContentMaterialList",(Serializable) activityContentMaterialList);
        intent.setClass(context, ActivityContentEditctivity.class);
        ((Activity) context).startActivityForResult(intent, 301);
        dismiss();
    }

    /**
     * 添加历程
     */
    private void clickRecord(){
        dismiss();
    }

    /**
     * 活动总结
     */
    private void clickActivitySummary(){
        dismiss();
    }

    /**
     * 删除活动
     */
    private void clickDeleteActivity(String subjectId){
        dismiss();
    }


    /**
     * Only a body containing "errCode" is parsed, and only errCode "0" posts DELETE_ACTIVITY_SUC.
     * For example, {"errCode":"0"} shows the success toast, while {"errCode":"1"} or unparsable
     * JSON shows nothing at all.
     */
    private Response.Listener<String> reqDeleteActivitySuc(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if(result.contains("errCode")){
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // getString coerces non-string values, so a numeric {"errCode":0} also
                        // matches "0".
                        if(jsonObject.getString("errCode").equals("0")){
                            mHandler.sendEmptyMessage(DELETE_ACTIVITY_SUC);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


    /**
     * Any Volley error, such as a network failure or an HTTP error status, posts
     * DELETE_ACTIVITY_FAIL, and the handler shows the failure toast.
     */
    private Response.ErrorListener reqDeleteActivityFail(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(DELETE_ACTIVITY_FAIL);
            }
        };
    }
    /**
     * 取消
     */
    private void clickCancel(){
        dismiss();
    }
}
