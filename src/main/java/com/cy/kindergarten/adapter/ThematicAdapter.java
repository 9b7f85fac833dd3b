/*
 * Renders the list of thematic subjects. Each row shows a cover image, a title, the last update
 * time and the recording teachers' names. A tap opens the single-activity detail screen or the
 * subject's content screen. Covers load through Universal Image Loader from a URL built by
 * ResourceUtil.toResourceUrl from the material id, with a placeholder drawable while loading, on
 * an empty URI and on failure. Rows reuse their views through ViewHolder tags.
 */
package com.cy.kindergarten.adapter;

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
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.activity.ThematicContentActivity;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.util.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThematicAdapter  extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor argument.
     */
    private List<ThematicBean> thematicBeanList=new ArrayList<ThematicBean>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Both this and options are set inside getView each time a row with a material id is bound,
     * not in the constructor.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ThematicAdapter(Context context, List<ThematicBean> thematicBeanList){
        this.context=context;
        this.thematicBeanList=thematicBeanList;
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
        return thematicBeanList.size();
    }

    @Override
    public Object getItem(int positon) {
        return thematicBeanList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ThematicBean thematicBean=thematicBeanList.get(position);
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.fragment_thematiclist_item_layout,null);
            viewHolder.thematicLayout= (RelativeLayout) convertView.findViewById(R.id.thematic_layout);
            viewHolder.thematicTitlePicImg= (ImageView) convertView.findViewById(R.id.mythematic_thematic_title_pic);
            viewHolder.thematicTitleNameText= (TextView) convertView.findViewById(R.id.mythematic_title);
            viewHolder.thematicCreateTime= (TextView) convertView.findViewById(R.id.mythematic_create_time);
            viewHolder.thematicRcordTeacherText= (TextView) convertView.findViewById(R.id.mythematic_teacher_value);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // The material id counts as absent when it is empty or the literal text "null"; a null
        // reference would throw on length().
        if(!"null".equals(thematicBean.getMaterialId())&&!(thematicBean.getMaterialId().length()==0)){
            final String imageUrl="http://media-host.example/static/"+ResourceUtil.toResourceUrl(thematicBean.getMaterialId());
            imageLoader=ImageLoader.getInstance();
            // The options are rebuilt on every bind and cached in memory and on disk; a corner
            // radius of 0 leaves the corners square.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)
                    .showImageForEmptyUri(R.drawable.pictures_no)
                    .showImageOnFail(R.drawable.pictures_no)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            imageLoader.displayImage(imageUrl, viewHolder.thematicTitlePicImg, options);
        }else {
            // Set explicitly so a recycled row does not keep the previous subject's cover.
            viewHolder.thematicTitlePicImg.setImageResource(R.drawable.pictures_no);
        }
        // The literal text "null" gets a fixed placeholder title instead.
        if (!"null".equals(thematicBean.getSubjectTitle())){
            viewHolder.thematicTitleNameText.setText(thematicBean.getSubjectTitle());
        }else {
            viewHolder.thematicTitleNameText.setText("新建专题");
        }
        // The update time and the current time use the same pattern, so character ranges line up:
        // 0–10 is the date, 11–16 is HH:mm, 5–10 is MM-dd.
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(thematicBean.getLastUpdateTime());
        String d1 = formatter.format(date);
        Date date1=new Date();
        String d2 = formatter.format(date1);
        // Example: an update earlier today shows the word for today plus "14:05"; any other day
        // shows only the month and day.
        if(d1.substring(0,10).equals(d2.substring(0,10))){
            viewHolder.thematicCreateTime.setText("今天"+d1.substring(11,16));
        }else {
            viewHolder.thematicCreateTime.setText(d1.substring(5,10));
        }
        //记录老师角标
        String recordTeacher="";
        // Names are joined with "&": teachers A, B and C give "A&B&C"; a null list leaves the text
        // empty.
        if(thematicBean.getTeachers()!=null){
            for(int i=0;i<thematicBean.getTeachers().size();i++){
                if(i==0){
                    recordTeacher+=thematicBean.getTeachers().get(i).getRealName();
                }else if(i>0){
                    recordTeacher+="&"+thematicBean.getTeachers().get(i).getRealName();
                }
            }
        }
        // Set even when empty, so a recycled row loses the previous subject's names.
        viewHolder.thematicRcordTeacherText.setText(recordTeacher);
        viewHolder.thematicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The activity count is compared as the string "1". Exactly one activity goes to
                // the detail screen with activityId and subjectTitle. Anything else goes to the
                // content screen with the cover URL (empty for an empty id), the raw material id
                // and the subject id.
                if(thematicBean.getActivityCount().equals("1")){
                    intent.putExtra("activityId", thematicBean.getActivityId());
                    intent.putExtra("subjectTitle", thematicBean.getSubjectTitle());
                    intent.setClass(context, ThematicContentDetailActivity.class);
                }else{
                    if(TextUtils.isEmpty(thematicBean.getMaterialId())){
                        intent.putExtra("materialId","");
                    }else{
                        intent.putExtra("materialId","http://media-host.example/static/"+ResourceUtil.toResourceUrl(thematicBean.getMaterialId()));
                    }
                    intent.putExtra("materialIds",thematicBean.getMaterialId());
                    intent.putExtra("subjectId",thematicBean.getSubjectId());
                    intent.setClass(context, ThematicContentActivity.class);
                }

                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Caches the row's child views so recycled rows bind without fresh lookups.
     */
    private static class ViewHolder{
         public RelativeLayout thematicLayout;
         public ImageView thematicTitlePicImg;
         public TextView thematicTitleNameText;
         public TextView thematicCreateTime;
         public TextView thematicRcordTeacherText;
    }
}
