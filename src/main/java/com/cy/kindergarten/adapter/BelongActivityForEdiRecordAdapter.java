/*
 * Provides the activity picker list for EdiActivityRecordActivity. Each row shows an activity
 * title and an icon that is permiss_see when the row was picked here or its id equals
 * EdiActivityRecordActivity.belongActivityBeanShow's id, otherwise unpermiss_see. A click marks
 * only that position selected and writes the activity's id and title into that static bean. It
 * then refreshes the list and finishes BelongActivityActivity.instance, so the chosen activity is
 * handed back through shared static state.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.BelongActivityActivity;
import com.cy.kindergarten.activity.EdiActivityRecordActivity;
import com.cy.kindergarten.bean.ThematicStageBean;

import java.util.HashMap;
import java.util.List;

public class BelongActivityForEdiRecordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ThematicStageBean.ActivityBean> activityBeanList;
    /**
     * String keys "0".."n-1"; a click leaves exactly one true.
     */
    private HashMap<String, Boolean> isSelected = new HashMap<>();//设置当前活动被选中的状态
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BelongActivityForEdiRecordAdapter(Context context, List<ThematicStageBean.ActivityBean> activityBeanList) {
        this.activityBeanList = activityBeanList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        initData();
    }

    /**
     * Every position gets a false entry, because getView unboxes the stored value and needs one
     * for each row.
     */
    private void initData() {
        for (int i = 0; i < activityBeanList.size(); i++) {
            isSelected.put(String.valueOf(i), false);
        }

    }

    @Override
    public int getCount() {
        return activityBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThematicStageBean.ActivityBean activityBean = activityBeanList.get(position);
        final ViewHolder view;
        if (convertView == null) {
            view = new ViewHolder();
            convertView = mInflater.inflate(R.layout.popupwindow_list_item, null);
            view.popListLayout = (RelativeLayout) convertView.findViewById(R.id.pop_list_item_layout);
            view.popListName = (TextView) convertView.findViewById(R.id.pop_list_name);
            view.popListImg = (ImageView) convertView.findViewById(R.id.pop_list_icon);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        view.popListName.setText(activityBean.getActivityTitle());
        // Both icons are loaded on every bind, each bounded to its minimum width and height.
        Drawable drawable = context.getResources().getDrawable(R.drawable.permiss_see);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.unpermiss_see);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        view.popListImg.setBackground(drawable2);
        // A pick made in this adapter wins; otherwise a row whose id matches the shared bean shows
        // selected, so the current activity is marked when the list first opens.
        if (isSelected.get(String.valueOf(position))) {
            view.popListImg.setBackground(drawable);
        } else if (activityBean.getActivityId().equals(EdiActivityRecordActivity.belongActivityBeanShow.getActivityId())) {
            view.popListImg.setBackground(drawable);
        } else {
            view.popListImg.setBackground(drawable2);
        }
        //为item添加点击事件
        view.popListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting all keys first means only the clicked position stays selected.
                for (String key : isSelected.keySet()) {
                    isSelected.put(key, false);
                }
                isSelected.put(String.valueOf(position), true);
                EdiActivityRecordActivity.belongActivityBeanShow.setActivityId(activityBean.getActivityId());
                EdiActivityRecordActivity.belongActivityBeanShow.setActivityTitle(activityBean.getActivityTitle());
                // Refresh happens before the picker screen is finished.
                notifyDataSetChanged();
                //关闭选择活动界面
                BelongActivityActivity.instance.finish();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public RelativeLayout popListLayout;
        public TextView popListName;
        public ImageView popListImg;
    }

}
