/*
 * Caches the views of one list row. get inflates a row layout once and stores the holder in the
 * row's tag, so a recycled convertView hands back the same holder with only its position updated.
 * getView looks child views up by id on first use and remembers them in a sparse array. The set
 * helpers fetch an ImageView through that cache and return the holder for chaining, and an integer
 * type can be attached to the row.
 */
package com.cy.kindergarten.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * @Title: ViewHolder
 * @Package com.cy.kindergarten.util
 * @Description: 通用ViewHolder，配合CommonAdapter使用
 */
public class ViewHolder {

    /**
     * Id-to-view cache filled lazily by getView; an id that is not found stores null, which reads
     * back as missing, so it is looked up again on each call.
     */
    private final SparseArray<View> mViews;
    private int mPosition;
    private final View mConvertView;
    /** 1 视频，2 图片，3 音频 */
    private int type;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // The parent supplies layout params, but attachToRoot is false because an adapter must
        // return the row rather than add it; the tag links the row back to this holder.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A view whose tag is not a ViewHolder, such as a row inflated elsewhere, is not reused: a
        // fresh row is inflated and the passed convertView is ignored.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过控件的Id获取控件，没有则加入views
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast, so asking for the wrong view type fails with a ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     * 加载本地图片
     */
    public ViewHolder setImageByUrl(int viewId, String localPath) {
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(localPath, (ImageView) getView(viewId));
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return mPosition;
    }
}
