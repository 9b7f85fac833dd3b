/*
 * Shows a full-screen, swipeable pager of images whose URLs and starting index come from the
 * launching intent's extras. onCreate reads the extras and builds an ImagePagerAdapter that turns
 * each URL into an ImageDetailFragment. A page-change listener keeps a "current/total" indicator
 * in step with the pager. The total is taken once from the URL list, so the indicator and the
 * adapter both rely on that list not changing after creation. onResume and onPause bracket
 * page-timing statistics with this class's alias from Constants.
 */
package com.cy.kindergarten.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.fragment.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览:全屏左右滑动查看大图
 * extras: image_urls(图片地址列表), image_index(初始位置)
 */
public class ImagePagerActivity extends FragmentActivity {
    /**
     * Read with getStringArrayListExtra, so callers must put the URLs as an ArrayList of strings.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private ViewPager mPager;
    private TextView indicator;
    private int pagerPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_pager);
        SysApplication.getInstance().addActivity(this);

        // A missing index starts at page 0.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        List<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // A missing URL list becomes an empty list, so the adapter and total work with zero pages
        // instead of failing on null.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        final int total = urls.size();

        mPager = (ViewPager) findViewById(R.id.image_pager);
        indicator = (TextView) findViewById(R.id.image_pager_indicator);
        mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + total);
            }
        });

        // The indicator is set directly after this call because selecting the page that is already
        // current (index 0) fires no onPageSelected. For example, with 5 URLs and index 2 it reads
        // "3/5".
        mPager.setCurrentItem(pagerPosition);
        indicator.setText((mPager.getCurrentItem() + 1) + "/" + total);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
    }

    /**
     * A FragmentStatePagerAdapter may destroy fragments for far-off pages and keep only their
     * saved state, so getItem builds a fresh fragment from the URL whenever asked.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private List<String> urls;

        public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls.get(position));
        }
    }
}
