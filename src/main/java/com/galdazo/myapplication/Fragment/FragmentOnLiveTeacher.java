/*
 * Shows the profile of the teacher for a live session, fetched once when the view is created.
 * onCreateView reads the video id from the arguments and binds the views, then calls
 * requstTeacherDicri. That method POSTs liveid and stores the first array element in the list
 * field. The response posts to a main-thread Handler, which fills in the name, class, profile text
 * and round avatar, or shows the no-data text when the body is "[]".
 */
package com.galdazo.myapplication.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Const.Const;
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

public class FragmentOnLiveTeacher extends Fragment {

	private TextView teacherProfile,teacherName, teacherClass,tvNodata;

	private String urlIp;
	private static final int NODATA = 845;
	private ImageView teacherIcon;
	private RelativeLayout rlTeacherProfile;
	private static final int TEACHERPRO = 333;// 获取教师介绍信息handler

	private String mVidioId;
	/**
	 * Holds at most one map, built from the first teacher in the response; the handler reads only
	 * index 0.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

//获取讨论界面传递的ID
	public static FragmentOnLiveTeacher newInstance(String  id) {
		// The id goes into the arguments Bundle so it survives fragment re-creation; onCreateView
		// reads it back with the same key.
		Bundle args = new Bundle();
		args.putString(Const.VIDEOID, id);
		FragmentOnLiveTeacher fragment = new FragmentOnLiveTeacher();
		fragment.setArguments(args);
		return fragment;

	}

	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.on_live_teacher, container, false);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A response can arrive after the fragment has left its activity; returning here
				// keeps Picasso.with and the view updates from running without a context.
				if (getActivity() == null) return;
				switch (msg.what) {
				case TEACHERPRO://老师信息更新显示

					if (list.size()>0&&list.get(0)!=null){
						rlTeacherProfile.setVisibility(View.VISIBLE);
						tvNodata.setVisibility(View.GONE);
						teacherProfile.setText(""+list.get(0).get("teaprofile").toString());
						teacherName.setText(""+list.get(0).get("username").toString());
					// org.json returns the string "null" for a JSON null, so a teacher without a
					// class shows blank text.
					if ("null".equals(""+list.get(0).get("NAME").toString())) {
						teacherClass.setText("");
					}else {
						teacherClass.setText(""+list.get(0).get("NAME").toString());
					}

						Picasso.with(getActivity()).load(list.get(0).get("avatar_path").toString()).transform(new Transformation() {
							@Override
							public Bitmap transform(Bitmap source) {

								Bitmap roundBitmap = BitmapUtil.getRoundBitmap(source);
								if (roundBitmap != null) {
									// The source is recycled only when a new rounded bitmap
									// exists, since Picasso expects its input to be recycled
									// whenever a different bitmap is returned.
									source.recycle();
								}
								return roundBitmap;
							}

							@Override
							public String key() {
								return "square()";
							}
						}).into(teacherIcon);
					}
					break;

				case NODATA://无数据

					rlTeacherProfile.setVisibility(View.INVISIBLE);
					tvNodata.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		urlIp = Firstpage.IMAGE_URL;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mVidioId = bundle.getString(Const.VIDEOID) ;
			Log.d("mVidioId", "这是讨论界面的ID"+ mVidioId);
		}



		teacherIcon= (ImageView) view.findViewById(R.id.iv_teacher_speaker);
		teacherProfile = (TextView) view.findViewById(R.id.tv_teacher_profile);//介绍
		teacherName = (TextView) view.findViewById(R.id.tv_techer_name_dail);//老师名字
		teacherClass= (TextView) view.findViewById(R.id.tv_teacher_class);//老师班级
		tvNodata= (TextView) view.findViewById(R.id.tv_no_data);//无数据提示
		rlTeacherProfile= (RelativeLayout) view.findViewById(R.id.rl_teacher_pro);//老师信息区域

		requstTeacherDicri();
		return view;
	}


/**
*  请求直播老师简介及信息
*/
	private void requstTeacherDicri() {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_live_teacher", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.d("laoshixinxi22", "获取到的评论信息:" + s);
				// Only the literal "[]" means no data. A body such as "0" goes to the parser,
				// which throws, and the display is left unchanged.
				if ("[]".equals(s) ) {
					handler.sendEmptyMessage(NODATA);
				} else {

					try {
						Log.d("laoshixinxi223", "获取到的评论信息:" + s);

						JSONArray jsonArray = new JSONArray(s);
						Log.d("laoshixinxi224", "获取到的评论信息:" + s);

							// Cleared after parsing succeeds, then refilled with a single map
							// built from element 0; other elements are never read.
							list.clear();
						Log.d("laoshixinxi225", "获取到的评论信息:" + s);


							Map<String, Object> map = new HashMap<String, Object>();
							Log.d("laoshixinxi226", "获取到的评论信息:" + s);
							JSONObject jsonObject = jsonArray.getJSONObject(0);

						Log.d("laoshixinxi227", "获取到的评论信息:" + s);
						map.put("username", jsonObject.getString("username"));
						Log.d("laoshixinxi228", "获取到的评论信息:" + s);
						map.put("NAME", jsonObject.getString("NAME"));
						Log.d("laoshixinxi229", "获取到的评论信息:" + s);
						// The relative avatar path is prefixed with the base URL; for example,
						// "/t.png" becomes Firstpage.IMAGE_URL + "/t.png".
						map.put("avatar_path", Firstpage.IMAGE_URL + jsonObject.getString("avatar_path"));
						Log.d("laoshixinxi244", "获取到的评论信息:" + s);
						map.put("teaprofile", jsonObject.getString("teaprofile"));
						Log.d("laoshixinxi255", "获取到的评论信息:" + s);
						list.add(map);
						LogUtils.d("SuccTT", list.size()+"教师信息："+jsonObject.getString("username")+jsonObject.getString("NAME")+Firstpage.IMAGE_URL    + jsonObject.getString("avatar_path")+jsonObject.getString("teaprofile"));

						for (int i = 0; i < jsonArray.length(); i++) {

							}
						Message msg = new Message();
						msg.what = TEACHERPRO;
						msg.obj=list;
						handler.sendMessage(msg);
					} catch (Exception e) {
						// A missing key or an empty array lands here with no message sent, so the
						// previous display stays.
						e.printStackTrace();
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				LogUtils.d("laoshiid","老师"+ mVidioId);
				map.put("liveid", mVidioId);
				return map;
			}
		};

		SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(stringRequest);


	}


}
