/*
 * Shows a swipeable set of tabbed pages, one page per title, with a tab indicator kept in step
 * with the pager. The titles and their ids come from `Firstpage` when the fragment is constructed.
 * `onCreateView` inflates the layout, finds the views, builds one `VpSimpleFragment` per title
 * with the id at the same index, and wraps them in a pager adapter. It then binds the indicator to
 * the pager, starting at page 0.
 */
package com.galdazo.myapplication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdazo.myapplication.Fragment.ViewPagerIndicator;
import com.galdazo.myapplication.Fragment.VpSimpleFragment;
import com.galdazo.myapplication.View.SlideShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragmentnews extends Fragment {
    private ViewPager mViewPager;

    private FragmentPagerAdapter mAdapter;
    /**
     * 装载Fragment的集合
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();

    private ViewPagerIndicator mIndicator;
    /**
     * Both lists are read once, at construction, and paired by index, so `mId` must have at least
     * as many entries as `mDatas` or `initDatas` throws.
     */
    private List<String> mDatas = Firstpage.getData();
    private List<String> mId=Firstpage.getmId();
    private SlideShowView slideShowView;
    private View view;
    public Fragmentnews() {
        // Required empty public constructor
     }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragmentnews, container, false);
        initView();
        // `initDatas` must run before `setAdapter` below, because it is what creates `mAdapter`;
        // the indicator is bound only after the pager has its adapter.
        initDatas();
        mIndicator.setVisibleTabCount(mDatas.size());

        mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);

        mIndicator.setViewPager(mViewPager, 0);
        return view;
    }

    private void initDatas() {
        for (int i = 0; i < mDatas.size(); i++) {
            VpSimpleFragment vpSimpleFragment=VpSimpleFragment.newInstance(mDatas.get(i),mId.get(i));
            Log.i("GSGDSGGD", "数据的长度是：" + mDatas.get(i));
            mTabContents.add(vpSimpleFragment);
        }

        // Pages are nested in this fragment, so they go through the child fragment manager;
        // `getCount` follows the title count, so only the first `mDatas.size()` entries of
        // `mTabContents` are paged.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }

        };
    }

    private void initView() {
        mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) view.findViewById(R.id.id_indicator);

    }


}
