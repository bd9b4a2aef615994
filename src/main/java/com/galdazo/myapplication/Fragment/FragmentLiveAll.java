/*
 * Hosts a two-page tab strip for live sessions. A ViewPager holds a FragmentOnLiveList on page 0
 * and a FragmentLiveInPrepare on page 1, under two clickable tab labels and a 70-pixel underline
 * image that slides between them. onCreateView builds the views, pages and page listener, then
 * initTabLineWidth records the screen width that the underline math needs. onPageSelected stores
 * the settled page in currentIndex and recolours the labels, and onPageScrolled combines
 * currentIndex with the swipe offset to place the underline mid-swipe. A separate button opens
 * ActivityOnLive.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.myapplication.Activity.ActivityOnLive;
import com.galdazo.myapplication.Adapter.FragmentAdapter;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.Fragment.FragmentOnLiveList;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点击时的页面
 */
public class FragmentLiveAll extends Fragment {
    private ListView listView;
    private FragmentOnLiveList fragmentLive;//正在直播
    private FragmentLiveInPrepare fragmentLiveInPrepare;//准备中的直播
    private ListView listwill;
    private ImageView ivAddLive;//直播按钮
    private List<Map<String, Object>> list;
    private Handler handler;
    private String urlIp;

    private FragmentAdapter mFragmentAdapter;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ViewPager mPageVp;
    private ImageView mTabLineIv;
    /**
     * Index of the page the pager last settled on, 0 or 1, starting at 0; onPageScrolled treats it
     * as the page a swipe starts from.
     */
    private int currentIndex;
    /**
     * Display width in pixels; it stays 0 until initTabLineWidth runs.
     */
    private int screenWidth;
    private LinearLayout mTabLivePrepare, mTabLiveOn;
    private TextView mTabLivePrepareTv, mTabLiveOnTv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_all, container, false);
        urlIp = Firstpage.IMAGE_URL;
        LogUtils.d("onCreateView", "调用onCreateView");
        //实例化
        listView = (ListView) view.findViewById(R.id.list_live);
        listwill = (ListView) view.findViewById(R.id.list_willlive);
        ivAddLive = (ImageView) view.findViewById(R.id.iv_add_live);
        // The add button starts ActivityOnLive with no extras.
        ivAddLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置直播按钮
                Intent intent = new Intent(getActivity(), ActivityOnLive.class);
                startActivity(intent);
            }
        });
        mTabLiveOnTv = (TextView) view.findViewById(R.id.tv_live_on);
        mTabLivePrepareTv = (TextView) view.findViewById(R.id.tv_live_prepare);
        mTabLineIv = (ImageView) view.findViewById(R.id.live_tab_line_iv);
        mPageVp = (ViewPager) view.findViewById(R.id.id_page_vp_live);
        // With only two pages, a limit of 2 keeps both pages' views alive whichever page is
        // showing, so switching tabs does not rebuild them.
        mPageVp.setOffscreenPageLimit(2);
        mTabLiveOn = (LinearLayout) view.findViewById(R.id.ll_live_on);
        mTabLivePrepare = (LinearLayout) view.findViewById(R.id.ll_live_prepare);

        mTabLiveOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A label tap only moves the pager; the label colour and currentIndex are updated
                // by onPageSelected, not here.
                mPageVp.setCurrentItem(0);
            }
        });
        mTabLivePrepare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPageVp.setCurrentItem(1);
            }
        });
        // The page fragments live in fields that outlive the view, so this block runs only on this
        // instance's first onCreateView. Later calls reuse both fragments, and mFragmentList stays
        // at exactly two entries.
        if (fragmentLive == null && fragmentLiveInPrepare == null) {
            fragmentLive = new FragmentOnLiveList();
            fragmentLiveInPrepare = new FragmentLiveInPrepare();
            mFragmentList.add(fragmentLive);
            mFragmentList.add(fragmentLiveInPrepare);
        }
        // A view created again (the tab shown again) gets the pages anew; the pages belong to this
        // fragment, so they follow its view.
            mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
            mPageVp.setAdapter(mFragmentAdapter);
            mPageVp.setCurrentItem(0);
            // The listener goes on the ViewPager from this inflation, so each new view gets
            // exactly one.
            mPageVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
                    Log.e("offset:", offset + "");
                /**
                 * 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
                 * 设置mTabLineIv的左边距 滑动场景：
                 * 记2个页面,
                 * 从左到右分别为0,1
                 * 0->1; 1->0;
                 */
                    if (currentIndex == 0 && position == 0)// 0->1
                    {
                        // Example with screenWidth 1080: half is 540, and (540 - 70) / 2 = 235
                        // centres the 70-pixel line in the first half. At offset 0.5 the margin is
                        // 270 + 235 + 0 = 505; at offset 1 it is 775, the centred spot in the
                        // second half. The last term uses integer division of screenWidth.
                        lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + (screenWidth * 1.0 / 2 - 70) / 2 + currentIndex * (screenWidth / 2));
                    } else if (currentIndex == 1 && position == 0) // 1->0
                    {
                        // Swiping back from page 1, the pager reports position 0 with offset
                        // falling from 1 to 0. With screenWidth 1080 and offset 0.5 this gives
                        // -270 + 235 + 540 = 505, matching the forward case, and offset 0 lands on
                        // 235.
                        lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 2) + (screenWidth * 1.0 / 2 - 70) / 2 + currentIndex * (screenWidth / 2));
                    }
                    mTabLineIv.setLayoutParams(lp);
                }

                @Override
                public void onPageSelected(int position) {
                    // Both labels go black first, so only the selected one ends up blue.
                    resetTextView();
                    switch (position) {
                        case 0:
                            mTabLiveOnTv.setTextColor(getResources().
                                    getColor(R.color.bluetheme));
                            break;
                        case 1:
                            mTabLivePrepareTv.setTextColor(getResources().
                                    getColor(R.color.bluetheme));
                            break;
                        default:
                            break;
                    }
                    // Stored after recolouring; from here on onPageScrolled measures swipes from
                    // this page.
                    currentIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });


        // Runs after the listener is attached; scroll callbacks only arrive once the pager is laid
        // out, and by then screenWidth is set.
        initTabLineWidth();

        return view;
    }

    @Override
    public void onResume() {
        LogUtils.d("onResume", "调用onResume");

        super.onResume();

    }

    /**
     * 设置滑动条的宽度
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        // getActivity() is non-null here because this runs inside onCreateView while the fragment
        // is attached.
        getActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // This 70 must match the 70 subtracted in the leftMargin formulas, or the line sits
        // off-centre under its tab.
        lp.width = 70;
        mTabLineIv.setLayoutParams(lp);
    }


    /**
     * 重置标签文字颜色
     */
    private void resetTextView() {
        mTabLivePrepareTv.setTextColor(Color.BLACK);
        mTabLiveOnTv.setTextColor(Color.BLACK);
    }
}
