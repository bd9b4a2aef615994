/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. onTouchEvent follows the
 * finger only while the list is at its top and shows the header through its top padding, moving
 * the state from DONE through PULL or RELEASE to REFRESHING and calling the refresh listener on
 * release. While refreshing, touches go straight to ListView until the caller calls
 * onRefreshComplete. The footer reflects three flags (loading, no more, hidden) drawn by
 * showFooter; a load starts when scrolling stops on the last row, and the caller ends it with
 * onLoadComplete or onLoadNoMore. The view is its own scroll listener and forwards events to a
 * caller's listener.
 */
package com.galdazo.myapplication.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdazo.myapplication.InterfaceSome.OnRefreshListViewSelectPositionListener;
import com.galdazo.myapplication.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部只有一个（刷新头），所以数据的第 i 行在列表中的位置是 i+1；底部是加载更多的提示。
 */
public class MZXRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉超过头部高度后松开时回调
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 滑到底部时回调
     */
    public interface OnLoadListener {
        void onLoad();
    }

    // 头部状态
    private static final int STATE_DONE = 0;
    /**
     * PULL and RELEASE only happen while a finger is down; REFRESHING lasts until
     * onRefreshComplete.
     */
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    // 手指移动距离与头部拉出距离之比
    private static final int RATIO = 2;

    private View mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    /**
     * Measured once with unspecified specs, so this is the header's natural height; a top padding
     * of minus this value collapses it out of sight and 0 shows it fully.
     */
    private int mHeaderHeight;
    private int mRefreshState = STATE_DONE;
    /**
     * True once the current gesture has been at the list's top; only then do moves pull the
     * header.
     */
    private boolean mRecorded;
    private float mStartY;

    private View mFooterContent;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    /**
     * Each of mLoading, mNoMore and mFooterHidden blocks a new load; showFooter checks hidden
     * first, then loading, then no-more.
     */
    private boolean mLoading;
    private boolean mNoMore;
    private boolean mFooterHidden;

    private OnRefreshListener mOnRefreshListener;
    private OnLoadListener mOnLoadListener;
    private OnRefreshListViewSelectPositionListener mSelectPositionListener;
    private OnScrollListener mOnScrollListener;

    public MZXRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = inflater.inflate(R.layout.mzx_refresh_header, this, false);
        mHeaderText = (TextView) mHeader.findViewById(R.id.mzx_header_text);
        mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.mzx_header_progress);
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderPadding(-mHeaderHeight);
        setRefreshState(STATE_DONE);
        // Added as not selectable, so tapping the header does not count as an item click.
        addHeaderView(mHeader, null, false);

        View footer = inflater.inflate(R.layout.mzx_refresh_footer, this, false);
        mFooterContent = footer.findViewById(R.id.mzx_footer_content);
        mFooterText = (TextView) footer.findViewById(R.id.mzx_footer_text);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.mzx_footer_progress);
        addFooterView(footer, null, false);
        // All footer flags start false, so the footer first shows the pull-up prompt.
        showFooter();

        // Goes to super because the overridden setOnScrollListener below only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setonLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    /**
     * 刷新完成后，通过这个监听告诉调用者要选中的位置（回到顶部）
     */
    public void setOnRefreshListViewSelectPositionListener(OnRefreshListViewSelectPositionListener listener) {
        mSelectPositionListener = listener;
    }

    /**
     * 刷新完成：收起头部
     */
    public void onRefreshComplete() {
        // A call while not refreshing does nothing, so it cannot collapse a header being pulled or
        // fire the selection callback.
        if (mRefreshState != STATE_REFRESHING) {
            return;
        }
        setRefreshState(STATE_DONE);
        setHeaderPadding(-mHeaderHeight);
        if (mSelectPositionListener != null) {
            // Position 0 is the header row, the very top of the list.
            mSelectPositionListener.OnListViewSelectPosition(0);
        }
    }

    /**
     * 加载完成：底部回到“上拉加载更多”
     */
    public void onLoadComplete() {
        // mNoMore is left as it is, so after onLoadNoMore only onLoadAgain allows loads again.
        mLoading = false;
        showFooter();
    }

    /**
     * 没有更多数据：底部显示提示，不再触发加载
     */
    public void onLoadNoMore() {
        mLoading = false;
        mNoMore = true;
        mFooterHidden = false;
        showFooter();
    }

    /**
     * 重新允许加载更多（撤销 onLoadNoMore / onHideBotton）
     */
    public void onLoadAgain() {
        mNoMore = false;
        mFooterHidden = false;
        showFooter();
    }

    /**
     * 隐藏底部，不再触发加载
     */
    public void onHideBotton() {
        // mLoading is not cleared here; a load already running still ends through onLoadComplete
        // or onLoadNoMore.
        mFooterHidden = true;
        showFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 自己要监听滚动，调用者的监听由这里转发
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs the last visible position to be the footer and at least one data row; example: 1
        // header, 10 rows, 1 footer give count 12, so position 11 must be visible. No load starts
        // during a refresh.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && !mLoading && !mNoMore && !mFooterHidden
                && mRefreshState == STATE_DONE && mOnLoadListener != null) {
            // Set before the callback so another idle scroll event during the load cannot start a
            // second one.
            mLoading = true;
            showFooter();
            mOnLoadListener.onLoad();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a refresh listener the view acts as a plain ListView, and during a refresh
        // pulling is ignored.
        if (!isEnabled() || mOnRefreshListener == null || mRefreshState == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the list is not at the top on touch-down, the MOVE branch can still start
                // tracking once it reaches the top, resetting mStartY so the pull counts from
                // there.
                mRecorded = isAtTop();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRecorded && isAtTop()) {
                    mRecorded = true;
                    mStartY = ev.getY();
                }
                if (mRecorded) {
                    // Example: header height 100 and finger 260 px below mStartY give pull 130,
                    // which reaches 100, so RELEASE and top padding 30.
                    int pull = (int) ((ev.getY() - mStartY) / RATIO);
                    if (pull > 0) {
                        setRefreshState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                        setHeaderPadding(pull - mHeaderHeight);
                    } else if (mRefreshState != STATE_DONE) {
                        setRefreshState(STATE_DONE);
                        setHeaderPadding(-mHeaderHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRecorded = false;
                // CANCEL never starts a refresh, even from RELEASE; only a real finger lift does.
                if (mRefreshState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                    setRefreshState(STATE_REFRESHING);
                    // Padding 0 keeps the whole header in view while refreshing.
                    setHeaderPadding(0);
                    mOnRefreshListener.onRefresh();
                } else if (mRefreshState != STATE_DONE) {
                    setRefreshState(STATE_DONE);
                    setHeaderPadding(-mHeaderHeight);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    // 第一行（头部）完全在顶部
    private boolean isAtTop() {
        // The first child's top is compared with the list's top padding, so a header scrolled
        // partly off screen does not count as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setHeaderPadding(int top) {
        mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
    }

    /**
     * PULL and DONE share the default text.
     */
    private void setRefreshState(int state) {
        mRefreshState = state;
        switch (state) {
            case STATE_RELEASE:
                mHeaderText.setText("松开刷新");
                mHeaderProgress.setVisibility(View.GONE);
                break;
            case STATE_REFRESHING:
                mHeaderText.setText("正在刷新...");
                mHeaderProgress.setVisibility(View.VISIBLE);
                break;
            default:
                mHeaderText.setText("下拉刷新");
                mHeaderProgress.setVisibility(View.GONE);
                break;
        }
    }

    private void showFooter() {
        if (mFooterHidden) {
            mFooterContent.setVisibility(View.GONE);
            return;
        }
        mFooterContent.setVisibility(View.VISIBLE);
        if (mLoading) {
            mFooterText.setText("正在加载...");
            mFooterProgress.setVisibility(View.VISIBLE);
        } else if (mNoMore) {
            mFooterText.setText("没有更多数据了");
            mFooterProgress.setVisibility(View.GONE);
        } else {
            mFooterText.setText("上拉加载更多");
            mFooterProgress.setVisibility(View.GONE);
        }
    }
}
