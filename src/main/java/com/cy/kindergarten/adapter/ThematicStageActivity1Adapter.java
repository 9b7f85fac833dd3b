/*
 * Binds a stage's activities into rows that show a 1-based number, the activity title, a rounded
 * thumbnail and the content, and opens the detail screen when a row is tapped. Recycled rows get
 * their holder back from the row tag. The ImageView tag remembers the last URL requested, so
 * rebinding the same picture skips a new load. The tap sends only the activity id and subject
 * title.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.util.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ThematicStageActivity1Adapter extends BaseAdapter {
    private List<ThematicStageBean.ActivityBean> activityBeanList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    private String subjectId;
    private String parseId;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String subjectTitle;

    public ThematicStageActivity1Adapter(Context context, List<ThematicStageBean.ActivityBean> activityBeanList, String subjectTitle, String subjectId, String parseId) {
        this.subjectId = subjectId;
        this.parseId = parseId;
        this.subjectTitle = subjectTitle;
        this.context = context;
        // The caller's list is kept by reference in place of the empty initial list, so later
        // changes to that list show up in getCount and getView.
        this.activityBeanList = activityBeanList;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The click listener reads this field at tap time, so a context set here also starts the
     * detail screen for rows that were bound earlier.
     */
    public void setContext(Context context) {
        this.context = context;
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

        final ViewHolder viewHolder;
        final ThematicStageBean.ActivityBean activityBean = activityBeanList.get(position);
        // Only a fresh row is inflated and searched for its child views; a recycled row returns
        // its holder from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_thematic_content_stage_activity_item1, null);
            viewHolder.thematicActivityLayout = (RelativeLayout) convertView.findViewById(R.id.thematic_content_stage_activity_item_layout);
            viewHolder.activityPic = (ImageView) convertView.findViewById(R.id.thematic_content_stage_activity_item_thematic_pic);
            viewHolder.activityName = (TextView) convertView.findViewById(R.id.thematic_content_stage_activity_item_thematic_number);
            viewHolder.activityValue = (TextView) convertView.findViewById(R.id.thematic_content_stage_activity_item_thematic_activity_name);
            viewHolder.activityContent = (TextView) convertView.findViewById(R.id.thematic_content_stage_activity_item_thematic_activity_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are numbered from 1, so position 0 shows "1" and position 4 shows "5".
        viewHolder.activityName.setText(position + 1 + "");
        // The literal text "null" counts as an empty title and is shown blank, so a recycled row
        // never keeps an earlier title.
        if (!"null".equals(activityBean.getActivityTitle()) && !"".equals(activityBean.getActivityTitle())) {
            viewHolder.activityValue.setText(activityBean.getActivityTitle());
        } else {
            viewHolder.activityValue.setText("");
        }
        // Clearing the tag together with the placeholder makes the URL check below fail for any
        // later non-empty picture, so that picture loads again.
        if (activityBean.getActivityPic().equals("")) {
            viewHolder.activityPic.setImageResource(R.drawable.pictures_no);
            viewHolder.activityPic.setTag(null);
        } else {
            String url = "http://upload.example/static/" + ResourceUtil.toImageUrl(activityBean.getActivityPic());
            // only reload when the view does not already show this image
            if (!url.equals(viewHolder.activityPic.getTag())) {
                viewHolder.activityPic.setTag(url);
                imageLoader = ImageLoader.getInstance();
                // One placeholder covers loading, an empty URI and a failed load. Results are
                // cached in memory and on disk and drawn with corners rounded by 10 pixels.
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.pictures_no)
                        .showImageForEmptyUri(R.drawable.pictures_no)
                        .showImageOnFail(R.drawable.pictures_no).cacheInMemory(true)
                        .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
                        .build();
                imageLoader.displayImage(url, viewHolder.activityPic, options);
            }
        }

        if (!"null".equals(activityBean.getActivityContent()) && !"".equals(activityBean.getActivityContent())) {
            viewHolder.activityContent.setText(activityBean.getActivityContent());
        } else {
            viewHolder.activityContent.setText("");
        }

        // 活动
        viewHolder.thematicActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("activityId", activityBean.getActivityId());
                intent.putExtra("subjectTitle", subjectTitle);

                intent.setClass(context, ThematicContentDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public RelativeLayout thematicActivityLayout;
        public TextView activityName;
        public TextView activityValue;
        public ImageView activityPic;
        public TextView activityContent;
    }

}
