/*
 * Backs a grid of square thumbnails, one per material in the list, loaded through ImageLoader.
 * getView reuses item views through a ViewHolder tag and sizes each image from
 * MainActivity.screenWidth. A load starts only when the URL differs from the one tagged on the
 * ImageView, so rebinding the same item skips a reload. Materials without a usable id show a
 * placeholder and clear the tag.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 图片素材九宫格:正方形缩略图(_small)
 */
public class ActivityMaterialPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<ActivityContentMaterial> activityContentMaterialList;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;

    public ActivityMaterialPhotoAdapter(Context context, List<ActivityContentMaterial> activityContentMaterialList) {
        this.context = context;
        this.activityContentMaterialList = activityContentMaterialList;
        mInflater = LayoutInflater.from(context);
        // EXACTLY scaling decodes close to the view size and RGB_565 uses 2 bytes per pixel, which
        // keeps thumbnail memory low. The memory and disk caches let rebinding reuse loaded
        // bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no)
                .showImageOnFail(R.drawable.pictures_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return activityContentMaterialList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityContentMaterialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ActivityContentMaterial material = activityContentMaterialList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_material_photo_grid_item, parent, false);
            viewHolder.photoImg = (ImageView) convertView.findViewById(R.id.activity_material_photo_grid_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 九宫格宽度为屏幕宽度的7/10,每行3张,正方形
        ViewGroup.LayoutParams para = viewHolder.photoImg.getLayoutParams();
        // For example, a screenWidth of 1080 gives 1080*7/10 = 756, then 756/3 = 252 px, with
        // integer division at each step. This depends on MainActivity.onCreate having set
        // screenWidth, which is 0 before that.
        para.height = MainActivity.screenWidth * 7 / 10 / 3;
        viewHolder.photoImg.setLayoutParams(para);

        String materialId = material.getMaterialId();
        // The literal string "null" is treated as missing, the same as null or empty.
        if (materialId != null && !"null".equals(materialId) && materialId.length() != 0) {
            String imageUrl = "http://static-host.example/static/" + materialId;
            // Comparing against the tag avoids restarting a load for the same image when a view is
            // rebound.
            if (!imageUrl.equals(viewHolder.photoImg.getTag())) {
                viewHolder.photoImg.setTag(imageUrl);
                ImageLoader.getInstance().displayImage(imageUrl, viewHolder.photoImg, options);
            }
        } else {
            // Clearing the tag means a later valid URL on this recycled view is not mistaken for
            // one already loaded.
            viewHolder.photoImg.setTag(null);
            viewHolder.photoImg.setImageResource(R.drawable.pictures_no);
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView photoImg;
    }
}
