/*
 * Supplies a ViewPager with fragments from the list given to the constructor: page position i
 * returns the fragment at list index i, and the page count is the list size, so the list must stay
 * non-null and must not shrink while pages are shown.
 */
package com.cy.kindergarten.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager中的Fragment页
 */
public class FragAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
