/*
 * Renders the stages of one thematic subject: a numbered stage label, the stage title, the summary
 * text and a nested list of the stage's activities. The edit icon shows only when
 * ThematicContentActivity.isMeThematic is true. It opens ThematicStageSummaryEditctivity through
 * the hosting Activity with request code 1010, passing the subject, stage and material ids and the
 * summary now shown. Numbering subtracts parseNumber from the position, and the first row sets it
 * to 1 when its parseId is "0", so the stage after it is labelled stage one.
 */
package com.cy.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicContentActivity;
import com.cy.kindergarten.activity.ThematicStageSummaryEditctivity;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ThematicStage1Adapter extends BaseAdapter {

    private List<ThematicStageBean.StageBean> stageBeanList=new ArrayList<ThematicStageBean.StageBean>();
    private LayoutInflater mInflater;
    /**
     * Holds only the adapter made by the most recent bind; each getView replaces it.
     */
    private ThematicStageActivity1Adapter activityAdapter;
    private Context context;
    private String subjectId;
    private String subjectTitle;
    private String materialId;
    private String materialIds;
    /**
     * Offset taken from the position to pick the stage label. It is 0 until row 0 is bound with
     * parseId "0"; it is only ever set to 1 and never reset.
     */
    private int parseNumber=0;
    /**
     * The same object as context, typed as Activity so startActivityForResult can be called;
     * setContext changes only context, not this field.
     */
    private Activity activity;

    /**
     * The title parameter comes before the id, unlike the field order.
     */
    public ThematicStage1Adapter(Activity context, List<ThematicStageBean.StageBean> stageBeanList,
                                 String subjectTtitle,String subjectId,String materialId,String materialIds){
        this.subjectId=subjectId;
        this.materialId=materialId;
        this.materialIds=materialIds;
        this.context=context;
        this.activity = context;
        this.stageBeanList=stageBeanList;
        this.subjectTitle=subjectTtitle;
        mInflater=LayoutInflater.from(context);

    }
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return stageBeanList.size();
    }

    @Override
    public Object getItem(int positon) {
        return stageBeanList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ThematicStageBean.StageBean stageBean=stageBeanList.get(position);
        if(convertView==null){
            viewHolder=new ViewHolder();
            // Passing parent with false applies its layout params without attaching the row.
            convertView=mInflater.inflate(R.layout.activity_thematic_content_stage_item1,parent,false);
            viewHolder.thematicContentStageTitleLayouts= (RelativeLayout) convertView.findViewById(R.id.thematic_content_new_thematic_stage_title_layout);
            viewHolder.thematicContentStageTitleLayout= (RelativeLayout) convertView.findViewById(R.id.thematic_content_new_thematic_summary_title_layout);
            viewHolder.thematicContentStageTitle= (TextView) convertView.findViewById(R.id.thematic_content_stage_new_thematic_summary_title);
            viewHolder.thematicContentStageTitleValueTx= (TextView) convertView.findViewById(R.id.thematic_content_new_thematic_summary_title_value);
            viewHolder.thematicContentStageSummaryLayout= (RelativeLayout) convertView.findViewById(R.id.thematic_content_stage_item_stage_summary_layout);
            viewHolder.thematicContentStageSummaryTx= (TextView) convertView.findViewById(R.id.thematic_content_stage_item_stage_title);
            viewHolder.thematicContentStageSummaryUpdateImg=(ImageView)convertView.findViewById(R.id.thematic_content_stage_item_stage_update_icon);
            viewHolder.thematicContentStageSummaryContentTx= (TextView) convertView.findViewById(R.id.thematic_content_stage_item1_stage_content);
            viewHolder.thematicContentStageActivityListview=(MyListView)convertView.findViewById(R.id.thematic_content_stage_activity_lv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Hidden first, so a recycled row does not keep the icon visible when isMeThematic is
        // false.
        viewHolder.thematicContentStageSummaryUpdateImg.setVisibility(View.GONE);
        if(ThematicContentActivity.isMeThematic){
            viewHolder.thematicContentStageSummaryUpdateImg.setVisibility(View.VISIBLE);
        }
        // Row 0 never shows the summary block. Its stage header appears only when it is the
        // parseId "0" stage and has activities. Every other row shows both.
        if(position==0){
            // A first stage with parseId "0" is not counted in the stage numbering
            if(stageBean.getParseId().equals("0")){
                parseNumber=1;
                if(stageBean.getActivityBeanList().size()>0){
                    viewHolder.thematicContentStageTitleLayouts.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.thematicContentStageTitleLayouts.setVisibility(View.GONE);
                }
            }else {
                viewHolder.thematicContentStageTitleLayouts.setVisibility(View.GONE);
            }
            viewHolder.thematicContentStageSummaryLayout.setVisibility(View.GONE);
        }else {
            viewHolder.thematicContentStageSummaryLayout.setVisibility(View.VISIBLE);
            viewHolder.thematicContentStageTitleLayouts.setVisibility(View.VISIBLE);
        }

        // Example: when row 0 has parseId "0", row 1 maps to case 0 (stage one) and row 2 to case
        // 1. Without such a row, row 0 is case 0. Offsets above 9, and row 0's offset of -1, fall
        // to the empty label.
        switch (position-parseNumber){
            case 0:
                viewHolder.thematicContentStageTitle.setText("阶段一："); break;
            case 1:
                viewHolder.thematicContentStageTitle.setText("阶段二："); break;
            case 2:
                viewHolder.thematicContentStageTitle.setText("阶段三："); break;
            case 3:
                viewHolder.thematicContentStageTitle.setText("阶段四："); break;
            case 4:
                viewHolder.thematicContentStageTitle.setText("阶段五："); break;
            case 5:
                viewHolder.thematicContentStageTitle.setText("阶段六："); break;
            case 6:
                viewHolder.thematicContentStageTitle.setText("阶段七："); break;
            case 7:
                viewHolder.thematicContentStageTitle.setText("阶段八："); break;
            case 8:
                viewHolder.thematicContentStageTitle.setText("阶段九："); break;
            case 9:
                viewHolder.thematicContentStageTitle.setText("阶段十："); break;
            default:
                viewHolder.thematicContentStageTitle.setText(""); break;
        }
        // An empty title or the literal text "null" becomes empty text, clearing anything left
        // from a recycled row.
        if (!"null".equals(stageBean.getParseTitle())&&!TextUtils.isEmpty(stageBean.getParseTitle())){
            viewHolder.thematicContentStageTitleValueTx.setText(stageBean.getParseTitle());
        }else {
            viewHolder.thematicContentStageTitleValueTx.setText("");
        }
        // Same rule for the summary, with an explicit null check before the text tests.
        if(stageBean.getStageSummaryContent()!=null&&!TextUtils.isEmpty(stageBean.getStageSummaryContent())&&!stageBean.getStageSummaryContent().equals("null")){
            viewHolder.thematicContentStageSummaryContentTx.setText(stageBean.getStageSummaryContent());
        }else {
            viewHolder.thematicContentStageSummaryContentTx.setText("");
        }
        // A new nested adapter is built on every bind for this stage's activities, carrying its
        // parseId.
        activityAdapter=new ThematicStageActivity1Adapter(context,stageBean.getActivityBeanList(),subjectTitle,subjectId,stageBean.getParseId());
        viewHolder.thematicContentStageActivityListview.setAdapter(activityAdapter);
        // A final copy lets the listener read the summary as shown in this row when it is clicked.
        final ViewHolder holder = viewHolder;
        viewHolder.thematicContentStageSummaryUpdateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("subjectId",subjectId);
                intent.putExtra("parseId",stageBean.getParseId());
                intent.putExtra("materialId",materialId);
                intent.putExtra("materialIds",materialIds);
                // The edit screen starts from the text on display, which is empty when the stored
                // summary was empty or "null".
                intent.putExtra("thematicSummary",holder.thematicContentStageSummaryContentTx.getText().toString());
                intent.setClass(context,ThematicStageSummaryEditctivity.class);
                // The result returns to the hosting Activity's onActivityResult with request code
                // 1010.
                activity.startActivityForResult(intent,1010);
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views, including the nested list, so recycled rows bind without fresh
     * lookups.
     */
    private static class ViewHolder{
        public RelativeLayout thematicContentStageTitleLayouts;
        public RelativeLayout thematicContentStageTitleLayout;
        public TextView thematicContentStageTitle;
        public TextView thematicContentStageTitleValueTx;
        public RelativeLayout thematicContentStageSummaryLayout;
        public TextView thematicContentStageSummaryTx;
        public ImageView thematicContentStageSummaryUpdateImg;
        public TextView thematicContentStageSummaryContentTx;
        public MyListView thematicContentStageActivityListview;
    }
}
