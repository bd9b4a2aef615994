/*
 * Shows a ViewPager of images with a row of dots drawn over its bottom edge. setImageUris rebuilds
 * one ImageView and one dot per address, loads each image with Picasso and goes back to the first
 * page. A Handler task moves to the next page each interval, wrapping to the first, and posts
 * itself again; attaching to and detaching from the window start and stop it, and mAttached stops
 * setImageUris from starting it while off screen. Selecting a page recolors the dots.
 */
package com.galdazo.myapplication.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一页一张图片，自动翻页，底部小圆点标出当前页。
 * 图片地址以 http:// 开头时从网络加载；以 assets:// 开头时从 assets 目录加载。
 * 加载失败时该页保留纯色占位。
 */
public class SlideShowView extends FrameLayout {
    // 自动翻页的间隔
    private static final long SLIDE_INTERVAL = 5000;
    private static final String ASSETS_PREFIX = "assets://";
    // Picasso 2.5.2 的 AssetRequestHandler 处理的地址形式
    private static final String ANDROID_ASSET_PREFIX = "file:///android_asset/";
    private static final int PLACEHOLDER_COLOR = Color.parseColor("#CCCCCC");

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Index i in this list and in mDots describe the same page.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private List<View> mDots = new ArrayList<View>();
    private Handler mHandler = new Handler();
    private boolean mAttached;

    private Runnable mSlideTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews.size() > 1) {
                // Wraps to the start: with 3 images, page 2 goes to (2 + 1) % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
            }
            // Posts again even with zero or one image, so the task keeps running until its
            // callbacks are removed.
            mHandler.postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The pager is added first so the dot row is drawn above it.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // dp converts to pixels; at density 2, dp(8) is 16 px.
        dotParams.bottomMargin = dp(8);
        addView(mDotLayout, dotParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * 设置要显示的图片地址集合，并从第一张开始轮播
     */
    public void setImageUris(List<String> imageUris) {
        mImageViews.clear();
        mDots.clear();
        // Old dots leave the screen here; the old ImageViews are dropped when the new adapter
        // replaces the old one.
        mDotLayout.removeAllViews();
        for (int i = 0; i < imageUris.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Shows the gray color at once, before Picasso applies its own placeholder.
            imageView.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
            String uri = imageUris.get(i);
            if (uri.startsWith(ASSETS_PREFIX)) {
                uri = ANDROID_ASSET_PREFIX + uri.substring(ASSETS_PREFIX.length());
            }
            Picasso.with(getContext())
                    .load(uri)
                    .placeholder(new ColorDrawable(PLACEHOLDER_COLOR))
                    .error(new ColorDrawable(PLACEHOLDER_COLOR))
                    .fit()
                    .centerCrop()
                    .into(imageView);
            mImageViews.add(imageView);

            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            mDotLayout.addView(dot, params);
            mDots.add(dot);
        }
        // A new adapter is set on each call, so the pager rebuilds its pages from the new list.
        mViewPager.setAdapter(new SlidePagerAdapter());
        mViewPager.setCurrentItem(0);
        showDot(0);
        // Restarting resets the timer, so the first page gets a full interval.
        restartSlide();
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            // A position outside the dot range leaves every dot gray.
            mDots.get(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    // 只在显示在窗口上时自动翻页，离开窗口后停止
    private void restartSlide() {
        // Removing first keeps at most one pending task, however often this is called.
        mHandler.removeCallbacks(mSlideTask);
        if (mAttached) {
            mHandler.postDelayed(mSlideTask, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        restartSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        mHandler.removeCallbacks(mSlideTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // The 0.5 rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, plus 0.5, giving 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class SlidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself, so the view and its key are the same
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViews.get(position);
            // The ImageViews are reused; destroyItem removes each from the container so it can be
            // added again later, since adding a view that still has a parent throws.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
