/*
 * Lists the stages of a subject. Each row shows a stage label, a title, a summary and a nested
 * list of that stage's activities, which gets a new ThematicStageActivityAdapter on every bind. A
 * static map keyed by position records which stages are expanded and is shared by every instance.
 * The constructor marks each current position folded, the first bind of position 0 can open it
 * when zeroFlag is set, and tapping a stage header flips its entry. getView applies the map on
 * each bind, so a recycled row shows the state of its current position. An edit icon, shown only
 * under a static flag of ThematicContentActivity, starts the summary editor for a result.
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
import java.util.HashMap;
import java.util.List;

public class ThematicStageAdapter extends BaseAdapter {
    private List<ThematicStageBean.StageBean> stageBeanList = new ArrayList<>();
    private ThematicStageActivityAdapter activityAdapter;
    private Context context;
    private String subjectId;
    private LayoutInflater mInflater;
    /**
     * Because the map is static it outlives any one adapter and is shared by all of them. A new
     * adapter resets keys 0 to size-1 to false and leaves any higher keys as they were.
     */
    private static HashMap<Integer, Boolean> selectUpOrDown = new HashMap<Integer, Boolean>();
    /**
     * Cleared after the first bind of position 0, so that stage is forced open only once per
     * adapter.
     */
    private boolean zeroFlag = false;
    private String subjectTitle;

    public ThematicStageAdapter(Context context, List<ThematicStageBean.StageBean> stageBeanList, String subjectTtitle, boolean zeroFlag, String subjectId) {
        this.subjectId = subjectId;
        this.zeroFlag = zeroFlag;
        this.context = context;
        this.stageBeanList = stageBeanList;
        this.subjectTitle = subjectTtitle;
        mInflater = LayoutInflater.from(context);
        // Must run before any getView. getView unboxes the map entry for each position, and a
        // missing key would throw a NullPointerException.
        initData();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * For a list of three stages this leaves {0=false, 1=false, 2=false}.
     */
    private void initData() {
        for (int i = 0; i < stageBeanList.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    @Override
    public int getCount() {
        return stageBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return stageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThematicStageBean.StageBean stageBean = stageBeanList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_thematic_content_stage_item, null);
            holder.thematicContentStageLayout = (RelativeLayout) convertView.findViewById(R.id.thematic_content_stage_layout);
            holder.thematicContentStageNameTx = (TextView) convertView.findViewById(R.id.thematic_content_stage_name);
            holder.thematicContentStageValueTx = (TextView) convertView.findViewById(R.id.thematic_content_stage_value);
            holder.thematicContentStageSortIconImg = (ImageView) convertView.findViewById(R.id.thematic_content_stage_sort_icon);
            holder.thematicContentStageSummaryLayout = (RelativeLayout) convertView.findViewById(R.id.thematic_content_stage_summary_layout);
            holder.thematicContentStageSummaryTitle = (TextView) convertView.findViewById(R.id.thematic_content_stage_summary);
            holder.thematicContentStageSummaryTx = (TextView) convertView.findViewById(R.id.thematic_content_stage_summary_content);
            holder.thematicContentStageSummaryUpdateImg = (ImageView) convertView.findViewById(R.id.thematic_content_stage_summary_update_icon);
            convertView.setTag(holder);
            // Looked up after setTag, which still works because the tag holds the same holder
            // object that receives this field.
            holder.thematicContentStageActivityListview = (MyListView) convertView.findViewById(R.id.thematic_content_stage_activity_listview);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only positions 0 to 5 get a stage label from this switch.
        switch (position) {
            case 0:
                holder.thematicContentStageNameTx.setText("阶段一：");
                // first stage starts expanded once
                if (zeroFlag) {
                    holder.thematicContentStageActivityListview.setVisibility(View.VISIBLE);
                    holder.thematicContentStageSummaryTx.setVisibility(View.VISIBLE);
                    holder.thematicContentStageSummaryLayout.setVisibility(View.VISIBLE);
                    holder.thematicContentStageSortIconImg.setImageResource(R.drawable.down_open);
                    getIsSelected().put(position, true);
                    zeroFlag = false;
                }
                break;
            case 1:
                holder.thematicContentStageNameTx.setText("阶段二：");
                break;
            case 2:
                holder.thematicContentStageNameTx.setText("阶段三：");
                break;
            case 3:
                holder.thematicContentStageNameTx.setText("阶段四：");
                break;
            case 4:
                holder.thematicContentStageNameTx.setText("阶段五：");
                break;
            case 5:
                holder.thematicContentStageNameTx.setText("阶段六：");
                break;
        }

        // An empty title or the literal "null" falls back to a fixed placeholder text.
        if (!"null".equals(stageBean.getParseTitle()) && !"".equals(stageBean.getParseTitle())) {
            holder.thematicContentStageValueTx.setText(stageBean.getParseTitle());
        } else {
            holder.thematicContentStageValueTx.setText("暂无阶段标题");
        }

        holder.thematicContentStageSortIconImg.setImageResource(R.drawable.up_fold);
        // A null, empty or literal "null" summary is shown blank, so a recycled row does not keep
        // another stage's summary.
        if (stageBean.getStageSummaryContent() == null || TextUtils.isEmpty(stageBean.getStageSummaryContent())
                || stageBean.getStageSummaryContent().equals("null")) {
            holder.thematicContentStageSummaryTx.setText("");
        } else {
            holder.thematicContentStageSummaryTx.setText(stageBean.getStageSummaryContent());
        }
        // A new child adapter is built on every bind from this stage's activities and parseId. The
        // field keeps only the most recent one.
        activityAdapter = new ThematicStageActivityAdapter(context, stageBean.getActivityBeanList(), subjectTitle, subjectId, stageBean.getParseId());
        holder.thematicContentStageActivityListview.setAdapter(activityAdapter);
        holder.thematicContentStageSummaryTx.setVisibility(View.VISIBLE);
        // The edit icon's visibility follows ThematicContentActivity.isMeThematic as read at bind
        // time.
        holder.thematicContentStageSummaryUpdateImg.setVisibility(ThematicContentActivity.isMeThematic ? View.VISIBLE : View.GONE);
        // 编辑阶段小结
        holder.thematicContentStageSummaryUpdateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("parseId", stageBean.getParseId());
                // The summary passed to the editor is read from the TextView at tap time, so it is
                // blank when the stage had no summary.
                intent.putExtra("thematicSummary", holder.thematicContentStageSummaryTx.getText().toString());
                // The context must be an Activity for the cast below to succeed. The result
                // returns to that Activity's onActivityResult with request code 1010.
                intent.setClass(context, ThematicStageSummaryEditctivity.class);
                ((Activity) context).startActivityForResult(intent, 1010);
            }
        });

        // Applying the map after the fields above gives each recycled row the expanded or folded
        // state of its current position.
        if (getIsSelected().get(position)) {
            holder.thematicContentStageActivityListview.setVisibility(View.VISIBLE);
            holder.thematicContentStageSummaryLayout.setVisibility(View.VISIBLE);
            holder.thematicContentStageSortIconImg.setImageResource(R.drawable.down_open);
        } else {
            holder.thematicContentStageActivityListview.setVisibility(View.GONE);
            holder.thematicContentStageSummaryLayout.setVisibility(View.GONE);
            holder.thematicContentStageSortIconImg.setImageResource(R.drawable.up_fold);
        }

        // toggle the stage between expanded and folded
        holder.thematicContentStageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips the nested list, the summary layout and the map entry. The arrow
                // icon is left alone here and is set from the map on the next bind of this row.
                if (!getIsSelected().get(position)) {
                    holder.thematicContentStageActivityListview.setVisibility(View.VISIBLE);
                    holder.thematicContentStageSummaryLayout.setVisibility(View.VISIBLE);
                    getIsSelected().put(position, true);
                } else {
                    holder.thematicContentStageActivityListview.setVisibility(View.GONE);
                    holder.thematicContentStageSummaryLayout.setVisibility(View.GONE);
                    getIsSelected().put(position, false);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public RelativeLayout thematicContentStageLayout;
        public ImageView thematicContentStageSortIconImg;
        public TextView thematicContentStageNameTx;
        public TextView thematicContentStageValueTx;
        public TextView thematicContentStageSummaryTitle;
        public TextView thematicContentStageSummaryTx;
        public ImageView thematicContentStageSummaryUpdateImg;
        public MyListView thematicContentStageActivityListview;
        public RelativeLayout thematicContentStageSummaryLayout;
    }

    /**
     * Returns the live static map, so a caller that changes it changes the state of every adapter
     * instance.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return selectUpOrDown;
    }

    /**
     * Replaces the map for all instances. The new map needs an entry for every position that will
     * be bound, or getView throws while unboxing.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        selectUpOrDown = isSelected;
    }

}
