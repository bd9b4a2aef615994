/*
 * Tab bar for a ViewPager, built on a horizontal LinearLayout of equal-width title TextViews.
 * setTabItemTitles builds the tabs, and setViewPager attaches a page listener that sends scroll
 * offsets to scroll() and selections to highLightTab(). dispatchDraw paints the underline at
 * mTranslationX. mTabWidth, mTabVisibleCount and mCurrentPosition are shared by all of these.
 * setVisibleTabCount should come before setTabItemTitles, though onMeasure recomputes the widths
 * at layout time anyway.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.myapplication.R;

import java.util.List;

/**
 * ViewPager上方的标签栏：每个标题一个TextView，当前页的标题高亮，下方的横线跟随页面滑动。
 * 点击标题切换到对应的页面。
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int COLOR_TEXT_NORMAL = Color.parseColor("#666666");

    /**
     * With the default of 1, each tab takes the whole width of the bar.
     */
    private int mTabVisibleCount = 1;
    private int mTabWidth;
    private int mColorHighlight;
    private ViewPager mViewPager;
    private Paint mPaint;
    private int mLineHeight;
    // 横线左边的位置
    private float mTranslationX;
    /**
     * Kept so that rebuilding the titles or resizing the view can restore the highlight and the
     * line.
     */
    private int mCurrentPosition;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mColorHighlight = getResources().getColor(R.color.bluetheme);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColorHighlight);
        // 3 dp in pixels: on a density-2 screen this is 6 px.
        mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    /**
     * 一屏显示的标签个数
     */
    public void setVisibleTabCount(int count) {
        mTabVisibleCount = count;
    }

    /**
     * 按标题生成标签
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        // Before the first layout getWidth() is 0, so this falls back to the screen width;
        // onMeasure corrects it later.
        mTabWidth = computeTabWidth(getWidth());
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(COLOR_TEXT_NORMAL);
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            addView(tv, new LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT));
        }
        // New children start in the normal colour, so the remembered page is highlighted again.
        highLightTab(mCurrentPosition);
    }

    /**
     * 关联ViewPager，并切换到第 pos 页
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                highLightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The direct calls below set the highlight and the line without relying on the listener
        // firing.
        mViewPager.setCurrentItem(pos);
        highLightTab(pos);
        scroll(pos, 0);
    }

    // 每个标签的宽度：控件宽度（还没布局时用屏幕宽度）平分给一屏的标签
    private int computeTabWidth(int width) {
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Splits the width evenly, and a count of 0 gives width 0 instead of a division by zero:
        // 1080 px with 4 visible gives 270.
        return mTabVisibleCount > 0 ? width / mTabVisibleCount : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec carries no usable size, so the existing widths are kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            mTabWidth = computeTabWidth(MeasureSpec.getSize(widthMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                // The params are edited in place before super.onMeasure, so the children are
                // measured with the new width in this same pass.
                getChildAt(i).getLayoutParams().width = mTabWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line position depends on mTabWidth, which may have changed with the size.
        scroll(mCurrentPosition, 0);
    }

    private void highLightTab(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mColorHighlight : COLOR_TEXT_NORMAL);
        }
    }

    // 横线跟随页面移动；标签多于一屏时整个标签栏跟着滚动，保证当前标签可见
    private void scroll(int position, float offset) {
        // Worked example with width 270, 4 visible and 6 tabs. maxScroll is 540. At position 4,
        // translation is 1080 and scrollX is 1080+270-1080 = 270, so tab 4 ends at the right edge.
        // At position 1, scrollX is negative and clamps to 0.
        mTranslationX = mTabWidth * (position + offset);
        int maxScroll = Math.max(0, (getChildCount() - mTabVisibleCount) * mTabWidth);
        int scrollX = (int) (mTranslationX + mTabWidth - mTabVisibleCount * mTabWidth);
        scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            // Drawn after the children so the line sits on top. Because mTranslationX is in
            // content coordinates, scrollTo moves the line together with the tabs.
            canvas.drawRect(mTranslationX, getHeight() - mLineHeight, mTranslationX + mTabWidth,
                    getHeight(), mPaint);
        }
    }
}
