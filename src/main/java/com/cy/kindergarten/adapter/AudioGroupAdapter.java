/*
 * Shows audio files grouped by folder, one row per folder with its title, a nested list of that
 * folder's audio entries through AudioChildAdapter, and a check box that selects the whole folder.
 * Folder selection lives in a static map keyed by row position and filled with false when the
 * adapter is built. A click on the check box flips that folder's entry, sets every child index in
 * AudioChildAdapter's static map to match, and adds or removes each audio path in MyAdapter's
 * shared mSelectedImage and mSelectedItem collections, tagged with type 3.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.AudioBean;
import com.cy.kindergarten.bean.UploadBean;

import java.util.HashMap;
import java.util.List;

public class AudioGroupAdapter extends BaseAdapter {
    private List<AudioBean> list;//所有分类的音频列表信息
    private ListView mGridView;
    protected LayoutInflater mInflater;
    /**
     * Static, so every instance shares it; the key is the row position and the value is whether
     * that whole folder is selected.
     */
    private static HashMap<Integer, Boolean> selectAllMap = new HashMap<Integer, Boolean>();
    private AudioChildAdapter audioChildAdapter;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AudioGroupAdapter(Context context, List<AudioBean> list, ListView gridView) {
        super();
        this.list = list;
        this.mGridView = gridView;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Must run after list is assigned, since the map is sized from it.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Puts false for every index so that getView can unbox get(position); with three folders
        // this writes keys 0, 1 and 2.
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        System.out.println("GroupAdapter position=" + position);
        final AudioBean audioBean = list.get(position);
        final ViewHolder holder;
        // A new row inflates its views once and keeps them in the tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_collectdata_group_audio_item, null);
            holder.mListViewAudio = (ListView) convertView.findViewById(R.id.collectdata_group_audio);
            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.collectdata_audio_group_title);
            holder.mUploadSelectedAll = (CheckBox) convertView.findViewById(R.id.collectdata_audio_group_upload_selected_all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTextViewTitle.setText(audioBean.getFolderName());
        // Each bind builds a fresh child adapter over this folder's audio names, so a recycled row
        // never shows the previous folder's files.
        audioChildAdapter = new AudioChildAdapter(convertView.getContext(), audioBean.getAudioName());
        holder.mListViewAudio.setAdapter(audioChildAdapter);


        // The check box is set from the map on every bind because a recycled view still carries
        // the checked state of its last row.
        if (getIsSelected().get(position)) {
            holder.mUploadSelectedAll.setChecked(true);
        } else {
            holder.mUploadSelectedAll.setChecked(false);
        }
        holder.mUploadSelectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioChildAdapter = new AudioChildAdapter(context, audioBean.getAudioName());
                holder.mListViewAudio.setAdapter(audioChildAdapter);

                // Not selected yet, so every child index is marked true and each path is added
                // unless already present, which keeps both shared collections free of duplicates.
                if (!getIsSelected().get(position)) {
                    for (int i = 0; i < audioBean.getAudioName().size(); i++) {
                        AudioChildAdapter.getIsSelected().put(i, true);
                        String audioSelectPath = audioBean.getAudioName().get(i);
                        //将选中的音频文件保存在集合对象中
                        if (!MyAdapter.mSelectedImage.contains(audioSelectPath)) {
                            MyAdapter.mSelectedImage.add(audioSelectPath);
                            MyAdapter.mSelectedItem.add(new UploadBean(audioSelectPath, 3));
                        }
                    }
                    getIsSelected().put(position, true);
                } else {
                    // Already selected, so every child index is marked false and each of this
                    // folder's paths is taken out of both shared collections.
                    for (int i = 0; i < audioBean.getAudioName().size(); i++) {
                        AudioChildAdapter.getIsSelected().put(i, false);
                        String audioSelectPath = audioBean.getAudioName().get(i);
                        for (int j = 0; j < MyAdapter.mSelectedImage.size(); j++) {
                            if (MyAdapter.mSelectedImage.contains(audioSelectPath)) {
                                MyAdapter.mSelectedImage.remove(audioSelectPath);
                                MyAdapter.mSelectedItem.remove(new UploadBean(audioSelectPath, 3));

                            }
                        }

                    }
                    getIsSelected().put(position, false);
                }
                // Redraws the nested list so its check boxes show the child map just changed.
                audioChildAdapter.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public CheckBox mUploadSelectedAll;//分类音频文件是否选中上传
         public TextView mTextViewTitle;
        public ListView mListViewAudio;//所有分类的音频列表

    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return selectAllMap;
    }

    /**
     * Replaces the map for every instance, since the field is static.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        AudioGroupAdapter.selectAllMap = isSelected;
    }


}
