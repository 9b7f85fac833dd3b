/*
 * Hosts three tabs, video, photo and audio, as fragments in collectData_content and acts on the
 * files chosen in them. Selections live in the static MyAdapter.mSelectedImage and mSelectedItem
 * collections. setTabSelection clears both on every tab switch, so only files picked in the
 * current tab remain. The operate extra picks the action button: "add" returns the selection to
 * the caller with result 101, and any other value shows the upload button. The segment extra picks
 * the starting tab.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.MyAdapter;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.fragment.collectdatafragment.AudioFragment;
import com.cy.kindergarten.fragment.collectdatafragment.PhotoFragment;
import com.cy.kindergarten.fragment.collectdatafragment.VideoFragment;

import java.io.Serializable;

/**
 * 选择照片、视频、音频等界面 （一）
 */
public class LocalDataActivity extends Activity implements OnClickListener{

	private final String TAG = "LocalDataActivity";
	private TextView tvPhoto;// 点击照片
	private TextView tvVideo;// 点击视频
	private TextView tvAudio;// 点击音频
	
	private TextView tvUploadFile;// 上传文件
	private TextView tvAddFile;// 添加文件
	private TextView materilBack;// 选择素材返回
	
	
	private FragmentManager fragmentManager;
	private VideoFragment videoFragment;// 视频的fragment
	private PhotoFragment photoFragment;// 图片的fragment
	private AudioFragment audioFragment;// 音频的fragment
	
	View collectDataLayout = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_collectdata_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		tvVideo = (TextView) findViewById(R.id.selectVideo);
		tvPhoto = (TextView) findViewById(R.id.selectPhoto);
		tvAudio = (TextView) findViewById(R.id.selectAudio);
		tvUploadFile = (TextView) findViewById(R.id.uploadFile);
		tvAddFile = (TextView) findViewById(R.id.addFile);
		materilBack = (TextView) findViewById(R.id.materil_back);

		Intent intent = getIntent();
		String flag = "", operate = "";
		if (intent.hasExtra("segment")) {
			flag = intent.getStringExtra("segment");
		}

		if (intent.hasExtra("operate")) {
			operate = intent.getStringExtra("operate");
		}

		// Only the exact value "add" shows the add button; a missing or different operate value
		// shows the upload button instead.
		if (!operate.equals("") && operate.equals("add")) {
			tvAddFile.setVisibility(TextView.VISIBLE);
			tvUploadFile.setVisibility(TextView.GONE);
		} else {
			tvUploadFile.setVisibility(TextView.VISIBLE);
			tvAddFile.setVisibility(TextView.GONE);
		}

		tvVideo.setOnClickListener(this);
		tvPhoto.setOnClickListener(this);
		tvAudio.setOnClickListener(this);
		tvUploadFile.setOnClickListener(this);
		tvAddFile.setOnClickListener(this);
		materilBack.setOnClickListener(this);

		fragmentManager = getFragmentManager();
		// After recreation the fragments are found again by the tags used in setTabSelection; if
		// the fields stayed null, a second copy of each fragment would be added on top.
		if (savedInstanceState != null) {
			videoFragment = (VideoFragment) fragmentManager.findFragmentByTag("videoFragment");
			photoFragment = (PhotoFragment) fragmentManager.findFragmentByTag("photoFragment");
			audioFragment = (AudioFragment) fragmentManager.findFragmentByTag("audioFragment");
		}
		int tab = 0;
		// segment is parsed as the tab index, so "2" opens the audio tab. A non-numeric value
		// throws NumberFormatException, and without the extra the photo tab opens.
		if (!TextUtils.isEmpty(flag)) {
			tab = Integer.parseInt(flag);
			setTabSelection(tab);
		} else {
			setTabSelection(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择素材返回
		case R.id.materil_back:
			clickBack();
			break;
		// 选择视频
		case R.id.selectVideo:
			setTabSelection(0);
			break;
		// 选择图片
		case R.id.selectPhoto:
			setTabSelection(1);
			break;
		// 选择音频
		case R.id.selectAudio:
			setTabSelection(2);
			break;
		// 上传文件
		case R.id.uploadFile:
			uploadFile();
			break;
		// 添加文件
		case R.id.addFile:
			addFile();
			break;
		default:
			break;
		}
	}

	/*
	 * 点击返回
	 */
	private void clickBack() {
		finish();
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示视频，1表示照片，2表示音频。
	 */
	private void setTabSelection(int index) {
		// Clearing here means a tab switch drops every file chosen so far, including files chosen
		// in other tabs.
		MyAdapter.mSelectedImage.clear();
		MyAdapter.mSelectedItem.clear();
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// The chosen tab gets its selected drawable and highlight text colour over the reset done
		// by clearSelection. An index outside 0 to 2 commits a transaction that only hides
		// fragments, which leaves the content area empty.
		switch (index) {
		case 0:
			tvVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.select_tab_video_bg));
			tvPhoto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unselect_tab_photo_bg));
			tvAudio.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unselect_tab_audio_bg));
			tvVideo.setTextColor(Color.parseColor("#227bcf"));
			if (videoFragment == null) {
				// 如果videoFragment为空，则创建一个并添加到界面上
				videoFragment = new VideoFragment();
				// This tag must match the one looked up in onCreate, so the fragment can be found
				// again after recreation.
				transaction.add(R.id.collectData_content, videoFragment, "videoFragment");
			} else {
				// 如果videoFragment不为空，则直接将它显示出来
				transaction.show(videoFragment);
			}
			break;
		case 1:
			tvPhoto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.select_tab_photo_bg));
			tvVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unselect_tab_video_bg));
			tvAudio.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unselect_tab_audio_bg));
			tvPhoto.setTextColor(Color.parseColor("#227bcf"));
			if (photoFragment == null) {
				// 如果photoFragment为空，则创建一个并添加到界面上
				photoFragment = new PhotoFragment();
				transaction.add(R.id.collectData_content, photoFragment, "photoFragment");
			} else {
				// 如果photoFragment不为空，则直接将它显示出来
				transaction.show(photoFragment);
			}
			break;
		case 2:
			tvAudio.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.select_tab_audio_bg));
			tvVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unselect_tab_video_bg));
			tvPhoto.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unselect_tab_photo_bg));
			tvAudio.setTextColor(Color.parseColor("#227bcf"));
			if (audioFragment == null) {
				// 如果audioFragment为空，则创建一个并添加到界面上
				audioFragment = new AudioFragment();
				transaction.add(R.id.collectData_content, audioFragment, "audioFragment");
			} else {
				// 如果audioFragment不为空，则直接将它显示出来
				transaction.show(audioFragment);
			}
			break;
		default:
			break;
		}
		// The hides and the add or show are applied together on commit, so for a valid index
		// exactly one fragment is visible afterward.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		tvVideo.setBackgroundColor(Color.parseColor("#227bcf"));
		tvVideo.setTextColor(Color.parseColor("#d1eafb"));
		tvPhoto.setBackgroundColor(Color.parseColor("#227bcf"));
		tvPhoto.setTextColor(Color.parseColor("#d1eafb"));
		tvAudio.setBackgroundColor(Color.parseColor("#227bcf"));
		tvAudio.setTextColor(Color.parseColor("#d1eafb"));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden; a tab never opened still has a null field and
		// nothing to hide.
		if (videoFragment != null) {
			transaction.hide(videoFragment);
		}
		if (photoFragment != null) {
			transaction.hide(photoFragment);
		}
		if (audioFragment != null) {
			transaction.hide(audioFragment);
		}
	}
	
	/*
	 * 上传文件
	 */
	private void uploadFile() {
		// Only the size of mSelectedImage is checked here; the upload screen is started with no
		// extras, and this screen stays open beneath it.
		if (MyAdapter.mSelectedImage.size() <= 0) {
			Toast.makeText(LocalDataActivity.this, "请选择上传的文件", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			intent.setClass(LocalDataActivity.this,
					CollectDataFileUploadGridActivity.class);
			startActivity(intent);
		}
	}

	/*
	 * 添加文件
	 */
	private void addFile() {
		Log.i(TAG,"添加文件个数:"+MyAdapter.mSelectedImage.size());
		if (MyAdapter.mSelectedImage.size() <= 0) {
			Toast.makeText(LocalDataActivity.this, "请选择添加的文件", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent();
			// The static list itself goes into the Intent as a Serializable; 101 is the result
			// code EdiActivityRecordActivity checks before it reads selectedMaterils.
			intent.putExtra("selectedMaterils", (Serializable) MyAdapter.mSelectedItem);
			LocalDataActivity.this.setResult(
					101, intent);
			finish();
		}
	}

}
