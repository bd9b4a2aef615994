/*
 * A ListView that carries a bottom_refresh footer and acts as its own scroll listener. onScroll
 * records the first visible position and shows the whole footer only when the list holds more rows
 * than fit on screen. When scrolling stops away from the top, onScrollStateChanged also reveals
 * the footer's inner refresh layout, which initView starts hidden.
 */
package com.galdazo.myapplication.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdazo.myapplication.R;

public class MyListView extends ListView implements AbsListView.OnScrollListener{
    private View footer;// 底部布局
    private int lastVisibleItem;// 最后一个可见的item
    private int totalItemCount;// 总共的item
    private int firstVisibleItem;// 第一个item

    /**
     * 利用构造方法传入必要数据
     */
    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyListView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * 初始化
     * @param context 上下文
     */
    public void initView(Context context){
        footer = LayoutInflater.from(context).inflate(R.layout.bottom_refresh, null);
        LinearLayout relativeLayout = (LinearLayout) footer.findViewById(R.id.refresh);
        ViewTreeObserver vto2 = relativeLayout.getViewTreeObserver();
        // Fires once: the listener removes itself on the first layout pass and only logs the
        // refresh layout's size.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.d("REFME","适配器中获取到的   。。。高度是：" + relativeLayout.getHeight() + "," + relativeLayout.getWidth());

            }
        });
        // The inner refresh layout starts hidden; the footer itself is toggled separately in
        // onScroll.
        footer.findViewById(R.id.refresh).setVisibility(View.GONE);
        this.addFooterView(footer);// 给ListView添加底部布局
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 滚动停止且不在顶部时显示底部刷新布局
        if (firstVisibleItem!= 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            footer.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        if (footer!= null) {
            // Example: with 5 rows all on screen, visible and total are both 5 and the footer is
            // gone; with 20 rows and 8 visible it shows.
            if (visibleItemCount == totalItemCount) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
            }
        }

    }
}
