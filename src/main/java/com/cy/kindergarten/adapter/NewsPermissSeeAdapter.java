/*
 * Drives a "who can see" picker. Each row shows a person or group name, a "（群组）" label for groups,
 * and a right-side icon showing whether the entry is in
 * ThematicNewsReportWhoSeeActivity.newsPermissSees, a static list shared with that activity.
 * Groups are matched by groupId and persons by userId. Tapping a row toggles its selection by
 * adding the bean or removing every matching entry, then sends message 1 to the activity's
 * permissHandler.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicNewsReportWhoSeeActivity;
import com.cy.kindergarten.bean.NewsPermissSeeBean;

import java.util.List;

/**
 * 谁可以看适配器
 */
public class NewsPermissSeeAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<NewsPermissSeeBean> newsPermissSeeBeanList; // 资料数据集合
    private LayoutInflater mInflater; // 视图容器

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public NewsPermissSeeAdapter(Context context, List<NewsPermissSeeBean> newsPermissSeeBeanList) {
        this.newsPermissSeeBeanList = newsPermissSeeBeanList;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return newsPermissSeeBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsPermissSeeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final NewsPermissSeeBean newsPermissBean = newsPermissSeeBeanList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_thematic_news_report_who_see_item, null);

            viewHolder.permissLayout = (RelativeLayout) convertView.findViewById(R.id.news_report_who_see_layout);
            viewHolder.permissName = (TextView) convertView.findViewById(R.id.news_report_who_see_name);
            viewHolder.permissTypeName = (TextView) convertView.findViewById(R.id.news_report_who_see_typename);
            viewHolder.permissIcon = (TextView) convertView.findViewById(R.id.news_report_who_see_permiss_icon);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.permissName.setText(newsPermissBean.getName());

        if (newsPermissBean.getGroup()) {
            viewHolder.permissTypeName.setText("（群组）");
        } else {
            viewHolder.permissTypeName.setText("");
        }

        // Both icons are loaded and sized on every bind and made final so the click listener can
        // swap them.
        final Drawable drawable0 = context.getResources().getDrawable(R.drawable.permiss_see);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
        final Drawable drawable1 = context.getResources().getDrawable(R.drawable.unpermiss_see);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

        // The flag and icon are reset before the scan, so a recycled view or a reused bean shows
        // only what the shared list holds now.
        newsPermissBean.setPermissFlag(false);
        viewHolder.permissIcon.setCompoundDrawables(null, null, drawable1, null);

        // The row's own kind decides the comparison: a group row compares groupId with every
        // stored entry, and a person row compares userId, whatever the stored entry's kind.
        for (NewsPermissSeeBean permissBean : ThematicNewsReportWhoSeeActivity.newsPermissSees) {
            if (newsPermissBean.getGroup()) {//群组
                if (newsPermissBean.getGroupId().equals(permissBean.getGroupId())) {
                    newsPermissBean.setPermissFlag(true);
                    viewHolder.permissIcon.setCompoundDrawables(null, null, drawable0, null);
                }
            } else {//个人
                if (newsPermissBean.getUserId().equals(permissBean.getUserId())) {
                    newsPermissBean.setPermissFlag(true);
                    viewHolder.permissIcon.setCompoundDrawables(null, null, drawable0, null);
                }
            }
        }

        // A final copy is needed so the anonymous listener can reach this row's views.
        final ViewHolder holder = viewHolder;
        viewHolder.permissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected row adds its own bean to the shared list. The flag, set again on
                // each bind from the list, keeps a second tap from adding it twice.
                if (newsPermissBean.getPermissFlag() == false) {//未加入
                    holder.permissIcon.setCompoundDrawables(null, null, drawable0, null);
                    newsPermissBean.setPermissFlag(true);
                    ThematicNewsReportWhoSeeActivity.newsPermissSees.add(newsPermissBean);
                } else {//已加入
                    holder.permissIcon.setCompoundDrawables(null, null, drawable1, null);
                    newsPermissBean.setPermissFlag(false);
                    // Walking backwards lets remove(i) run without skipping the next entry, and it
                    // removes every match, duplicates included.
                    for (int i = ThematicNewsReportWhoSeeActivity.newsPermissSees.size() - 1; i >= 0; i--) {
                        // Here the stored entry's kind picks the id to compare, not the row's
                        // kind.
                        if (ThematicNewsReportWhoSeeActivity.newsPermissSees.get(i).getGroup()) {//群组
                            if (ThematicNewsReportWhoSeeActivity.newsPermissSees.get(i).getGroupId().equals(newsPermissBean.getGroupId())) {
                                ThematicNewsReportWhoSeeActivity.newsPermissSees.remove(i);
                            }
                        } else {//个人
                            if (ThematicNewsReportWhoSeeActivity.newsPermissSees.get(i).getUserId().equals(newsPermissBean.getUserId())) {
                                ThematicNewsReportWhoSeeActivity.newsPermissSees.remove(i);
                            }
                        }
                    }
                }
                // Sends what value 1 so the activity can react to the changed selection.
                ThematicNewsReportWhoSeeActivity.permissHandler.sendEmptyMessage(1);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public RelativeLayout permissLayout;
        public TextView permissName;
        public TextView permissTypeName;
        public TextView permissIcon;
    }
}
