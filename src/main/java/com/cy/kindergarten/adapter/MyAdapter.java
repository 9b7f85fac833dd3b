/*
 * Binds image or video paths into grid cells and toggles each path's selection on tap. Selected
 * paths are kept in two static lists, mSelectedImage holding the path and mSelectedItem an
 * UploadBean with the type. These lists are shared by all instances and written directly by
 * GroupAdapter's select-all. Each bind draws a thumbnail and redraws the selection mark from
 * mSelectedImage, so a cell reflects choices made anywhere.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.util.GetThumbnailUtil;
import com.cy.kindergarten.util.ViewHolder;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 示例中包含的配图的adapter
 * 
 */
public class MyAdapter extends CommonAdapter<String> {

	public static List<String> mSelectedImage = new LinkedList<String>();//选择的图片
	public static List<UploadBean> mSelectedItem = new LinkedList<UploadBean>();//选择的图片

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	/**
	 * The placeholder is set first, so a cell shows it until a thumbnail or image arrives. The
	 * suffix test is case-sensitive: "clip.MP4" takes the image branch.
	 */
	@Override
	public void convert(final ViewHolder helper, final String item) {

		// 设置default图片
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);

		// 设置图片，动态加载
		if (item.endsWith("mp4")||item.endsWith("mov")||item.endsWith("rm") || item.endsWith("rmvb") || item.endsWith("avi")) {
			// Builds a 96×96 micro thumbnail; if that yields null, the placeholder drawable is
			// decoded from its raw stream and shown instead.
			Bitmap video_thumbnail_bitmap = GetThumbnailUtil.getVideoThumbnail(item, 96, 96, MediaStore.Images.Thumbnails.MICRO_KIND);
			if (video_thumbnail_bitmap == null) {
				InputStream inputStream = mContext.getResources().openRawResource(R.drawable.pictures_no);
				Bitmap bmp= BitmapFactory.decodeStream(inputStream);
				helper.setImageBitmap(R.id.id_item_image, bmp);
			} else {
				helper.setImageBitmap(R.id.id_item_image, video_thumbnail_bitmap);
			}
			// 1 表示视频
			helper.setType(1);
		} else {
			helper.setImageByUrl(R.id.id_item_image, item);
			// 2 表示图片
			helper.setType(2);
		}

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Clears any filter left on a recycled view before the listener is attached.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 切换选中状态
			@Override
			public void onClick(View v) {
				// The toggle is decided by whether the path is already in mSelectedImage, not by
				// the mark's visibility; the helper's position is recorded in CommonAdapter's
				// shared map.
				int position = helper.getPosition();
				if (!mSelectedImage.contains(item)) {
					mSelectedImage.add(item);
					mSelectedItem.add(new UploadBean(item, helper.getType()));
					mSelect.setImageResource(R.drawable.video_img_selected);
					mSelect.setVisibility(View.VISIBLE);
					CommonAdapter.getIsSelected().put(position,true);
				} else {
					mSelectedImage.remove(item);
					mSelectedItem.remove(new UploadBean(item, helper.getType()));
					mSelect.setVisibility(View.INVISIBLE);
					mImageView.setColorFilter(null);
					CommonAdapter.getIsSelected().put(position,false);
				}
			}
		});

		// 是否被选择，从而设置选中标记
		if (mSelectedImage.contains(item)) {
			mSelect.setImageResource(R.drawable.video_img_selected);
			mSelect.setVisibility(View.VISIBLE);
		} else {
			mSelect.setVisibility(View.INVISIBLE);
		}

	}

}
