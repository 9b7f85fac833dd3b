/*
 * Pager adapter that reports Integer.MAX_VALUE pages so swiping seems endless. It maps each
 * position onto one of the given views by position modulo the list size. The same view objects are
 * moved between positions rather than copied.
 */
package com.cy.kindergarten.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cy.kindergarten.widget.MyViewPager;

import java.util.List;

/**
 * 录像/拍照/录音三页无限循环的PagerAdapter:页数很大,页面按position%size复用
 */
public class RecordPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<View> views;
    private MyViewPager viewPager;

    public RecordPagerAdapter(Activity activity, List<View> views, MyViewPager viewPager) {
        this.activity = activity;
        this.views = views;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with three views, position 7 gives 7 % 3 = 1, which is the second view.
        View view = views.get(position % views.size());
        // 复用的页面可能还挂在别的位置上,先移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 页面被复用,不在这里移除(由instantiateItem移除后再添加)
    }
}
