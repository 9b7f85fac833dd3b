/*
 * Extends ListView with a pull-down refresh header and a load-more footer, each built in code as a
 * small spinner beside a grey label. Touch moves made while the list is at its top turn finger
 * travel into header padding, stepping through idle, pull and release states; lifting in the
 * release state starts a refresh. The footer loads more when tapped or, if enabled, when scrolling
 * reaches the end. Both actions hand off to a listener that finishes at once by returning true, or
 * later by calling doneRefresh or doneMore.
 */
package com.cy.kindergarten.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(点击)加载更多的ListView
 * 刷新头部为第0个子项，加载更多为底部footer
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新或加载更多的监听
     */
    public interface DynamicListViewListener {
        /**
         * @param dynamicListView 触发的列表
         * @param isRefresh       true为刷新，false为加载更多
         * @return true表示已同步完成，列表立即恢复；false表示异步进行，完成后调用doneRefresh()/doneMore()
         */
        public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
    }

    // 头部状态：隐藏、下拉中、松开可刷新、刷新中
    private static final int HEAD_IDLE = 0;
    private static final int HEAD_PULL = 1;
    private static final int HEAD_RELEASE = 2;
    private static final int HEAD_REFRESHING = 3;
    // 下拉距离与手指移动距离的比例
    private static final int RATIO = 2;

    private LinearLayout headView, moreView;
    private ProgressBar headProgress, moreProgress;
    private TextView headTx, moreTx;
    /**
     * Natural header height; a top padding of -headHeight hides the header completely and 0 shows
     * it in full.
     */
    private int headHeight;
    private int headState = HEAD_IDLE;
    private boolean isMoreLoading = false;
    /**
     * Off by default, so more is loaded only by tapping the footer until
     * setDoMoreWhenBottom(true).
     */
    private boolean doMoreWhenBottom = false;

    private float startY;
    /**
     * True while a drag that started at, or reached, the top of the list is being tracked; startY
     * is where tracking began.
     */
    private boolean isRecording = false;

    private DynamicListViewListener onRefreshListener;
    private DynamicListViewListener onMoreListener;

    public DynamicListView(Context context) {
        super(context);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) (getResources().getDisplayMetrics().density * 12);

        // 刷新头部
        headView = createStatusView(context, padding);
        headProgress = (ProgressBar) headView.getChildAt(0);
        headTx = (TextView) headView.getChildAt(1);
        // Measured with unspecified specs before any layout pass, because its height is needed now
        // to hide it.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        setHeadState(HEAD_IDLE);
        // Added as a non-selectable header, so it is position 0, data rows begin at 1, and the
        // header is never clicked as an item.
        addHeaderView(headView, null, false);

        // 加载更多
        moreView = createStatusView(context, padding);
        moreProgress = (ProgressBar) moreView.getChildAt(0);
        moreTx = (TextView) moreView.getChildAt(1);
        // The whole footer acts as the load-more button.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startMore();
            }
        });
        setMoreState(false);
        // The footer is never removed; only its spinner and label change with the loading state.
        addFooterView(moreView, null, false);

        setOnScrollListener(this);
    }

    private LinearLayout createStatusView(Context context, int padding) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, padding, 0, padding);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        layout.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        return layout;
    }

    /**
     * 设置滑动到底部时是否自动加载更多
     */
    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    public void setOnRefreshListener(DynamicListViewListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnMoreListener(DynamicListViewListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    /**
     * 刷新完成
     */
    public void doneRefresh() {
        setHeadState(HEAD_IDLE);
    }

    /**
     * 加载更多完成
     */
    public void doneMore() {
        setMoreState(false);
    }

    private void setHeadState(int state) {
        headState = state;
        switch (state) {
            case HEAD_IDLE:
                // Only IDLE and REFRESHING set the padding; PULL and RELEASE keep the padding
                // onTouchEvent applied for the current drag.
                headView.setPadding(0, -headHeight, 0, 0);
                headProgress.setVisibility(View.GONE);
                headTx.setText("下拉刷新");
                break;
            case HEAD_PULL:
                headProgress.setVisibility(View.GONE);
                headTx.setText("下拉刷新");
                break;
            case HEAD_RELEASE:
                headProgress.setVisibility(View.GONE);
                headTx.setText("松开刷新");
                break;
            case HEAD_REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                headProgress.setVisibility(View.VISIBLE);
                headTx.setText("正在刷新...");
                break;
            default:
                break;
        }
    }

    private void setMoreState(boolean loading) {
        isMoreLoading = loading;
        moreProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        moreTx.setText(loading ? "正在加载..." : "加载更多");
    }

    private void startRefresh() {
        setHeadState(HEAD_REFRESHING);
        // With no listener, or one that returns true, the refresh ends immediately and the header
        // hides again.
        if (onRefreshListener == null || onRefreshListener.onRefreshOrMore(this, true)) {
            doneRefresh();
        }
    }

    private void startMore() {
        // Ignored while a load is running or a refresh is in progress, so repeated taps and scroll
        // callbacks during a load start nothing new.
        if (isMoreLoading || headState == HEAD_REFRESHING) {
            return;
        }
        setMoreState(true);
        if (onMoreListener == null || onMoreListener.onRefreshOrMore(this, false)) {
            doneMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches skip header tracking and only scroll the list.
        if (headState != HEAD_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking begins only when the header row is the first visible position, i.e.
                    // the list is at its top.
                    if (getFirstVisiblePosition() == 0) {
                        isRecording = true;
                        startY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list starts tracking once scrolling brings position 0
                    // into view, measuring from that point.
                    if (!isRecording && getFirstVisiblePosition() == 0) {
                        isRecording = true;
                        startY = ev.getY();
                    }
                    if (isRecording) {
                        // Finger travel is halved: with a 120 px header, a 300 px drag gives
                        // distance 150, padding 150 - 120 = 30 and RELEASE, while 200 px gives
                        // 100, padding -20 and PULL.
                        int distance = (int) ((ev.getY() - startY) / RATIO);
                        if (distance > 0) {
                            headView.setPadding(0, distance - headHeight, 0, 0);
                            setHeadState(distance >= headHeight ? HEAD_RELEASE : HEAD_PULL);
                            // Keeps the list pinned to its first row while the header is pulled
                            // open.
                            setSelection(0);
                        } else if (headState != HEAD_IDLE) {
                            setHeadState(HEAD_IDLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared so the next gesture records a fresh startY; lifting in RELEASE
                    // refreshes, while lifting in PULL hides the header again.
                    isRecording = false;
                    if (headState == HEAD_RELEASE) {
                        startRefresh();
                    } else if (headState == HEAD_PULL) {
                        setHeadState(HEAD_IDLE);
                    }
                    break;
                default:
                    break;
            }
        }
        // The event always reaches ListView as well, so normal scrolling and item clicks keep
        // working during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Only onScroll is needed; scroll state changes are not handled.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滑动到底部自动加载更多
        if (doMoreWhenBottom && visibleItemCount > 0 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Fires when the last visible position reaches the end, footer included, and only when
            // there are data rows besides the header and footer, so an empty list never triggers
            // it; startMore's guard stops repeats while a load is running.
            startMore();
        }
    }
}
