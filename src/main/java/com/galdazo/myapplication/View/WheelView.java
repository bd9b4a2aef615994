/*
 * Scrolls a column of fixed-height TextViews, padded with mOffset blank rows at each end, inside a
 * window exactly 2 * offset + 1 rows tall whose middle row is the selection. Lifting the finger
 * starts a polling task that waits until scrollY stops changing, snaps to the nearest row and
 * reports the middle row's index in the padded list. Every scroll change recolors the middle row,
 * and onDraw draws two lines around it. setOffset must come before setItems, since setItems pads
 * with the current offset.
 */
package com.galdazo.myapplication.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动，停下后对齐到中间一行，并回调中间那一行。
 * 上下各留 offset 个空行，所以回调的 selectedIndex = 列表位置 + offset。
 */
public class WheelView extends ScrollView {

    /**
     * 滚动停下并选中一行时回调
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#0288CE");
    private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");
    // 检查滚动是否停下的间隔
    private static final long CHECK_INTERVAL = 50;

    private LinearLayout mViews;
    // 含上下空行的全部条目
    private List<String> mItems = new ArrayList<String>();
    /**
     * The default of 1 gives a three-row window; each row is 40 dp tall.
     */
    private int mOffset = 1;
    private int mItemHeight;
    /**
     * An index into the padded mItems, not the caller's list.
     */
    private int mSelectedIndex = 1;
    /**
     * Set by setSeletion so that onLayout repeats the scroll once the rows have been laid out.
     */
    private boolean mScrollToSelection;
    /**
     * The scroll position seen by the last check; a difference from it means scrolling has not
     * stopped.
     */
    private int mLastScrollY;
    private OnWheelViewListener mOnWheelViewListener;
    private Paint mLinePaint;

    private Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != mLastScrollY) {
                // 还在滚动
                mLastScrollY = y;
                postDelayed(this, CHECK_INTERVAL);
                return;
            }
            // Example with rows 120 px tall: y = 290 leaves 50, at most half, so the target is
            // 240; y = 310 leaves 70, so the target is 360.
            int remainder = y % mItemHeight;
            if (remainder != 0) {
                // 停在两行之间，对齐到最近的一行后再检查
                int target = remainder > mItemHeight / 2 ? y - remainder + mItemHeight : y - remainder;
                smoothScrollTo(0, target);
                // The smooth scroll changes scrollY, so the next checks wait again until it
                // settles on a row boundary.
                postDelayed(this, CHECK_INTERVAL);
                return;
            }
            // Example: y = 240, row height 120 and offset 1 give index 3.
            int index = y / mItemHeight + mOffset;
            // No callback when the list holds only padding rows or the row is the one already
            // selected.
            if (mItems.size() == mOffset * 2 || index == mSelectedIndex) {
                return;
            }
            mSelectedIndex = index;
            if (mOnWheelViewListener != null) {
                mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mLinePaint = new Paint();
        mLinePaint.setColor(COLOR_SELECTED);
        mLinePaint.setStrokeWidth(2);
    }

    public void setOffset(int offset) {
        // Rows already built keep their old padding; call setItems afterwards to apply the new
        // offset.
        mOffset = offset;
        requestLayout();
    }

    public void setItems(List<String> list) {
        mItems.clear();
        if (list != null) {
            mItems.addAll(list);
        }
        for (int i = 0; i < mOffset; i++) {
            // Each pass adds a blank at both ends; offset 2 with [a, b] gives ["", "", a, b, "",
            // ""].
            mItems.add(0, "");
            mItems.add("");
        }
        mViews.removeAllViews();
        for (String item : mItems) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            mViews.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        refreshItemColor(getScrollY());
    }

    /**
     * 选中列表中的第 position 项（不回调监听）
     */
    public void setSeletion(int position) {
        // Example: position 0 with offset 1 selects padded index 1, the first real item.
        mSelectedIndex = position + mOffset;
        mScrollToSelection = true;
        requestLayout();
        // Before the rows are laid out this scroll can be clamped to 0, which is why onLayout
        // scrolls again.
        scrollTo(0, position * mItemHeight);
        refreshItemColor(getScrollY());
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        mOnWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2 * offset + 1 rows, whatever the parent allows.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 条目刚放好时才能滚到选中的那一行
        if (mScrollToSelection) {
            mScrollToSelection = false;
            scrollTo(0, (mSelectedIndex - mOffset) * mItemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColor(t);
    }

    // 中间一行高亮
    private void refreshItemColor(int scrollY) {
        // Rounds to the nearest row: with rows 120 px tall, y = 70 gives (70 + 60) / 120 = 1, plus
        // the offset.
        int middle = (scrollY + mItemHeight / 2) / mItemHeight + mOffset;
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == middle ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = getScrollY();
            removeCallbacks(mScrollCheck);
            // Only a finger lift starts polling; a fling that continues afterwards just keeps the
            // checks waiting.
            postDelayed(mScrollCheck, CHECK_INTERVAL);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 中间一行的上下两条线
        int top = getScrollY() + mOffset * mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any pending check once the view leaves the window.
        removeCallbacks(mScrollCheck);
        super.onDetachedFromWindow();
    }
}
