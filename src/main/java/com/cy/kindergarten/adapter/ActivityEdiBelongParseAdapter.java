/*
 * Lists the stages of a chosen topic and lets the user pick the stage an activity belongs to. A
 * position-keyed map marks the row clicked in this list. A row is also marked when its stage id
 * matches the one stored in ActivityEditctivity.belongStageBeanShow. A click writes the chosen
 * subject id, stage id and shown title into that static bean, then closes this screen and the
 * topic screen through their static instance fields, so both fields must be set.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityEdiBelongParseActivity;
import com.cy.kindergarten.activity.ActivityEdiBelongThematicActivity;
import com.cy.kindergarten.activity.ActivityEditctivity;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.util.NumberFormatUtil;

import java.util.HashMap;
import java.util.List;

//绑定主题
public class ActivityEdiBelongParseAdapter extends BaseAdapter {

    private List<ThematicStageBean.StageBean> stageBeanList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Maps each position, as a string, to whether that row was clicked; after a click, at most one
     * entry is true.
     */
    private HashMap<String,Boolean> isSelected = new HashMap<>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ActivityEdiBelongParseAdapter(Context context,List<ThematicStageBean.StageBean> stageBeanList) {
        this.stageBeanList = stageBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        //默认的设置为false
        initData();
    }

    /**
     * Creates a false entry for every position present at construction; the list must not grow
     * later, because getView unboxes the entry for its position.
     */
    private void initData(){
        for (int i = 0; i<stageBeanList.size(); i++){
            isSelected.put(String.valueOf(i),false);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThematicStageBean.StageBean stageBean = (ThematicStageBean.StageBean)stageBeanList.get(position);
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.popupwindow_list_item,null);
            viewHolder.popListLayout = (RelativeLayout)convertView.findViewById(R.id.pop_list_item_layout);
            viewHolder.popListName = (TextView)convertView.findViewById(R.id.pop_list_name);
            viewHolder.popListImg = (ImageView)convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // An empty or "null" title gets a generated label: positions 0 to 9 get 阶段 followed by
        // NumberFormatUtil's text for the position, and positions above 9 get only 阶段.
        if(stageBean.getParseTitle().equals("null") || TextUtils.isEmpty(stageBean.getParseTitle())){
            //这里在前10个后面就固定为 " 阶段 "，前十个显示不同的，使用中文
            if(position > 9) {
                viewHolder.popListName.setText("阶段");
            }else{
                viewHolder.popListName.setText("阶段" + NumberFormatUtil.numberToChinese(position));
            }
        }else{
            viewHolder.popListName.setText(stageBean.getParseTitle());
        }

        final ViewHolder holder = viewHolder;

        // Two icons mark selected and unselected rows; each is bounded to its minimum size before
        // it is set as the image background.
        Drawable drawable0 = context.getResources().getDrawable(R.drawable.permiss_see);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
        Drawable drawable1 = context.getResources().getDrawable(R.drawable.unpermiss_see);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        viewHolder.popListImg.setBackground(drawable1);
        // A row is marked when it was clicked here or when its stage id equals the stored one, so
        // the stored stage is already marked when the list opens; getParseId must not return null.
        if(isSelected.get(String.valueOf(position)) == true || stageBean.getParseId().equals(ActivityEditctivity.belongStageBeanShow.getParseId())){
            viewHolder.popListImg.setBackground(drawable0);
        }else{
            viewHolder.popListImg.setBackground(drawable1);
        }
        viewHolder.popListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every key before setting this one leaves a single clicked row.
                for(String key:isSelected.keySet()){
                    isSelected.put(key,false);
                }
                isSelected.put(String.valueOf(position), true);

                ActivityEditctivity.belongStageBeanShow.setSubjectId(stageBean.getSubjectId());
                ActivityEditctivity.belongStageBeanShow.setParseId(stageBean.getParseId());
                // The stored title is the text shown on screen, so for an untitled stage a
                // generated label such as 阶段 is what gets saved.
                ActivityEditctivity.belongStageBeanShow.setParseTitle(holder.popListName.getText().toString());

                notifyDataSetChanged();

                // Both picking screens close only after the shared bean has been updated.
                ActivityEdiBelongParseActivity.instance.finish();//关闭本界面
                ActivityEdiBelongThematicActivity.instance.finish();
            }
        });

        return convertView;
    }

    private static class ViewHolder{
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }
}
