/*
 * Binds each activity record in the list to one row that shows its number, its text, its photos,
 * its videos and its audio clips. getView reuses rows through a ViewHolder stored in the view's
 * tag. One photo is sized to the screen width, while any other count goes to a nested photo list;
 * video and audio lists get new adapters on each bind. Photo taps build large-image addresses and
 * open ImagePagerActivity through imageBrower. When isMeActivity is true, an edit/delete popup
 * either starts EdiActivityRecordActivity for result 301 with all of the record's materials, or
 * asks an ActivityService to delete the record at that row position.
 */
package com.cy.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.EdiActivityRecordActivity;
import com.cy.kindergarten.activity.ImagePagerActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.bean.ActionItem;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityRecord;
import com.cy.kindergarten.service.ActivityService;
import com.cy.kindergarten.util.Util;
import com.cy.kindergarten.widget.ActivityRecordEdiPopup;
import com.cy.kindergarten.widget.ActivityRecordEdiPopup.OnItemOnClickListener;
import com.cy.kindergarten.widget.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecordAdapter extends BaseAdapter {
	private final static String TAG = "ActivityRecordAdapter";
	private LayoutInflater mInflater; // 得到一个LayoutInfalter对象用来导入布局
	private Context context;
	private Activity activity;
	/**
	 * The constructor replaces this empty list with the caller's own list object, so getCount and
	 * getView read the caller's list directly.
	 */
	private List<ThematicStageActivityBean.ActivityRecord> activityRecordList = new ArrayList<ActivityRecord>();
	/**
	 * imageLoader and options are filled inside getView, and only when a single photo needs a new
	 * load.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	MediaPlayer mMediaPlayer = new MediaPlayer();
	AudioManager mAudioManager = null;

	// 判断是否为我的主题
	private boolean isMeActivity;
	// 主题标题
	private String subjectTitle;
	// 活动标题
	private String activityTitle;
	// 活动图片
	private String activityPic;

	/**
	 * These three fields hold only the adapters made for the row bound most recently, because each
	 * getView call overwrites them.
	 */
	private ActivityMaterialPhotoNewAdapter photoAdapter;
	private ActivityMaterialVideoNewAdapter videoAdapter;
	private ActivityMaterialAudioAdapter audioAdapter;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * context is used for inflating rows and starting screens, while activity must be an Activity
	 * because the edit screen is started from it for a result.
	 */
	public ActivityRecordAdapter(boolean isMeActivity, Context context,
			Activity activity,
			List<ActivityRecord> activityRecordList, String subjectTitle,
			String activityTitle, String activityPic) {
		this.isMeActivity = isMeActivity;
		this.subjectTitle = subjectTitle;
		this.activityTitle = activityTitle;
		this.activityPic = activityPic;
		this.context = context;
		this.activity = activity;
		this.activityRecordList = activityRecordList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activityRecordList.size(); // 返回列表的长度
	}

	@Override
	public Object getItem(int positon) {
		return activityRecordList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are stable only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Read before the reuse branch and kept final so that the click listeners created below
		// capture this row's record.
		final ActivityRecord activityRecord = activityRecordList.get(position);

		// 使用缓存机制复用convertView
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_thematic_activity_record_item, parent,
					false);

			viewHolder.activityRecordContentNumberTx = (TextView) convertView
					.findViewById(R.id.thematic_activity_record_number);
			viewHolder.activityRecordUpdateImg = (ImageView) convertView
					.findViewById(R.id.thematic_activity_record_item_update_icon);
			viewHolder.activityRecordContentTx = (TextView) convertView
					.findViewById(R.id.thematic_activity_record_content);
			viewHolder.activityRecordPhotoOneLayout = (RelativeLayout) convertView
					.findViewById(R.id.thematic_activity_record_photo_one_layout);
			viewHolder.activityRecordPhotoOneImg = (ImageView) convertView
					.findViewById(R.id.thematic_activity_record_photo_one);
			viewHolder.activityRecordPhotoGv = (MyListView) convertView
					.findViewById(R.id.thematic_activity_record_photo_list);
			viewHolder.activityRecordVideoLv = (MyListView) convertView
					.findViewById(R.id.thematic_activity_record_video_list);
			viewHolder.activityRecordAudioLv = (MyListView) convertView
					.findViewById(R.id.thematic_activity_record_audio_list);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The label is 1-based: position 0 shows 记录1.
		viewHolder.activityRecordContentNumberTx.setText("记录"+(position + 1));
		// Hidden first and then shown only for isMeActivity, so a recycled row never keeps a state
		// from an earlier bind.
		viewHolder.activityRecordUpdateImg.setVisibility(View.GONE);
		if (isMeActivity) {
			viewHolder.activityRecordUpdateImg.setVisibility(View.VISIBLE);
		}

		// An empty text and the literal text "null" both show as a blank line.
		if (!TextUtils.isEmpty(activityRecord.getRecordContent())&&!activityRecord.getRecordContent().equals("null")) {
			viewHolder.activityRecordContentTx.setText(activityRecord
					.getRecordContent());
		} else {
			viewHolder.activityRecordContentTx.setText("");
		}

		// Only exactly one photo uses the large single-image layout; zero or two or more photos go
		// to the nested photo list.
		if (activityRecord.getRecorderPhotoMaterials().size() == 1) {
			ViewGroup.LayoutParams para = viewHolder.activityRecordPhotoOneLayout
					.getLayoutParams();
			float mHeight = activityRecord.getRecorderPhotoMaterials().get(0)
					.getHeight();
			float mWidth = activityRecord.getRecorderPhotoMaterials().get(0)
					.getWidth();

			// The height keeps the photo's aspect ratio at full screen width: a photo 800 wide and
			// 600 high on a 1080-pixel screen gives 600/800 × 1080 = 810.
			float screemWidth = MainActivity.screenWidth;

			// 按图片宽高比撑满屏幕宽度
			int height = (int) ((mHeight / mWidth) * screemWidth);
			para.width = MainActivity.screenWidth;
			para.height = height;

			viewHolder.activityRecordPhotoOneLayout.setLayoutParams(para);

			String oneMaterialId = activityRecord.getRecorderPhotoMaterials()
					.get(0).getMaterialId();
			// Each "small" in the id becomes "big", so the single view asks for the larger file;
			// the tap handlers below make the same swap.
			oneMaterialId = oneMaterialId.replace("small", "big");
			// A literal "null" id or an empty id shows the placeholder instead of a network load.
			if ("null".equals(oneMaterialId) || (oneMaterialId.length() == 0)) {
				viewHolder.activityRecordPhotoOneImg
						.setImageResource(R.drawable.pictures_no);
			} else {
				String imageUrl = "http://media.school.example/static/" + oneMaterialId;
				// The tag holds the address last requested for this ImageView, so a recycled row
				// that already shows this image does not load it again.
				if (!imageUrl.equals(viewHolder.activityRecordPhotoOneImg
						.getTag())) {
					viewHolder.activityRecordPhotoOneImg.setTag(imageUrl);

					imageLoader = ImageLoader.getInstance();// 得到imageloader对象
					// The placeholder is shown while loading, for an empty address and on failure;
					// results are cached in memory and on disk, and a radius of 0 keeps square
					// corners.
					options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.pictures_no)
							.showImageForEmptyUri(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.pictures_no)
							.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
							.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
							.displayer(new RoundedBitmapDisplayer(0)) // 圆角半径为0
							.build();
					// 使用imageloader加载网络图片
					imageLoader.displayImage(imageUrl,
							viewHolder.activityRecordPhotoOneImg, options);
				}
			}

			// The single-image layout and the photo list are switched together, so only one of
			// them is visible.
			viewHolder.activityRecordPhotoOneLayout.setVisibility(View.VISIBLE);
			viewHolder.activityRecordPhotoGv.setVisibility(View.GONE);
		} else {
			// A new photo adapter is made on every bind, even when the record has no photos.
			photoAdapter = new ActivityMaterialPhotoNewAdapter(
					convertView.getContext(),
					activityRecord.getRecorderPhotoMaterials());
			viewHolder.activityRecordPhotoGv.setAdapter(photoAdapter);

			viewHolder.activityRecordPhotoOneLayout.setVisibility(View.GONE);
			viewHolder.activityRecordPhotoGv.setVisibility(View.VISIBLE);
		}

		// Video and audio lists get new adapters on every bind, so a recycled row never shows
		// another record's media.
		videoAdapter = new ActivityMaterialVideoNewAdapter(
				convertView.getContext(),
				activityRecord.getRecorderVideoMaterials());
		viewHolder.activityRecordVideoLv.setAdapter(videoAdapter);
		audioAdapter = new ActivityMaterialAudioAdapter(
				convertView.getContext(),
				activityRecord.getRecorderAudioMaterials());
		viewHolder.activityRecordAudioLv.setAdapter(audioAdapter);
		// The existing params object is changed in place, giving the audio list full screen width
		// and a height that wraps its content.
		ViewGroup.LayoutParams lpAudio = viewHolder.activityRecordAudioLv
				.getLayoutParams();
		lpAudio.width = MainActivity.screenWidth;
		lpAudio.height = LayoutParams.WRAP_CONTENT;

		// A new 150×40 dp popup is built on each bind; its two actions are added in order, so
		// index 0 is edit and index 1 is delete, matching the positions checked in onItemClick.
		viewHolder.recordEdiPopup = new ActivityRecordEdiPopup(context,
				Util.dip2px(context, 150), Util.dip2px(context, 40));
		viewHolder.recordEdiPopup.addAction(new ActionItem(context, "编辑",
				R.drawable.icon_act_record_edit));
		viewHolder.recordEdiPopup.addAction(new ActionItem(context, "删除",
				R.drawable.icon_act_record_delete));

		// The holder is copied into a final local so the anonymous listener can reach this row's
		// popup.
		final ViewHolder holder = viewHolder;
		viewHolder.activityRecordUpdateImg
				.setOnClickListener(new OnClickListener() {
					// 点击下拉按钮事件
					@Override
					public void onClick(View v) {
						holder.recordEdiPopup
								.setAnimationStyle(R.style.cricleBottomAnimation);
						// The item listener is set after the popup is shown, and each click on the
						// button replaces it.
						holder.recordEdiPopup.showMine(v);
						holder.recordEdiPopup
								.setItemOnClickListener(new OnItemOnClickListener() {
									@Override
									public void onItemClick(ActionItem item,
											int positions) {
										// 编辑
										// positions==0
										if (positions == 0) {
											// Edit mode is passed as "update" together with the
											// record's ids, title and text, so the edit screen
											// starts from the current values.
											Intent intent = new Intent();
											intent.putExtra(
													"activityRecordOperate",
													"update");
											intent.putExtra("recordId",
													activityRecord
															.getRecordId());
											intent.putExtra("activityId",
													activityRecord
															.getActivityId());
											intent.putExtra("activityTitle",
													activityRecord
															.getActivityTitle());

											intent.putExtra(
													"activityRecordContent",
													activityRecord
															.getRecordContent());

											// 此处将三种素材类型重新集合作为具体编辑页面的初始值
											List<ActivityContentMaterial> activityContentMaterialList = new ArrayList<ActivityContentMaterial>();
											// The merged list keeps this order: videos, then audio
											// clips, then photos.
											for (ActivityContentMaterial videoMa : activityRecord
													.getRecorderVideoMaterials()) {
												activityContentMaterialList
														.add(videoMa);
											}
											for (ActivityContentMaterial audioMa : activityRecord
													.getRecorderAudioMaterials()) {
												activityContentMaterialList
														.add(audioMa);
											}
											for (ActivityContentMaterial photoMa : activityRecord
													.getRecorderPhotoMaterials()) {
												activityContentMaterialList
														.add(photoMa);
											}

											// The list is cast to Serializable so it fits
											// putExtra; its elements must be serializable too for
											// the extra to be written.
											intent.putExtra(
													"activityRecordContentMaterialList",
													(Serializable) activityContentMaterialList);
											intent.setClass(context,
													EdiActivityRecordActivity.class);
											// Request code 301 lets the activity's result handler
											// tell a return from the edit screen apart from other
											// results.
											activity.startActivityForResult(
													intent,
													301);
										} else if (positions == 1) {
											// 删除
											ActivityService activityService = new ThematicContentDetailActivity(
													context);
											activityService
													.deleteActivityRecord(
															context,
															activityRecord
																	.getRecordId(),
															position);
										}
									}
								});
					}
				});

		// 点击item中的一张图片事件
		viewHolder.activityRecordPhotoOneImg
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// This branch shows exactly one photo, so the list has one address and the
						// viewer opens at index 0.
						List<ActivityContentMaterial> materials = activityRecord
								.getRecorderPhotoMaterials();
						ArrayList<String> urls = new ArrayList<String>();

						// 重新构造image_urls列表，用于浏览组件加载大图
						for (int i = 0; i < materials.size(); i++) {
							ActivityContentMaterial activityContentMaterial = materials
									.get(i);
							String imageUrl = "http://media.school.example/static/"
									+ activityContentMaterial.getMaterialId();
							// The swap runs on the whole address string, turning each "small" into
							// "big" as in the single-image load.
							imageUrl = imageUrl.replace("small", "big");
							urls.add(imageUrl);
						}
						int position = 0;
						imageBrower(position, urls);
					}
				});

		// 点击多张图片事件
		viewHolder.activityRecordPhotoGv
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						List<ActivityContentMaterial> materials = activityRecord
								.getRecorderPhotoMaterials();
						ArrayList<String> urls = new ArrayList<String>();

						// 重新构造image_urls列表，用于浏览组件加载大图
						for (int i = 0; i < materials.size(); i++) {
							ActivityContentMaterial activityContentMaterial = materials
									.get(i);
							String imageUrl = "http://media.school.example/static/"
									+ activityContentMaterial.getMaterialId();
							imageUrl = imageUrl.replace("small", "big");
							urls.add(imageUrl);
						}
						// Here position is the tapped cell in the photo list, not the row, so the
						// viewer opens at the photo that was tapped.
						imageBrower(position, urls);
					}
				});
		return convertView;
	}

	/**
	 * 打开图片查看器
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// The viewer reads the addresses from "image_urls" and the start index from "image_index".
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Caches one row's child views and its popup in the row's tag.
	 */
	private static class ViewHolder {
		public TextView activityRecordContentNumberTx;
		public ImageView activityRecordUpdateImg;
		public TextView activityRecordContentTx;
		public RelativeLayout activityRecordPhotoOneLayout;
		public ImageView activityRecordPhotoOneImg;
		public MyListView activityRecordPhotoGv;
		public MyListView activityRecordVideoLv;
		public MyListView activityRecordAudioLv;
		private ActivityRecordEdiPopup recordEdiPopup;
	}

}
