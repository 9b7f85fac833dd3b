/*
 * Builds one list row per image folder: the folder name, a nested grid of its images and a
 * select-all checkbox. Each row's checkbox state lives in a static map keyed by row position,
 * which all instances share. The constructor resets the entries for the current list to false.
 * Clicking a row's checkbox flips its entry and adds or removes that folder's paths in MyAdapter's
 * static selection lists. It also sets CommonAdapter's per-image flags, then binds a fresh grid
 * adapter so the row redraws.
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
import com.cy.kindergarten.bean.ImageBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.MyImageView;

import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private ListView mGridView;
	protected LayoutInflater mInflater;
	private MyAdapter adapter;
	private List<ImageBean> list;
	private int mediaType;
	//用来控制CheckBox的选中状况
    private static HashMap<Integer,Boolean> selectAllMap = new HashMap<Integer,Boolean>();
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

	/**
	 * initData must run after list is assigned, because it iterates over it to seed the shared
	 * map.
	 */
	public GroupAdapter(int mediaType,Context context, List<ImageBean> list, ListView mGridView) {
		this.mediaType=mediaType;
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
		initData();
	}
	//初始话数据
    private void initData() {
        // Only keys 0 to size-1 are reset, so entries left from an earlier, longer list keep their
        // old values in the static map.
        for (int i = 0; i < list.size(); i++) {
        	getIsSelected().put(i,false);
        }
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("GroupAdapter position=" + position);
		final ImageBean mImageBean = list.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_group_item, null);
			viewHolder.mGridViewImages = (ImagesGridView) convertView.findViewById(R.id.group_images);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
			viewHolder.mUploadSelectedAll = (CheckBox) convertView.findViewById(R.id.upload_selected_all);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
		// A new MyAdapter is built on every bind, so the adapter field always holds the grid
		// adapter of the most recently bound or clicked row.
		adapter = new MyAdapter(convertView.getContext(), mImageBean.getImagePath(), R.layout.grid_child_item);
		viewHolder.mGridViewImages.setAdapter(adapter);
		// Unboxing relies on initData having stored an entry for every position.
		if (getIsSelected().get(position)) {
            viewHolder.mUploadSelectedAll.setChecked(true);
        } else {
        	viewHolder.mUploadSelectedAll.setChecked(false);
        }
		// The listener captures this final copy to get the row's context when it rebuilds the grid
		// adapter.
		final View cvView=convertView;
		viewHolder.mUploadSelectedAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				adapter = new MyAdapter(cvView.getContext(), mImageBean.getImagePath(), R.layout.grid_child_item);
				viewHolder.mGridViewImages.setAdapter(adapter);
				if(!getIsSelected().get(position)){
					// CommonAdapter flags are keyed by image index within the folder, so a folder
					// of 3 images sets keys 0, 1 and 2.
					for (int i = 0; i < mImageBean.getImagePath().size(); i++) {
						(CommonAdapter.getIsSelected()).put(i,true);						
						String item=mImageBean.getImagePath().get(i);
						// Paths already chosen, for example picked one by one in the grid, are not
						// added to the selection lists a second time.
						if(!MyAdapter.mSelectedImage.contains(item)){
							MyAdapter.mSelectedImage.add(item);
							MyAdapter.mSelectedItem.add(new UploadBean(item, mediaType));
						}
					}
					getIsSelected().put(position,true);
				}
				else{
					for (int i = 0; i < mImageBean.getImagePath().size(); i++) {
						(CommonAdapter.getIsSelected()).put(i,false);						
						String item=mImageBean.getImagePath().get(i);
						for(int j=0;j<MyAdapter.mSelectedImage.size();j++){
							MyAdapter.mSelectedImage.remove(item);
							MyAdapter.mSelectedItem.remove(new UploadBean(item,mediaType));
						}
						MyAdapter.mSelectedImage.remove(item);
						MyAdapter.mSelectedItem.remove(new UploadBean(item, mediaType));
					}
					getIsSelected().put(position,false);

				}
				// Redraws the new grid so its checkboxes reflect the CommonAdapter flags just
				// written.
				adapter.notifyDataSetChanged();
			}
			
		});

		return convertView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;// 海报图标
		public TextView mTextViewTitle;// 海报标题
		public TextView mTextViewCounts;// 包含图片数目
		public ImagesGridView mGridViewImages;// 每个分类具体图片 GridView
		public CheckBox mUploadSelectedAll;//全选按钮
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return selectAllMap;
	}

	/**
	 * Replaces the map shared by every GroupAdapter instance, not just one.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		GroupAdapter.selectAllMap = isSelected;
	}

}
