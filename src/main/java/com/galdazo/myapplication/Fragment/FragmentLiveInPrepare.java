/*
 * Shows upcoming live sessions fetched from the server in a list, or a placeholder panel when
 * there are none. getwilllist posts a Volley request, and its response callback parses the JSON
 * array into row maps in the shared list field. It then hands that list to a new Liveadapter and
 * stretches the ListView to its rows' full height with setListViewHeightBasedOnChildren. The
 * request fires from onCreateView and again on every onResume, which is why each response clears
 * the list before refilling it. Liveadapter binds each row map to a recycled row view and loads a
 * thumbnail and a rounded avatar with Picasso.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.FragmentAdapter;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLiveInPrepare extends Fragment
{
	private ListView listView;
	private ListView listwill;
	private ImageView ivAddLive;//直播按钮
	private LinearLayout llLivePrepareList;

	private List<Map<String, Object>> list;
	private String urlIp;
	private Handler handler;
	private FragmentAdapter mFragmentAdapter;
	private FragmentOnLiveTeacher fragmentOnLiveTeacher;
	private FragmentOnLiveMember fragmentOnLiveMember;
	private FragmentOnLiveDiscuss fragmentOnLiveDiscuss;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ViewPager mPageVp;
	private ImageView mTabLineIv;
	private int currentIndex;
	private int screenWidth;
	private LinearLayout mTabSetting, mTabCamera, mTabMovieMode;
	private RelativeLayout rlNoLivePrepare;
	private TextView mTabCameraTv, mTabMovieModeTv, mTabRecordSettingTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_live_in_prepare, container, false);
		urlIp = Firstpage.IMAGE_URL;

		//实例化
		listView = (ListView) view.findViewById(R.id.list_live);
		listwill = (ListView) view.findViewById(R.id.list_prepare_live_will);
		ivAddLive = (ImageView) view.findViewById(R.id.iv_add_live);
		rlNoLivePrepare = (RelativeLayout) view.findViewById(R.id.rl_no_live_prepare_data);
		llLivePrepareList = (LinearLayout) view.findViewById(R.id.ll_live_prepare_list);
		ivAddLive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		// Created before the first request, because the response callback writes into this same
		// object.
		list = new ArrayList<>();

		// onResume sends the same request right afterwards, so the first display normally issues
		// two requests; each response rebuilds the list from scratch.
		getwilllist(getActivity());
		return view;
	}
	private void getwilllist(Context context){
		// POST to urlIp plus this path, with form fields from getParams below. urlIp is set in
		// onCreateView, so this must run after it.
		StringRequest willListRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/getlatestlives", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.d("TAGprepare", "将进行直播获取到的详情信息:" + response);

				// Only the exact body "[]" shows the placeholder. A body such as "[ ]" takes the
				// else branch, parses to zero rows and shows an empty list instead.
				if ("[]".equals(response)){
					llLivePrepareList.setVisibility(View.GONE);
					rlNoLivePrepare.setVisibility(View.VISIBLE);
				}else{
					llLivePrepareList.setVisibility(View.VISIBLE);
					rlNoLivePrepare.setVisibility(View.GONE);
					try
					{
						// Any JSON error, including one missing key in one object, jumps to the
						// catch below and skips the adapter update, so the ListView keeps what it
						// last showed.
						JSONArray jsonArray = new JSONArray(response);
						//每次请求都重新填充列表，避免重复数据
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							map.put("coursename", jsonObject.getString("coursename"));
							map.put("id",jsonObject.getString("id"));
							Log.i("ERER","课程名称："+jsonObject.getString("coursename"));
							map.put("username", jsonObject.getString("username"));
							Log.d("TAG", "老师名称" + jsonObject.getString("username"));
							map.put("starttime", jsonObject.getString("starttime"));
							Log.d("TAG", "开始时间" + jsonObject.getString("starttime"));
							map.put("endtime", jsonObject.getString("endtime"));
							Log.d("fgdddddddddff", "图片路径56" + jsonObject.getString("endtime"));
							// Image paths arrive relative and are prefixed with
							// Firstpage.IMAGE_URL to form the full URL Picasso loads; every value
							// is stored as a String via getString.
							String str = Firstpage.IMAGE_URL + jsonObject.getString("thumbnail_path");
							Log.d("fgdddddddddff", "图片路径2" + str);
							String avatar_path = Firstpage.IMAGE_URL + jsonObject.getString("avatar_path");
							map.put("thumbnail_path", str);
							map.put("avatar_path", avatar_path);
							Log.d("fgdddddddddff", "图片路径3" + str);
							list.add(map);//将map中的数据添加到list集合中
						}
						Log.d("fgdddddddddff", "设置适配器");
						// Each response wraps the same list object in a fresh adapter, which reads
						// rows by position from it.
						listwill.setAdapter(new Liveadapter(getActivity(), list));//设置适配器
						// Must follow setAdapter, because the height is computed from the
						// adapter's rows.
						setListViewHeightBasedOnChildren(listwill);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				// Form fields sent with the POST: "start" as "0" and "size" as "1000", both
				// strings.
				Map<String, String> map = new HashMap<>();
				map.put("start", "0");
				map.put("size", "1000");
				return map;
			}
		};

		//最后将Request对象添加到Requestqueue中。
		SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(willListRequest);
	}


	@Override
	public void onResume()
	{
		// Resuming the fragment reloads the list from the server.
		getwilllist(getActivity());

		super.onResume();
	}

	/**
	 * Builds ten identical placeholder rows from a mipmap resource id and fixed text, under keys
	 * live_img, live_name, live_teacher and live_time. These differ from the keys Liveadapter
	 * reads.
	 */
	public List<Map<String, Object>> getdata()
	{
		List<Map<String, Object>> mdata = new ArrayList<>();
		for (int i = 0; i < 10; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("live_img", R.mipmap.demand_image);
			map.put("live_name", "张三老师语文课教你写小说");
			map.put("live_teacher", "张三哥哥");
			map.put("live_time", "11:50-12:00");
			mdata.add(map);
		}
		return mdata;
	}

	/**
	 * Caches one row's child views in the row view's tag, so a recycled row is rebound without new
	 * findViewById lookups.
	 */
	public final class ViewHolder
	{
		public ImageView liveBg;
		public ImageView liveTeacherIcon;
		public TextView liveClassName;
		public TextView liveTeacherName;
		public TextView liveStartTime;
		public TextView liveEndTime;
	}

	/**
	 * Adapter over row maps keyed as in getwilllist; getView calls toString on each value, so a
	 * row missing any of those keys throws a NullPointerException.
	 */
	public class Liveadapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private List<Map<String, Object>> mdata;

		public Liveadapter(Context context, List<Map<String, Object>> data)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mdata = data;

		}

		@Override
		public int getCount()
		{
			return mdata.size();
		}

		@Override
		public Object getItem(int position)
		{
			// getItem returns null and getItemId returns 0, so row data must be read from mdata
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A null convertView means a new row is inflated and its views cached; otherwise the
			// cached holder is taken back from the tag.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.liveitem, null);
				holder.liveBg = (ImageView) convertView.findViewById(R.id.live_img);
				holder.liveTeacherIcon = (ImageView) convertView.findViewById(R.id.iv_live_teacher_icon);
				holder.liveClassName = (TextView) convertView.findViewById(R.id.tv_live_class_name);
				holder.liveTeacherName = (TextView) convertView.findViewById(R.id.tv_live_teacher_name);
				holder.liveStartTime = (TextView) convertView.findViewById(R.id.live_star_time);
				holder.liveEndTime = (TextView) convertView.findViewById(R.id.live_end_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder finalHolder = holder;
			// The thumbnail load waits for the next global layout, when liveBg has a measured
			// width and height for Picasso to resize to. The listener removes itself on its first
			// call, so each getView triggers one load.
			ViewTreeObserver vto2 = holder.liveBg.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					finalHolder.liveBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Picasso.with(getContext())
							.load(mdata.get(position).get("thumbnail_path").toString())
							.resize(finalHolder.liveBg.getWidth(),finalHolder.liveBg.getHeight())
							.into(finalHolder.liveBg);
				}
			});

			/*********   设置头像   ***********/
			Picasso.with(getContext())//实例化这个类
					.load(mdata.get(position).get("avatar_path").toString())//加载路径
					.transform(new Transformation()
					{
						@Override
						public Bitmap transform(Bitmap source)
						{
							// The source bitmap is recycled only when a rounded copy was produced,
							// since that copy replaces it.
							Bitmap roundBitmap = BitmapUtil.getRoundBitmap(source);
							if (roundBitmap != null)
							{
								source.recycle();
							}
							return roundBitmap;
						}

						@Override
						public String key()
						{
							// Picasso includes this key in its cache key, so the rounded result is
							// cached apart from untransformed loads of the same URL.
							return "square()";
						}
					})
					.resize(40,40)
					.centerCrop()
					.into(holder.liveTeacherIcon);//加入holder的imageView

			// Each of these keys must be present in the row map, or toString throws.
			holder.liveClassName.setText(mdata.get(position).get("coursename").toString());
			holder.liveTeacherName.setText(mdata.get(position).get("username").toString());
			holder.liveStartTime.setText(mdata.get(position).get("starttime").toString());
			holder.liveEndTime.setText(mdata.get(position).get("endtime").toString());
			LogUtils.d("准备直播","准备直播中的数据："+mdata.get(position).get("coursename").toString()+"he..."+mdata.get(position).get("username").toString());

			return convertView;
		}
	}

	//计算并设置listview高度

	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {

			return;
		}
		int totalHeight = 0;
		// Each row is built fresh through getView with a null convertView, so measuring also
		// queues the Picasso loads in getView.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row takes its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams(); // get listview
		// 的params
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// 设置listview高度，加上了分割线的高度
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10); // 设置margin的值
		listView.setLayoutParams(params);
	}
}
