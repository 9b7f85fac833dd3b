/*
 * Shows each material of an activity as a grid cell, picking the image by origin (fromType 1, 2 or
 * 3) and by type (1, 2 or 3). Type 2 is shown as a picture: server pictures load through
 * ImageLoader and device pictures through the helper. Type 1 gets a video frame from the device
 * but the audio icon from the server, and type 3 always gets the audio icon. fromType 3 is the add
 * tile: it hides the delete button and opens LocalDataActivity for result 1. The delete button
 * removes entries with the same file path from ActivityContentEditctivity's static list and then
 * refreshes.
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
import com.cy.kindergarten.activity.ActivityContentEditctivity;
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
 * 类的用途
 * 维护所有教案内容的在本活动的素材
 */
public class AddMaterialsAdapter extends CommonAdapter<ActivityMaterialBean> {
	private final String TAG = "AddMaterialsAdapter";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * 添加素材适配器
	 */
	public AddMaterialsAdapter(Activity activity, Context mContext, List<ActivityMaterialBean> mDatas, int itemLayoutId) {
		super(activity, mContext, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, final ActivityMaterialBean item) {
		// The placeholder is set first, so a recycled cell whose type or origin matches no branch
		// still shows the default image.
		helper.setImageResource(R.id.add_materials_item_image, R.drawable.pictures_no);
		final ImageView mImgSelect = helper.getView(R.id.add_materials_item_image);
		final ImageButton mSelect = helper.getView(R.id.add_materials_item_select);
		// The delete button is shown by default, so a recycled cell that held the add tile gets it
		// back; only the add tile hides it.
		mSelect.setVisibility(View.VISIBLE);
		if (item != null && item.getFromType() != null) {
			if (item.getFromType().intValue() == 1) {
				// 来自服务器的素材
				if (item.getType() != null) {
					if (item.getType().intValue() == 1) {
						helper.setImageResource(R.id.add_materials_item_image, R.drawable.icon_audio_img);
						helper.setType(1);
					} else if (item.getType().intValue() == 2) {
						/**说明是服务器图片*/
						String imageUrl = "http://media.school.example/static/"
								+ ResourceUtil.toImageUrl(item.getFilePath());
						ImageView addImageView = helper
								.getView(R.id.add_materials_item_image);
						imageLoader = ImageLoader.getInstance();// 得到imageloader对象
						options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.pictures_no)
								.showImageForEmptyUri(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
								.showImageOnFail(R.drawable.pictures_no)
								.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
								.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
								.displayer(new RoundedBitmapDisplayer(0)) // 圆角半径为0
								.build();
						// 使用imageloader加载网络图片
						imageLoader.displayImage(imageUrl, addImageView, options);
						helper.setType(2);
					} else if (item.getType().intValue() == 3) {
						helper.setImageResource(R.id.add_materials_item_image, R.drawable.icon_audio_img);
						helper.setType(3);
					}
				}
			} else if (item.getFromType().intValue() == 2) {
				// 来自当前设备的素材
				if (item.getType() != null) {
					if (item.getType().intValue() == 1) {
						// 视频第一帧，把加载不了的图片换成默认图片
						Bitmap videoThumbnailBitmap = GetThumbnailUtil.getVideoThumbnail(
								item.getFilePath(), 96, 96, MediaStore.Video.Thumbnails.MICRO_KIND);
						if (videoThumbnailBitmap == null) {
							InputStream is = mContext.getResources().openRawResource(R.drawable.pictures_no);
							Bitmap bmp = BitmapFactory.decodeStream(is);
							helper.setImageBitmap(R.id.add_materials_item_image, bmp);
						} else
							helper.setImageBitmap(R.id.add_materials_item_image, videoThumbnailBitmap);
						helper.setType(1);
					} else if (item.getType().intValue() == 2) {
						// Device pictures load straight from their local file path.
						helper.setImageByUrl(R.id.add_materials_item_image, item.getFilePath());
						helper.setType(2);
					} else if (item.getType().intValue() == 3) {
						helper.setImageResource(R.id.add_materials_item_image, R.drawable.icon_audio_img);
						helper.setType(3);
					}
				}
			} else if (item.getFromType().intValue() == 3) {
				// 本地资源图片
				mSelect.setVisibility(View.GONE);
				helper.setImageResource(R.id.add_materials_item_image, R.drawable.act_add_material);
			}
		}
		// A tap on the image does something only on the add tile; other cells ignore it.
		mImgSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item != null && item.getFromType() != null) {
					if (item.getFromType().intValue() == 3) {
						Intent intent = new Intent();
						intent.putExtra("operate", "add");// 告知目标页面当前为添加操作
						intent.setClass(activity, LocalDataActivity.class);
						// Request code 1 marks the result coming back from the local material
						// picker.
						activity.startActivityForResult(intent, 1);
					}
				}
			}
		});
		// The button's background switches to the active icon on press and back on release;
		// returning false lets the click listener still fire.
		mSelect.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSelect.setBackgroundResource(R.drawable.icon_delete_img_active);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					mSelect.setBackgroundResource(R.drawable.icon_delete_img);
				}
				return false;
			}
		});
		mSelect.setOnClickListener(new View.OnClickListener() {//从待上传素材列表中移除

			@Override
			public void onClick(View v) {
				Log.i(TAG, "移除前上传素材个数=" + ActivityContentEditctivity.activityMaterialBeanList.size());
				// Every entry in the shared static list whose file path equals this item's is
				// removed, so this item's file path must not be null.
				for (int i = 0; i < ActivityContentEditctivity.activityMaterialBeanList.size(); i++) {
					if (item.getFilePath().equals(ActivityContentEditctivity.activityMaterialBeanList.get(i).getFilePath())) {
						ActivityContentEditctivity.activityMaterialBeanList.remove(i);
					}
				}
				Log.i(TAG, "移除后上传素材个数=" + ActivityContentEditctivity.activityMaterialBeanList.size());
				// The grid is redrawn after removal so that the cell count is updated.
				notifyDataSetChanged();
			}
		});
	}
}
