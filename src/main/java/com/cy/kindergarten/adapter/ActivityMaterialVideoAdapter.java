/*
 * Binds video materials to rows that show a thumbnail, and opens VideoPlayActivity with a play URL
 * when the thumbnail is tapped. For a type "3" material with an id, the thumbnail URL comes from
 * ResourceUtil.toSubffixBigJpg on that id and is loaded by the shared ImageLoader on every bind.
 * Otherwise a default video picture is shown. The tap handler builds the play URL from the same id
 * through ResourceUtil.toQcCloudVideoUrl and passes it as the "playUrl" extra.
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

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.VideoPlayActivity;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.util.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ActivityMaterialVideoAdapter extends BaseAdapter {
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

	public ActivityMaterialVideoAdapter(Context context,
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
		final ActivityContentMaterial activityContentMaterial = activityContentMaterialList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so layout_ attributes on the item's root view are not
			// applied.
			convertView = mInflater.inflate(R.layout.activity_thematic_activity_video_item, null);
			viewHolder.activityVideoLayout = (RelativeLayout) convertView.findViewById(R.id.thematic_activity_video_layout);
			viewHolder.activityVideoImg = (ImageView) convertView.findViewById(R.id.thematic_activity_video);
			viewHolder.activityVideoPlayIcon = (ImageView) convertView.findViewById(R.id.thematic_activity_video_play_icon);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = "";
		// Only type "3" materials get a thumbnail set here. Other types leave a recycled view's
		// previous image in place.
		if (activityContentMaterial.getMaterialType().equals("3")) {
			// Both the literal "null" and an empty id fall back to the default picture.
			if (!"null".equals(activityContentMaterial.getMaterialId())
					&& activityContentMaterial.getMaterialId().length() != 0) {
				imageUrl = "http://static-host.example/static/" + ResourceUtil.toSubffixBigJpg(activityContentMaterial.getMaterialId());
					
					imageLoader = ImageLoader.getInstance();
					// Options are rebuilt on every bind. Thumbnails are cached in memory and on
					// disk, and the default video picture is shown while loading, for an empty URI
					// and on failure.
					options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.video_default_pic)
							.showImageForEmptyUri(R.drawable.video_default_pic)
							.showImageOnFail(R.drawable.video_default_pic)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.displayer(new RoundedBitmapDisplayer(0))
							.build();
					
			    			// There is no tag check, so a recycled view is handed to the loader
			    			// again even for the same URL.
			    			imageLoader.displayImage(imageUrl, viewHolder.activityVideoImg, options);
			} else {
				viewHolder.activityVideoImg.setImageResource(R.drawable.video_default_pic);
			}
		}
		
		// The listener is replaced on each bind so it refers to this row's material. It fires
		// whatever the material type.
		viewHolder.activityVideoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = ResourceUtil.toQcCloudVideoUrl("http://media-cdn.example/" + activityContentMaterial.getMaterialId());
				
				Intent intent = new Intent();
				intent.putExtra("playUrl", path);
				intent.setClass(context, VideoPlayActivity.class);
				// Starting an activity from a context that is not an Activity, without
				// FLAG_ACTIVITY_NEW_TASK, throws, so the adapter expects an Activity context.
				context.startActivity(intent);
			
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Keeps the row's views on the row's tag, so findViewById runs only on first inflation.
	 */
	private static class ViewHolder {
		private RelativeLayout activityVideoLayout;
		public ImageView activityVideoImg;
		public ImageView activityVideoPlayIcon;
	}

	

}
