/*
 * Shows a list of activity materials as rows, each with a name and a play/stop icon, and plays one
 * material's audio at a time from the network. A static map from row position to a playing flag is
 * shared by all instances. It decides the icon chosen in getView and the toggle in the click
 * handler. A static MediaPlayer, also shared, is released and recreated on each start, so starting
 * one row stops any other. The constructor resets the map only while the static initFlag is true.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMaterialAudioAdapter extends BaseAdapter {
	private static final String TAG = "ActivityMaterialAudioAdapter";
	private Context context;
	/**
	 * Static, so playback outlives any single adapter instance; each start replaces it with a new
	 * player.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Keys are row positions 0 to size-1. getView and onClick unbox the stored value, so every
	 * position shown needs an entry, which initData supplies.
	 */
	public static HashMap<Integer, Boolean> selectStartOrStop = new HashMap<Integer, Boolean>();
	/**
	 * Nothing in this class changes it, so while it stays true each new adapter clears the shared
	 * flags.
	 */
	public static boolean initFlag = true;
	AudioManager mAudioManager = null;
	private List<ActivityContentMaterial> activityContentMaterialList = new ArrayList<ActivityContentMaterial>();
	private LayoutInflater mInflater;
	
	public static HashMap<Integer, Boolean> getSelectStartOrStop() {
		return selectStartOrStop;
	}

	public static void setSelectStartOrStop(
			HashMap<Integer, Boolean> selectStartOrStop) {
		ActivityMaterialAudioAdapter.selectStartOrStop = selectStartOrStop;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ActivityMaterialAudioAdapter(Context context,
			List<ActivityContentMaterial> activityContentMaterialList) {
		this.context = context;
		this.activityContentMaterialList = activityContentMaterialList;
		mInflater = LayoutInflater.from(context);
		
		if(initFlag){
			initData();
		}
		
	}
	
	/**
	 * Puts false for each index; three materials give {0:false, 1:false, 2:false}. Keys left from
	 * a longer earlier list are not removed.
	 */
	private void initData() {
		for (int i = 0; i < activityContentMaterialList.size(); i++) {
			getSelectStartOrStop().put(i, false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ActivityContentMaterial activityContentMaterial = activityContentMaterialList.get(position);
		// Inflates the row layout once and caches its child views in a ViewHolder tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_thematic_activity_audio_item, null);
			viewHolder.activityAudioIconLayout = (RelativeLayout) convertView.findViewById(R.id.thematic_activity_audio_icon_layout);
			viewHolder.activityAudioIcon = (TextView) convertView.findViewById(R.id.thematic_activity_audio_icon);
			viewHolder.activityAudioName = (TextView) convertView.findViewById(R.id.thematic_activity_audio_name);
			viewHolder.activityAudioTime = (TextView) convertView.findViewById(R.id.thematic_activity_audio_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 音频
		viewHolder.activityAudioIcon.setBackgroundResource(R.drawable.icon_music_paly);
		viewHolder.activityAudioName.setText(activityContentMaterial.getMaterialName());
		viewHolder.activityAudioTime.setText("");
		
		// 根据播放状态设置图标
		if (getSelectStartOrStop().get(position)) {
			viewHolder.activityAudioIcon.setBackgroundResource(R.drawable.icon_music_playing);
		} else {
			viewHolder.activityAudioIcon.setBackgroundResource(R.drawable.icon_music_paly);
		}
		
		// The anonymous listener needs a final reference to this row's views.
		final ViewHolder holder = viewHolder;
		viewHolder.activityAudioIconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i(TAG, "[点击音频] position=" + position + ",playFlag="+ String.valueOf(getSelectStartOrStop().get(position)));
				// Read before any change: true means this row is the one currently marked as
				// playing.
				boolean playFlag = getSelectStartOrStop().get(position);
				
				if (!playFlag) {
					holder.activityAudioIcon.setBackgroundResource(R.drawable.icon_music_playing);
					
					// Only this position is set true, so at most one row counts as playing. Other
					// rows' icons change only when they are next bound.
					for (int i = 0; i < activityContentMaterialList.size(); i++) {
						if (i == position) {
							getSelectStartOrStop().put(position, true);
						} else {
							getSelectStartOrStop().put(i, false);
						}
					}
					
					Log.i(TAG, "[点击音频] mediaPlayer = " + mMediaPlayer);
					// A playing player is stopped and released; the next check releases a player
					// that exists but is not playing, so a fresh MediaPlayer is always built.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
					}
					mMediaPlayer = null;
					mMediaPlayer = mMediaPlayer == null ? new MediaPlayer()
							: mMediaPlayer;
					
					try {
						// The source is a fixed server address with the material id appended.
						mMediaPlayer
									.setDataSource("http://media-cdn.example/"
											+ activityContentMaterial.getMaterialId());
						
						mAudioManager = (AudioManager) context
								.getSystemService(context.AUDIO_SERVICE);
						// prepareAsync returns at once, and the prepared listener starts playback
						// when the stream is ready.
						mMediaPlayer.prepareAsync();
						mMediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										mp.start();
									}
								});
					} catch (IllegalArgumentException e) {
						// Failures are only printed, and the map still marks this row as playing.
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						
					}
				} else {
					// Stopping sets every flag to false, so afterwards no row is marked as
					// playing.
					mMediaPlayer.stop();
					
					holder.activityAudioIcon.setBackgroundResource(R.drawable.icon_music_paly);
					for (int i = 0; i < activityContentMaterialList.size(); i++) {
						if (i == position) {
							getSelectStartOrStop().put(position, false);
						} else {
							getSelectStartOrStop().put(i, false);
						}
					}
				}

			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
		public RelativeLayout activityAudioIconLayout;
		// thematic_activity_audio_icon
        public TextView activityAudioIcon;
        public TextView activityAudioName;
        public TextView activityAudioTime;
    }
	

}
