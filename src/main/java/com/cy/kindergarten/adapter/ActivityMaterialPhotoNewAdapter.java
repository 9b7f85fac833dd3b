/*
 * Binds image materials to rows, scaling each picture's height so the image fills the screen width
 * at its own aspect ratio. Each bind first sizes the ImageView. Then, for type "1" materials, it
 * builds an image URL from the material id and hands it to the shared ImageLoader, using the
 * view's tag to skip a load already issued for the same URL. A missing id shows a placeholder
 * image instead.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ActivityMaterialPhotoNewAdapter extends BaseAdapter {
	private Context context;
	private List<ActivityContentMaterial> activityContentMaterialList = new ArrayList<ActivityContentMaterial>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ActivityMaterialPhotoNewAdapter(Context context,
			List<ActivityContentMaterial> activityContentMaterialList) {
		this.context = context;
		this.activityContentMaterialList = activityContentMaterialList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activityContentMaterialList.size();
	}

	@Override
	public Object getItem(int positon) {
		return activityContentMaterialList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ActivityContentMaterial activityContentMaterial = activityContentMaterialList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_thematic_activity_photo_item, parent, false);
			viewHolder.activityPhotoImg = (ImageView) convertView.findViewById(R.id.thematic_avtivity_photo);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ViewGroup.LayoutParams para = viewHolder.activityPhotoImg.getLayoutParams();
		
		
		// 按图片宽高比与屏幕宽度计算高度
		float mHeight = activityContentMaterial.getHeight();
		float mWidth = activityContentMaterial.getWidth();
		float screemWidth = MainActivity.screenWidth;
		int height = (int) (mHeight /mWidth *screemWidth);
		para.height=height;
		
		viewHolder.activityPhotoImg.setLayoutParams(para);
		
		//图片 
		if (activityContentMaterial.getMaterialType().equals("1")) {
			String imageUrl = "";
			// The literal string "null" and the empty string both count as no id, so the
			// placeholder is shown.
			if (!"null".equals(activityContentMaterial.getMaterialId())
					&& activityContentMaterial.getMaterialId().length() != 0) {
				// Every "small" in the id is replaced with "big" before the id is appended to the
				// static path.
				imageUrl = "http://static-host.example/static/" + activityContentMaterial.getMaterialId().replace("small", "big");
				
				
				// The tag holds the URL last requested for this view. A recycled view bound again
				// to the same URL is not handed to the loader a second time.
				if (!imageUrl.equals(viewHolder.activityPhotoImg.getTag())) {
					viewHolder.activityPhotoImg.setTag(imageUrl);
					imageLoader = ImageLoader.getInstance();
					// The placeholder is used while loading, for an empty URI and on failure.
					// Images are disk cached only, decoded as RGB_565, scaled exactly to the view,
					// and each load waits 100 ms before it starts.
					options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.pictures_no)
							.showImageForEmptyUri(R.drawable.pictures_no)
							.showImageOnFail(R.drawable.pictures_no)
							.cacheOnDisk(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.displayer(new RoundedBitmapDisplayer(0))
							.delayBeforeLoading(100)
							.build();
					imageLoader.displayImage(imageUrl,
							viewHolder.activityPhotoImg, options);
				}
			} else {
				viewHolder.activityPhotoImg.setImageResource(R.drawable.pictures_no);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's ImageView on the row's tag, so the lookup happens only when the row is
	 * first inflated.
	 */
	static class ViewHolder {
        private ImageView activityPhotoImg;
    }

	

}
