/*
 * Shows two tabs titled from mDatas over a ViewPager holding a FragmentOnLiveList and a
 * FragmentLiveInPrepare, with a ViewPagerIndicator bound to the pager. An add button sends tourist
 * logins to Login and other users to ActivityPublicCourseTest. onCreateView runs initView first
 * for the view lookups, then initDatas to build the pages and adapter, and only then attaches the
 * adapter and indicator.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdazo.myapplication.Activity.ActivityPublicCourseTest;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.Fragment.FragmentOnLiveList;
import com.galdazo.myapplication.Login;
import com.galdazo.myapplication.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentLiveOnePoitOne extends Fragment
{
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private ViewPagerIndicator mIndicator;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private View view;
	private ImageView ivAddLive;

	private List<String> mDatas =
			Arrays.asList("直播中", "准备中");
	/**
	 * Read from Firstpage once, when this fragment is constructed.
	 */
	private List<String> mId = Firstpage.getmId();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_one_poit_one, container, false);
		initView();
		initDatas();
		// The visible tab count equals the number of titles, two.
		mIndicator.setVisibleTabCount(mDatas.size());
		mIndicator.setTabItemTitles(mDatas);
		mViewPager.setAdapter(mAdapter);
		// Bound after the adapter is set, starting on tab 0.
		mIndicator.setViewPager(mViewPager, 0);
		return view;
	}

	private void initDatas()
	{
		//初始化两个Fragment并且添加到集合中
		for (int i = 0; i < mDatas.size(); i++)
		{
		}
		FragmentOnLiveList fragmentLive = new FragmentOnLiveList();
		FragmentLiveInPrepare fragmentLiveInPrepare = new FragmentLiveInPrepare();
		mTabContents.add(fragmentLive);
		mTabContents.add(fragmentLiveInPrepare);
		//适配器
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager())
		{

			@Override
			public int getCount()
			{
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabContents.get(position);
			}

		}
		;
	}

	private void initView()
	{
		mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) view.findViewById(R.id.id_indicator);
		ivAddLive = (ImageView) view.findViewById(R.id.iv_add_live);
		ivAddLive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tourist sessions go to Login with isTouristBack set to true; other users go to
				// ActivityPublicCourseTest with an empty "result" extra.
				if (Const.isTouristLogin(getActivity())){
					Intent intent = new Intent(getActivity(), Login.class);
					intent.putExtra("isTouristBack", true);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), ActivityPublicCourseTest.class);
					intent.putExtra("result", "");
					startActivity(intent);
				}
			}
		});
	}
}
