/*
 * Fills the material grid on the edit-record screen, one cell per ActivityMaterialBean. The cell's
 * look is chosen by source (gallery, camera, add tile) and media type. Gallery pictures load from
 * a fixed static-media prefix through Universal Image Loader, camera videos get a 96x96 local
 * thumbnail, and audio or gallery videos use the audio icon. The add tile starts LocalDataActivity
 * for a result. A cell's delete button prunes matching paths from the static
 * EdiActivityRecordActivity.activityMaterialBeanList and then refreshes the adapter.
 */
package com.cy.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.EdiActivityRecordActivity;
import com.cy.kindergarten.activity.LocalDataActivity;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.util.GetThumbnailUtil;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.InputStream;
import java.util.List;

/**
 * 编辑活动记录：添加上传材料
 *
 */
public class AddMaterialsByEdiActivityRecordAdapter extends CommonAdapter<ActivityMaterialBean> {
	private final String TAG = "AddMaterialsByEdiActivityRecordAdapter";
	
	public AddMaterialsByEdiActivityRecordAdapter(Activity activity, Context context, List<ActivityMaterialBean> mDatas,
			int itemLayoutId) {
		// Everything is handed to CommonAdapter, which supplies the activity and mContext used in
		// convert.
		super(activity, context, mDatas, itemLayoutId);
	}
	
	/**
	 * Overwritten whenever a gallery picture is bound, so only the latest loader and options are
	 * kept.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Called for each visible cell. Because views are reused, each call first restores the
	 * placeholder and a visible delete button.
	 */
	@Override
	public void convert(final ViewHolder helper, final ActivityMaterialBean item) {
		// Placeholder first, so a reused cell shows no stale picture when the item is null or its
		// type matches no branch.
		helper.setImageResource(R.id.add_materials_item_image, R.drawable.pictures_no);//添加xml配置
		final ImageView mImgSelect = helper.getView(R.id.add_materials_item_image);
		final ImageButton mSelect = helper.getView(R.id.add_materials_item_select);
		//设置默认为删除可见，作为末尾视图添加材料不可见
		mSelect.setVisibility(View.VISIBLE);
		//数据展示
		if (item!=null && item.getFromType()!=null) {
			// Gallery source: type 1 and type 3 both show the audio icon, and only type 2 is
			// fetched remotely.
			if (item.getFromType()==1) {//来源为图库
				if (item.getType()!=null) {
					if (item.getType()==1) {//视频
						helper.setImageResource(R.id.add_materials_item_image, R.drawable.icon_audio_img);//添加xml配置
						helper.setType(1);
					} else if (item.getType()==2) {//图片
						// The converted path is joined to the static-media prefix to build the
						// image address.
						String filePath = ResourceUtil.toImageUrl(item.getFilePath());//得到请求地址
						//加载远程服务器图片资源
						String url = "http://media.example/static/"+filePath;
						ImageView addImageView = helper.getView(R.id.add_materials_item_image);
				    	
				    	imageLoader = ImageLoader.getInstance();
				    	// Uses the placeholder for loading, empty URI and failure, caches in
				    	// memory and on disk, and uses a square display with a radius of 0.
				    	options = new DisplayImageOptions.Builder()
				    	.showImageOnLoading(R.drawable.pictures_no)
				    	.showImageForEmptyUri(R.drawable.pictures_no)
				    	.showImageOnFail(R.drawable.pictures_no)
				    	.cacheInMemory(true)
				    	.cacheOnDisk(true)
				    	.displayer(new RoundedBitmapDisplayer(0))
				    	.build();
				    	imageLoader.displayImage(url, addImageView, options);
					    
					    helper.setType(2);
					} else if (item.getType()==3) {//音频
						helper.setImageResource(R.id.add_materials_item_image, R.drawable.icon_audio_img);//添加xml配置
						helper.setType(3);
					}
				}
			} else if (item.getFromType()==2) {//来源调用相机
				if (item.getType()!=null) {
					if (item.getType()==1) {//视频
						// Builds a 96 by 96 micro thumbnail from the camera video file. If that
						// yields null, the placeholder is decoded from raw resources and shown
						// instead.
						Bitmap videoThumbnailBitmap = GetThumbnailUtil.getVideoThumbnail(item.getFilePath(), 96, 96, MediaStore.Images.Thumbnails.MICRO_KIND);
						if (videoThumbnailBitmap==null) {
							InputStream is = mContext.getResources().openRawResource(R.drawable.pictures_no);
					    	Bitmap bmp = BitmapFactory.decodeStream(is);
					    	helper.setImageBitmap(R.id.add_materials_item_image, bmp);
						} else {//临时处理
							helper.setImageBitmap(R.id.add_materials_item_image, videoThumbnailBitmap);
						}
						helper.setType(1);
					} else if (item.getType()==2) {//图片
						// A camera picture is a local path, so the ViewHolder loads it directly.
						helper.setImageByUrl(R.id.add_materials_item_image, item.getFilePath());
					    helper.setType(2);
					} else if (item.getType()==3) {//音频
						helper.setImageResource(R.id.add_materials_item_image, R.drawable.icon_audio_img);
						helper.setType(3);
					}
				}
			} else if (item.getFromType()==3) {//来源添加材料
				// The add tile hides its delete button and shows the add-material drawable.
				mSelect.setVisibility(View.GONE);
				helper.setImageResource(R.id.add_materials_item_image, R.drawable.act_add_material);
			}
		}
		
		// A tap on the image does something only for the add tile.
		mImgSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (item!=null && item.getFromType()!=null) {
					if (item.getFromType()==3) {//来源调用添加材料
						//进入本地数据页面查询
						Intent intent = new Intent();
						intent.putExtra("operate", "add");
						intent.setClass(activity, LocalDataActivity.class);
						// Request code 1 routes the returned selection to the hosting activity's
						// onActivityResult, and the "operate" extra is "add".
						activity.startActivityForResult(intent, 1);
					}
				}
			}
		});
		
		// Pressed and released backgrounds for the delete icon. Returning false lets the click
		// listener still run.
		mSelect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg0) {
				if(arg0.getAction() == MotionEvent.ACTION_DOWN){
					mSelect.setBackgroundResource(R.drawable.icon_delete_img_active);
				}else if(MotionEvent.ACTION_UP == arg0.getAction()){
					mSelect.setBackgroundResource(R.drawable.icon_delete_img);
				}
				return false;
			}
		});
		
		mSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "移除前上传素材个数="+EdiActivityRecordActivity.activityMaterialBeanList.size());
				// Every entry in the static list with the same file path as this item is removed,
				// compared with equals on the path, so this item's path must not be null.
				for (int i = 0; i < EdiActivityRecordActivity.activityMaterialBeanList.size(); i++) {
					if (item.getFilePath().equals(EdiActivityRecordActivity.activityMaterialBeanList.get(i).getFilePath())) {
						EdiActivityRecordActivity.activityMaterialBeanList.remove(i);
					}
				}
				Log.i(TAG, "移除后上传素材个数="+EdiActivityRecordActivity.activityMaterialBeanList.size());
				// Refreshes the grid after removal.
				notifyDataSetChanged();//重新绑定适配器为了刷新UI
			}
		});
	}
}
