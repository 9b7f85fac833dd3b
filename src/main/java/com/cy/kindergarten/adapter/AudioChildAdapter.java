/*
 * Lists audio file paths as selectable grid rows showing name, extension and size. Selection is
 * mirrored in two places. The static isSelected map holds per-position flags, while
 * MyAdapter.mSelectedImage (paths) and MyAdapter.mSelectedItem (UploadBean with type 3) hold the
 * actual selection. Each getView re-reads mSelectedImage and overwrites the position's flag, so
 * the shared MyAdapter lists decide what shows as checked. Tapping a row toggles the path in both
 * MyAdapter lists and updates the icon.
 */
package com.cy.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioChildAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    /**
     * Full audio file paths; each one supplies the displayed name, extension and size.
     */
    private List<String> audioList = new ArrayList<String>();

    /**
     * Selection flags keyed by position. The field is static, so it is shared by every
     * AudioChildAdapter instance and outlives any one of them.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public AudioChildAdapter(Context context, List<String> audioList) {
        super();
        this.context = context;
        this.audioList = audioList;
        mInflater = LayoutInflater.from(context);

        // Must run after audioList is assigned, because it seeds one flag per path.
        initData();
    }

    /**
     * Get Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Set Context
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Marks positions 0 through size-1 as unselected, so getView can unbox a flag for any position
     * in the list.
     */
    private void initData() {
        for (int i = 0; i < audioList.size(); i++) {
            getIsSelected().put(i, false);// 初始化data中的数据,均为没选中状态
        }
    }

    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public Object getItem(int positon) {
        return audioList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final String audioName = audioList.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            // A new row is inflated only when no recycled view is offered. The holder is stored as
            // the tag so later calls skip findViewById.
            convertView = mInflater.inflate(R.layout.fragment_collectdata_grid_audio_item, null);
            viewHolder.audioCurrentItem = (RelativeLayout) convertView.findViewById(R.id.collectdata_grid_audio_current_item);
            viewHolder.audioIcon = (ImageView) convertView.findViewById(R.id.collectdata_child_audio_icon);
            viewHolder.audioName = (TextView) convertView.findViewById(R.id.collectdata_child_audio_name);
            viewHolder.audioType = (TextView) convertView.findViewById(R.id.collectdata_child_audio_type);
            viewHolder.audioSize = (TextView) convertView.findViewById(R.id.collectdata_child_audio_size);
            viewHolder.audioSelectIcon = (ImageView) convertView.findViewById(R.id.collectdata_child_audio_selected_icon);;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.audioIcon.setImageResource(R.drawable.audio_icon); //初始化所有音频图标
        // The name is the text between the last "/" and the last ".", so "/sdcard/rec/talk.mp3"
        // gives "talk". A path with no "." makes subSequence throw.
        viewHolder.audioName.setText(audioName.subSequence(audioName.lastIndexOf("/")+1, audioName.lastIndexOf(".")));
        // The type is everything after the first ".", so "talk.mp3" gives "mp3".
        viewHolder.audioType.setText(audioName.substring(audioName.indexOf(".")+1));
        // Shows FileSizeUtil's result for this path with the argument 3, followed by "MB".
        viewHolder.audioSize.setText(String.valueOf(FileSizeUtil.getFileOrFilesSize(audioName, 3)) + "MB");//数据格式转换

        // 根据isSelected来设置选中图标的状况
        if (getIsSelected().get(position)) {
            viewHolder.audioSelectIcon.setImageResource(R.drawable.selected_audio);
        } else {
            viewHolder.audioSelectIcon.setImageResource(R.drawable.unselected_audio);
        }

        /**
         * 判断当前音频的选中与非选中  防止重用
         */
        if (MyAdapter.mSelectedImage.contains(audioName)) {
            viewHolder.audioSelectIcon.setImageResource(R.drawable.selected_audio);
            getIsSelected().put(position, true);
        } else {
            viewHolder.audioSelectIcon.setImageResource(R.drawable.unselected_audio);
            getIsSelected().put(position, false);
        }

        final ViewHolder holder = viewHolder;
        /**
         * 未选的音频，点击则显示选中图标 并添加数据；已选的则取消选中并移除数据
         */
        viewHolder.audioCurrentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected path is added to both MyAdapter lists as an UploadBean of type 3.
                // A selected one is removed from both.
                if (!MyAdapter.mSelectedImage.contains(audioName)){ //未被选中
                	MyAdapter.mSelectedImage.add(audioName);
                	MyAdapter.mSelectedItem.add(new UploadBean(audioName, 3));
                    holder.audioSelectIcon.setImageResource(R.drawable.selected_audio);
                    getIsSelected().put(position, true);
                }else {
                	MyAdapter.mSelectedImage.remove(audioName);
                	// Removal passes a newly built UploadBean, so it matches a stored entry only
                	// if UploadBean's equals compares by value.
                	MyAdapter.mSelectedItem.remove(new UploadBean(audioName, 3));
                    holder.audioSelectIcon.setImageResource(R.drawable.unselected_audio);
                    getIsSelected().put(position, false);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches each row's child views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        public RelativeLayout audioCurrentItem; //当前条目
        public ImageView audioIcon; //音频图标显示
        public TextView audioName; //音频名称显示
        public TextView audioType; //音频类型显示
        public TextView audioSize; //音频大小显示
        public ImageView audioSelectIcon; //选中或未选中图标显示

    }

    /**
	 * @return the isSelected
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		// Returns the static map itself, so callers can change flags for every instance.
		return isSelected;
	}

	/**
	 * @param isSelected the isSelected to set
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		// Replaces the map used by every AudioChildAdapter, including ones already built.
		AudioChildAdapter.isSelected = isSelected;
	}
}
