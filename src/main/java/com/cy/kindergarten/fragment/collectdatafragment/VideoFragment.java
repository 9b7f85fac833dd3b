/*
 * Lists the device's videos grouped by the day each file was last modified, newest day first.
 * getVideos queries the MediaStore on a worker thread, fills the shared mGruopMap, reorders it
 * with StringComparator and posts SCAN_OK or NO_STORAGE to mHandler. The handler runs on the
 * thread that built the fragment; it turns the map into ImageBean groups through subGroupOfImage
 * and binds them to the list. A loading dialog opens before the thread starts and is closed by
 * either handler branch. scanSdCard hands DCIM/Camera files to the media scanner and only logs the
 * results.
 */
package com.cy.kindergarten.fragment.collectdatafragment;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.GroupAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.bean.ImageBean;
import com.cy.kindergarten.util.DateUtil;
import com.cy.kindergarten.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoFragment extends Fragment {

	private static final String TAG = "VideoFragment";
	private ListView mGroupGridView;

	/**
	 * Keys are date strings from each file's last-modified time, and values are that day's paths
	 * in cursor order. As a LinkedHashMap it keeps the order entries are re-inserted after
	 * sorting, which is the order the groups are shown in. It is written on the worker thread and
	 * read by mHandler.
	 */
	private HashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();

	private GroupAdapter adapter;
	private List<ImageBean> list = new ArrayList<ImageBean>();
	private LoadingDialog dialog;

	private static final int SCAN_OK = 1;
	private static final int NO_STORAGE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View videoLayout = inflater.inflate(R.layout.fragment_collectdata_video_layout, container, false);
		mGroupGridView = (ListView) videoLayout.findViewById(R.id.video_listview);
		// Runs while the view is created, so mGroupGridView is already set by the time the handler
		// binds an adapter.
		getVideos();
		return videoLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService
				.onPageStart(getActivity(), Constants.activityAlias.get(getClass()));
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), Constants.activityAlias.get(getClass()));
	}

	private void scanSdCard() {

		String mFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		mFilePath += "/DCIM/Camera";
		File picDir = new File(mFilePath);
		if (picDir.exists() && picDir.isDirectory()) {
			File[] fileArray = picDir.listFiles();
			for (int i = 0; i < fileArray.length; i++) {
				File f = fileArray[i];
				if (f.isFile()) {
					String fileName = f.getName();
					// Files with any other ending are skipped; endsWith is case-sensitive, so a
					// name ending in .MP4 is skipped too.
					if (!fileName.endsWith(".mp4") && !fileName.endsWith(".mp3")
							&& !fileName.endsWith(".jpg")) {
						continue;
					}
					String pathName = f.getAbsolutePath();

					Context context = getActivity().getApplicationContext();
					MediaScannerConnection.scanFile(
							context,
							new String[] { pathName },
							null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									Log.i(TAG, "Scanned " + path + ":");
									Log.i(TAG, "-> uri=" + uri);
								}
							});

				}
			}
		}
	}

	private void getVideos() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), "暂无外部存储", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new LoadingDialog(getActivity());
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
				
					mGruopMap.clear();
					ContentResolver mContentResolver = getActivity()
							.getContentResolver();
					String[] mVideoProjection = { MediaStore.Video.Media.DATA };
					Cursor mCursor = mContentResolver.query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							mVideoProjection, null, null,
							MediaStore.Video.Media.TITLE);
					if (mCursor != null && mCursor.getColumnCount() > 0) {
						mCursor.moveToFirst();
						while (mCursor.isAfterLast() == false) {
							String path = mCursor.getString(mCursor
									.getColumnIndex(MediaStore.Video.Media.DATA));
							// Groups by the day the file on disk was last modified, not by any
							// MediaStore date, so two videos touched on the same day land in one
							// list.
							String parentName = DateUtil.longToMMdd(new File(path).lastModified());
							if (!mGruopMap.containsKey(parentName)) {
								List<String> chileList = new ArrayList<String>();
								chileList.add(path);
								mGruopMap.put(parentName, chileList);
							} else {
								mGruopMap.get(parentName).add(path);
							}
							mCursor.moveToNext();
						}
						// The map cannot be sorted in place, so its entries are sorted as a list;
						// clearing and re-inserting into the LinkedHashMap then fixes that order
						// for iteration.
						List<Map.Entry<String, List<String>>> lists = new ArrayList<Map.Entry<String, List<String>>>(
								mGruopMap.entrySet());
						Collections.sort(lists, new StringComparator());
						mGruopMap.clear();
						for (int i = 0; i < lists.size(); i++) {
							String key = lists.get(i).getKey();
							List<String> value = lists.get(i).getValue();
							mGruopMap.put(key, value);
						}

						mCursor.close();
						// A cursor with columns but no rows leaves lists empty and is reported the
						// same way as a missing cursor.
						if (lists.size() > 0) {
							mHandler.sendEmptyMessage(SCAN_OK);
						} else {
							mHandler.sendEmptyMessage(NO_STORAGE);
						}
					} else {
						mHandler.sendEmptyMessage(NO_STORAGE);
					}
				}
			}).start();
		}
	}

	/**
	 * Orders date keys newest first. Each key is parsed with the year-month-day pattern and the
	 * larger time value sorts earlier, so a key for the 5th comes before one for the 3rd of the
	 * same month. Keys that parse to the same time compare equal.
	 */
	private class StringComparator implements Comparator<Map.Entry<String, List<String>>> {

		@Override
		public int compare(Map.Entry<String, List<String>> o1,
				Map.Entry<String, List<String>> o2) {
			long l = DateUtil.convert2long(o1.getKey(), "yyyy年MM月dd日");
			long l2 = DateUtil.convert2long(o2.getKey(), "yyyy年MM月dd日");
			int i = 0;
			if (l > l2) {
				System.out.println("----------------1");
				i = -1;
			} else if(l < l2) {
				i = 1;
			} else {
				System.out.println("----------------2");
				i = 0;
			}
			return i;
		};
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				dialog.hide();
				dialog.dismiss();
				// SCAN_OK is sent only after the map has been filled and sorted, so it is read
				// here in its final order.
				list = subGroupOfImage(mGruopMap);
				adapter = new GroupAdapter(1, getActivity(), list, mGroupGridView);
				mGroupGridView.setAdapter(adapter);
				break;
			case NO_STORAGE:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getActivity(), "暂无视频存储...",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds one ImageBean per date group in map order: the key becomes the folder name, the list
	 * size the count and the first path the cover. Returns null for an empty map. A group is only
	 * ever created with its first path added, so get(0) always finds one. For example, three
	 * videos, two of them from one day, give two beans with counts 2 and 1.
	 */
	private List<ImageBean> subGroupOfImage(
			HashMap<String, List<String>> mGruopMap) {
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBean> list = new ArrayList<ImageBean>();

		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));
			mImageBean.setImagePath(value);
			list.add(mImageBean);
		}
		return list;
	}

}
