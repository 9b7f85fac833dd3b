/*
 * Fills a list of small rounded avatars, one for each user who praised an activity. getView
 * recycles each row through a ViewHolder tag and sizes each image from the screen width that
 * MainActivity exposes statically. It then loads the picture through the Universal Image Loader
 * singleton or shows the default icon.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.bean.NewsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetailPraiseHeadPicAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list.
     */
    private List<NewsBean.MsgPraise> msgPraiseList = new ArrayList<NewsBean.MsgPraise>();
    private LayoutInflater mInflater;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ActivityDetailPraiseHeadPicAdapter(Context context,List<NewsBean.MsgPraise> msgPraiseList){
        this.context = context;
        this.msgPraiseList = msgPraiseList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return msgPraiseList.size();
    }

    @Override
    public Object getItem(int positon) {
        return msgPraiseList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The image id must not be null, since length() is called on it below.
        String headPicMaterial = msgPraiseList.get(position).getUserImageId();

        ViewHolder viewHolder;
        if(convertView == null){//只有当converView == null才会创建新的,而当convertView ！=null的时候,是可以保留上一次的样子的.
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_thematic_activity_photo_item,null);
            viewHolder.activityPhotoImg = (ImageView)convertView.findViewById(R.id.thematic_avtivity_photo);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Each image's height is set to one eighth of MainActivity.screenWidth on every bind, so
        // 1080 gives 135; the layout params must already exist from inflation.
        ViewGroup.LayoutParams para = viewHolder.activityPhotoImg.getLayoutParams();
        para.height = MainActivity.screenWidth/8;
        viewHolder.activityPhotoImg.setLayoutParams(para);

        // Only a non-empty id other than the text "null" is loaded, from the fixed base URL with
        // "big" turned into "small". Otherwise the default icon is set, which also replaces any
        // image left on a recycled view.
        if(!"null".equals(headPicMaterial) && headPicMaterial.length() != 0){
            String imageUrl = "http://upload.example/static/" + headPicMaterial;
            imageUrl = imageUrl.replace("big","small");
            this.imageLoader = ImageLoader.getInstance();
            // These are the same options as for comment rows: the default icon on load, on an
            // empty URI or on failure, memory and disk caching, and a 100-pixel corner radius.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.act_default_icon)
                    .showImageForEmptyUri(R.drawable.act_default_icon)
                    .showImageOnFail(R.drawable.act_default_icon)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer((new RoundedBitmapDisplayer(100))).build();
            this.imageLoader.displayImage(imageUrl, viewHolder.activityPhotoImg, this.options);
        }else{
            viewHolder.activityPhotoImg.setImageResource(R.drawable.act_default_icon);
        }
        return convertView;
    }
    private static class ViewHolder{
        public ImageView activityPhotoImg;
    }
}
