/*
 * Base list adapter: getView gets a recycled or new holder from util.ViewHolder and passes it,
 * with the item, to the subclass's convert. Selection state lives in one static map keyed by
 * position that every instance shares.
 */
package com.cy.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cy.kindergarten.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 通用adapter:子类只需实现convert
 * 选中状态保存在共享的静态isSelected中(GroupAdapter与MyAdapter共用)
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected Activity activity;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    // 各位置的选中状态
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        // 初始化每一项为未选中
        for (int i = 0; i < mDatas.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * The activity is optional, and the three-argument constructor leaves it null.
     */
    public CommonAdapter(Activity activity, Context context, List<T> mDatas, int itemLayoutId) {
        this(context, mDatas, itemLayoutId);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * Returns the live shared map, so callers change selection state for every adapter directly.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
}
