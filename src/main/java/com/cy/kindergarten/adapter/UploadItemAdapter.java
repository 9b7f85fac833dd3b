/*
 * Shows each UploadBean as a grid or list row with a preview, an upload-status overlay and a click
 * action. getView reuses row views through a ViewHolder kept in the view tag. Type 2 rows load an
 * image, and type 1 rows show a 96x96 video thumbnail. Each row's status code is passed to
 * ViewHolder.changeStatus, which switches the overlay between pending, uploading, succeeded and
 * failed. Clicks do nothing until isUploadFinish is set. After that, a click opens a video or
 * image viewer, or for type 3 toggles audio playback through one shared MediaPlayer and the static
 * selectStartOrStop map.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ImagePagerActivity;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.util.GetThumbnailUtil;
import com.cy.kindergarten.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class UploadItemAdapter extends BaseAdapter{
    private Context  context;
    private LayoutInflater mInflater;
    private List<UploadBean> fileList;

    /**
     * Maps a row position to whether its audio counts as playing; a missing entry means not
     * playing. The map is static, so every adapter instance shares it.
     */
    public static HashMap<Integer,Boolean> selectStartOrStop = new HashMap<>();
	/**
	 * One player serves all audio rows. Each new playback releases it and replaces it, so at most
	 * one clip plays at a time.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
    private AudioManager mAudioManager = null;
    /**
     * Set from outside; until it is true, row clicks are ignored.
     */
    public boolean isUploadFinish = false;
	/**
	 * A single animated drawable shared by every uploading row. It stays null if loading fails,
	 * and case 1 of changeStatus then calls start on null.
	 */
	private GifDrawable gifFromResource;
    public UploadItemAdapter(Context context, List<UploadBean> fileList) {
        this.fileList = fileList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        try {
			gifFromResource = new GifDrawable(context.getResources(), R.drawable.uploading_dot);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    /**
     * Row ids are just positions, so they change if items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String imageUrl = fileList.get(position).getFilePath();
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflates with no parent, so the layout's root layout params are not applied against
            // the list.
            convertView = mInflater.inflate(R.layout.activity_upload_item, null);
            viewHolder.contentView = (RelativeLayout) convertView.findViewById(R.id.upload_container);
            viewHolder.filePost = (ImageView) convertView.findViewById(R.id.file_post);
            viewHolder.reupload = (ImageView) convertView.findViewById(R.id.reupload);
            viewHolder.successMark = (ImageView) convertView.findViewById(R.id.success_mark);
            viewHolder.uploadStatus= (TextView) convertView.findViewById(R.id.upload_status_text);
            viewHolder.uploadStatusView = convertView.findViewById(R.id.upload_status_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if (fileList.get(position).getType() == 2) {
            //加载图片
        	ImageLoader.getInstance(4, ImageLoader.Type.LIFO).loadImage(imageUrl, viewHolder.filePost);
        } else if (fileList.get(position).getType() == 1) {
        	//加载视频缩略图
        	viewHolder.videoMark = (ImageView) convertView.findViewById(R.id.video_mark);
			// Requests a 96x96 micro-kind frame. If no frame can be read, the bundled placeholder
			// image is decoded and shown instead.
			Bitmap videoThumbnailBitmap = GetThumbnailUtil.getVideoThumbnail(imageUrl, 96, 96, MediaStore.Images.Thumbnails.MICRO_KIND);
			if (null == videoThumbnailBitmap) {
				InputStream is = context.getResources().openRawResource(R.drawable.pictures_no);
				Bitmap bmp = BitmapFactory.decodeStream(is);
				viewHolder.filePost.setImageBitmap(bmp);
			} else {
				viewHolder.filePost.setImageBitmap(videoThumbnailBitmap);
			}
        
        }
        // Updated on every bind so the click listener, which reads the holder from the clicked
        // view's tag, sees the row's current position after recycling.
        viewHolder.position = position;

        // Resets the label so a recycled row does not keep the previous item's text; changeStatus
        // may overwrite it.
        viewHolder.uploadStatus.setText("待上传");
		viewHolder.changeStatus(fileList.get(position).getStatus());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(isUploadFinish){
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    int position = viewHolder.position;
                    UploadBean bean = fileList.get(position);
                    if (bean.getType() == 1) {

                        // Hands the local file to whatever app handles ACTION_VIEW for video/mp4.
                        Uri uri = Uri.fromFile(new File(bean.getFilePath()));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.i("URI:::::::::", uri.toString());
                        intent.setDataAndType(uri,"video/mp4");
                        context.startActivity(intent);
                    } else if (bean.getType()==2) {

                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        ArrayList<String> list = new ArrayList<>();
                        // The image pager receives a one-element list of file URIs and starts at
                        // index 0.
                        list.add("file://" + bean.getFilePath());
                        intent.putExtra("image_urls", list);
                        intent.putExtra("image_index", 0);//第一张图
                        context.startActivity(intent);

                    }else if(bean.getType() == 3){
                        //音频:播放或停止

                        if(!Boolean.TRUE.equals(selectStartOrStop.get(position))){//没播放过的没有记录,算作未播放
                            //是否有选中状态
                            for (int j = 0; j < fileList.size(); j++){
                                if(fileList.get(j).getType() == 3){
                                    if(j == position){
                                        selectStartOrStop.put(position,true);
                                    }else{
                                        selectStartOrStop.put(j,false);
                                    }
                                }
                            }

                            Log.i("upload", "[点击音频] mediaPlayer = "+ mMediaPlayer);
                            // Whatever the old player was doing, it is released before a new one
                            // is built. A released player cannot be reused.
                            if(mMediaPlayer !=null && mMediaPlayer.isPlaying()){
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                            }else if(mMediaPlayer !=null){
                                mMediaPlayer.release();
                            }

                            mMediaPlayer =null;
                            // Because of the line above, this always creates a fresh player.
                            mMediaPlayer = (mMediaPlayer == null ? new MediaPlayer() : mMediaPlayer);
                            try {
                                mMediaPlayer.setDataSource(bean.getFilePath());
                                mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                // Preparation runs in the background; playback starts only when
                                // the prepared callback fires. Any setup exception is only
                                // printed, and the row stays marked as playing.
                                mMediaPlayer.prepareAsync();
                                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {

                                        mediaPlayer.start();
                                    }
                                });
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }else{
                            // Stops the current clip and clears the flag for every audio row, so
                            // the next tap on any of them starts playback again.
                            mMediaPlayer.stop();
                            for (int j = 0; j < fileList.size(); j++){

                                if(fileList.get(j).getType() == 3){
                                    if(j == position){
                                        selectStartOrStop.put(position,false);
                                    }else{
                                        selectStartOrStop.put(j,false);
                                    }
                                }

                            }
                        }



                    }
                }
			}

        });
        
        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById. Its position field ties the
     * row to its current list index.
     */
    public class ViewHolder {
        public RelativeLayout contentView;
        public ImageView filePost;
        /**
         * Looked up only when a video row is bound. It stays set on the holder if the view is
         * later reused for another type.
         */
        public ImageView videoMark;
        public ImageView reupload;
        public ImageView successMark;
        /**
         * Created on demand in case 1 and added to contentView at runtime, unlike the other views,
         * which come from the layout.
         */
        public ImageView uploadingMark;
        public TextView uploadStatus;
        public View uploadStatusView;
        public int position;
        
        
        public void changeStatus(Integer status) {
        	// Removes any spinner left from a previous bind, so rebinding does not stack extra
        	// spinners in the container.
        	if (null != uploadingMark) {
				RelativeLayout parent = (RelativeLayout) uploadingMark.getParent();
				if(null != parent) {
					parent.removeView(uploadingMark);
				}
			}
        	// The switch unboxes status, so a null status throws. Codes outside 0 to 3 leave the
        	// overlay as it was, apart from the spinner removal above.
        	switch (status) {
        		case 0:
        		    //待上传
        			uploadStatus.setText("待上传");
                    uploadStatus.setVisibility(View.VISIBLE);
                    uploadStatusView.setVisibility(View.VISIBLE);
        			successMark.setVisibility(View.GONE);
        			break;
        		case 1:
        		    //正在上传
        			uploadingMark = new ImageView(context);
        			// A 50x50 px spinner centered in the row and brought in front of the preview.
        			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(50, 50);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    uploadingMark.setLayoutParams(lp);
                    uploadingMark.setVisibility(View.GONE);
        			uploadingMark.setImageDrawable(gifFromResource);
                    uploadStatus.setText("正在上传...");
                    contentView.addView(uploadingMark);
    				contentView.bringChildToFront(uploadingMark);
                    uploadingMark.setVisibility(View.VISIBLE);
                    // Starts the shared animation, which all uploading rows display.
                    gifFromResource.start();
        			break;
        		case 2:
        		    //上传成功
        			if (null != uploadingMark) {
                        uploadingMark.setVisibility(View.GONE);

        				// Stops the shared animation; the drawable is shared, so any other row
        				// showing it also stops.
        				gifFromResource.stop();
        			}
                    // INVISIBLE rather than GONE keeps the status area's space in the layout while
                    // the success mark appears.
                    uploadStatusView.setVisibility(View.INVISIBLE);
        			successMark.setVisibility(View.VISIBLE);
        			if (null != videoMark) {
        				videoMark.setVisibility(View.VISIBLE);
        			}
        			break;
        		case 3:
        		    //上传失败
        			if (null != uploadingMark) {
                        uploadingMark.setVisibility(View.GONE);

        				gifFromResource.stop();
        			}
        			// Relabels the status text as a retry prompt and shows the reupload icon. The
        			// success mark and status area are left as they were.
        			uploadStatus.setText("重新上传");
        			reupload.setVisibility(View.VISIBLE);
        			break;
        			
        	}
        }
    }
    
}
