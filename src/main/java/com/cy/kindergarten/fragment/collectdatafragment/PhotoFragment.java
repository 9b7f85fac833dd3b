/*
 * Scans JPEG images in external media on a worker thread, groups their paths by a day string
 * derived from each file's last-modified time, and lists one row per group. onCreateView starts
 * getImages, which shows a LoadingDialog and launches the scan. The scan fills mGruopMap, reorders
 * it newest-first with StringComparator and posts SCAN_OK or NO_STORAGE to mHandler. The handler
 * closes the dialog, converts the map to ImageBean rows through subGroupOfImage and attaches a
 * GroupAdapter. mGruopMap is written by the worker and read by the handler only after SCAN_OK is
 * posted.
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

public class PhotoFragment extends Fragment{

    private final static String TAG = "PhotoFragment";

    //扫描到的图片信息
    private HashMap<String, List<String>> mGruopMap = new LinkedHashMap<String, List<String>>();

    private List<ImageBean> list = new ArrayList<ImageBean>();
    private GroupAdapter adapter;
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
     * fragment; the scan thread's messages are handled there, where the dialog and ListView are
     * touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_OK:
                    dialog.hide();
                    dialog.dismiss();
                    // SCAN_OK is only posted after the map was refilled from a non-empty entry
                    // list, so the adapter is given a filled list.
                    list = subGroupOfImage(mGruopMap);
                    adapter = new GroupAdapter(2,getActivity(), list,
                            mGroupGridView);
                    mGroupGridView.setAdapter(adapter);
                    break;
                case NO_STORAGE:
                    dialog.hide();
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "暂无照片存储...",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View photoLayout = inflater.inflate(R.layout.fragment_collectdata_photo_layout,container,false);
        mGroupGridView = (ListView) photoLayout.findViewById(R.id.photo_listview);
        // The scan runs every time the view is created, so re-creating the view rescans and
        // replaces the adapter.
        getImages();
        return photoLayout;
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


    //遍历图片
    private void getImages() {
        // Without mounted external storage no dialog is shown and no thread starts, so the handler
        // never fires.
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity(), "暂无外部存储",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //显示进展对框
        dialog = new LoadingDialog(getActivity());
        dialog.show();
        //子线程遍历图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a repeated scan does not append paths onto groups from the
                // previous one.
                mGruopMap.clear();
                // The query fetches only four columns, keeps only rows whose MIME type equals
                // image/jpeg and orders them by DATE_MODIFIED descending, so paths are appended to
                // each group newest first by that column.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getActivity()
                        .getContentResolver();

                //查询图片，按照最新修改时间排序
                Cursor mCursor = mContentResolver.query(mImageUri, new String[] {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.SIZE },
                        MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg" },
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                int mImageCounts = mCursor.getCount();
                if (mImageCounts > 0) {
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        String parentName;
                        String imagePath = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        File parentFile = new File(imagePath);
                        // The group key comes from the file's own last-modified time on disk, not
                        // from the DATE_MODIFIED column used for ordering.
                        long time = parentFile.lastModified();
                        parentName = DateUtil.longToMMdd(time);
                        // The first path for a key creates its list and later paths append, so
                        // each list keeps the cursor's row order.
                        if (!mGruopMap.containsKey(parentName)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(imagePath);
                            mGruopMap.put(parentName, chileList);
                        } else {
                            mGruopMap.get(parentName).add(imagePath);
                        }
                        mCursor.moveToNext();
                    }
                    // Entries are copied into a list for sorting, then the map is cleared and
                    // refilled in sorted order. mGruopMap is a LinkedHashMap, so iteration follows
                    // insertion order, and clearing first matters because putting an existing key
                    // again would not move it.
                    List<Map.Entry<String, List<String>>> lists = new ArrayList<Map.Entry<String, List<String>>>(mGruopMap.entrySet());
                    Collections.sort(lists, new StringComparator());
                    mGruopMap.clear();
                    for (int i=0; i<lists.size(); i++){
                        String key = lists.get(i).getKey();
                        List<String> value = lists.get(i).getValue();
                        mGruopMap.put(key,value);
                    }
                    mCursor.close();
                    if (lists.size() > 0){
                        mHandler.sendEmptyMessage(SCAN_OK);
                    }else {
                        mHandler.sendEmptyMessage(NO_STORAGE);
                    }
                }else {
                    mHandler.sendEmptyMessage(NO_STORAGE);
                }
            }
        }).start();
    }

    //组装分组图片数据
    private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap){
        // An empty map yields null rather than an empty list.
        if(mGruopMap.size() == 0){
            return null;
        }
        List<ImageBean> list = new ArrayList<ImageBean>();

        Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, List<String>> entry = it.next();
            ImageBean mImageBean = new ImageBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();

            mImageBean.setFolderName(key);
            // The count is the size of the group's path list.
            mImageBean.setImageCounts(value.size());
            // Each list was created holding one path, so get(0) always exists; it is the group's
            // first path in cursor order, the newest by DATE_MODIFIED.
            mImageBean.setTopImagePath(value.get(0));//获取该组的第一张图片
            mImageBean.setImagePath(value);
            list.add(mImageBean);
        }

        return list;
    }

    /**
     * Parses each key with the pattern below and compares the resulting longs in reverse, so later
     * days sort first. Example: keys parsing to 5000 and 3000 give -1, placing the 5000 entry
     * before the 3000 one. Equal values give 0 and keep their relative order because
     * Collections.sort is stable.
     */
    private class StringComparator implements Comparator<Map.Entry<String,List<String>>> {
        @Override
        public int compare(Map.Entry<String, List<String>> lhs, Map.Entry<String, List<String>> rhs) {
            String format = "yyyy年MM月dd日";
            long str1id = DateUtil.convert2long(lhs.getKey(),format);
            long str2id = DateUtil.convert2long(rhs.getKey(),format);
            int flag = 0;
            if(str1id > str2id){
                flag = -1;
                System.out.println("----------------1");
            } else if(str1id < str2id){
                flag = 1;
            } else {
                flag = 0;
                System.out.println("----------------2");
            }
            return flag;
        }
    }
}
