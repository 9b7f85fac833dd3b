/*
 * Scans the device's audio library on a worker thread, groups file paths by a day string derived
 * from each file's last-modified time, and shows one list row per group. onCreateView starts
 * getAudios, which shows a LoadingDialog and launches the scan. The scan fills mGruopMap, reorders
 * it newest-first with StringComparator, and posts SCAN_OK or NO_STORAGE to mHandler. The handler
 * closes the dialog, turns the map into AudioBean rows through subGroupOfImage and attaches an
 * AudioGroupAdapter. mGruopMap is written by the worker thread and read by the handler only after
 * the worker has posted SCAN_OK.
 */
package com.cy.kindergarten.fragment.collectdatafragment;

import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.AudioGroupAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.bean.AudioBean;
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

public class AudioFragment extends Fragment {

    private final static String TAG = "AudioFragment";

    //扫描到的音频信息
    private HashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();

    private List<AudioBean> list = new ArrayList<AudioBean>();
    private AudioGroupAdapter audioGroupAdapter;
    private ListView mGroupGridView;

    private LoadingDialog dialog;
    /**
     * Message codes posted by the scan thread: SCAN_OK when the grouped map holds at least one
     * entry, NO_STORAGE otherwise.
     */
    private static final int SCAN_OK = 1;
    private static final int NO_STORAGE = 2;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; messages sent from the scan thread are handled there, which is where the dialog
     * and ListView are touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    dialog.hide();
                    dialog.dismiss();
                    // SCAN_OK is only posted after the map was refilled from a non-empty entry
                    // list, so the adapter receives a filled list here.
                    list = subGroupOfImage(mGruopMap);

                    audioGroupAdapter = new AudioGroupAdapter(getActivity(), list, mGroupGridView);
                    mGroupGridView.setAdapter(audioGroupAdapter);
                    break;
                case NO_STORAGE:
                    dialog.hide();
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "暂无音频存储...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View audioLayout = inflater.inflate(R.layout.fragment_collectdata_audio_layout, container, false);
        mGroupGridView = (ListView) audioLayout.findViewById(R.id.audio_listview);
        // The scan runs every time the view is created, so re-creating the view rescans and
        // replaces the adapter.
        getAudios();

        return audioLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name is looked up by this class in Constants.activityAlias; onPause
        // ends the same name so start and end stay paired.
        StatService.onPageStart(getActivity(), Constants.activityAlias.get(getClass()));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), Constants.activityAlias.get(getClass()));
    }

    //遍历音频信息
    private void getAudios() {
        // Without mounted external storage no dialog is shown and no thread starts, so the handler
        // never fires and the list is left without an adapter.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        //显示进展对框
        dialog = new LoadingDialog(getActivity());
        dialog.show();

        //子线程遍历音频
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a repeated scan does not append paths onto groups from the
                // previous one.
                mGruopMap.clear();
                Uri mAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getActivity().getContentResolver();
                // No projection or selection, so every column of every audio row is returned, in
                // the provider's default sort order.
                Cursor mCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                int mAudioCounts = mCursor.getCount();
                if (mAudioCounts > 0) {
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        String parentName;
                        String audioPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        File parentFile = new File(audioPath);
                        // The group key comes from the file's own last-modified time on disk, not
                        // from a MediaStore column.
                        long time = parentFile.lastModified();
                        parentName = DateUtil.longToMMdd(time);
                        // The first path for a key creates its list and later paths append, so
                        // each list keeps the cursor's row order.
                        if (!mGruopMap.containsKey(parentName)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(audioPath);
                            mGruopMap.put(parentName, chileList);
                        } else {
                            mGruopMap.get(parentName).add(audioPath);
                        }
                        mCursor.moveToNext();
                    }
                    // Entries are copied into a list so they can be sorted, then the map is
                    // cleared and refilled in sorted order. Because mGruopMap is a LinkedHashMap,
                    // iteration follows insertion order, and clearing first is needed since
                    // putting an existing key again would not move it.
                    List<Map.Entry<String, List<String>>> lists = new ArrayList<Map.Entry<String, List<String>>>(mGruopMap.entrySet());
                    Collections.sort(lists, new StringComparator());
                    mGruopMap.clear();
                    for (int i = 0; i < lists.size(); i++) {
                        String key = lists.get(i).getKey();
                        List<String> value = lists.get(i).getValue();
                        mGruopMap.put(key, value);
                    }
                    mCursor.close();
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

    //组装分组音频数据
    private List<AudioBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
        // An empty map yields null rather than an empty list.
        if (mGruopMap.size() == 0) {
            return null;
        }
        List<AudioBean> list = new ArrayList<AudioBean>();
        Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            // Each map entry becomes one AudioBean holding the key as folder name and the whole
            // path list as its audio names, in the map's newest-first order.
            AudioBean mAudioBean = new AudioBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();
            mAudioBean.setFolderName(key);
            mAudioBean.setAudioName(value);
            list.add(mAudioBean);
        }
        return list;
    }

    /**
     * Parses each key with the pattern below and compares the resulting longs in reverse, so later
     * days come first. Example: keys parsing to 2000 and 1000 give -1, placing the 2000 entry
     * before the 1000 one. Equal values give 0, and Collections.sort is stable, so such entries
     * keep their relative order.
     */
    private class StringComparator implements Comparator<Map.Entry<String, List<String>>> {
        @Override
        public int compare(Map.Entry<String, List<String>> lhs, Map.Entry<String, List<String>> rhs) {
            String format = "yyyy年MM月dd日";
            long str1id = DateUtil.convert2long(lhs.getKey(), format);
            long str2id = DateUtil.convert2long(rhs.getKey(), format);
            int flag = 0;
            if (str1id > str2id) {
                flag = -1;
                System.out.println("----------------1");
            } else if (str1id < str2id) {
                flag = 1;
            } else {
                flag = 0;
                System.out.println("----------------2");
            }
            return flag;
        }
    }
}
