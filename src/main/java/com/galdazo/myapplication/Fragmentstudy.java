/*
 * Shows the study home screen: a slideshow of three fixed image addresses, buttons that open
 * category, public-course and search screens, and a pull-to-refresh list of videos fetched with
 * Volley POST requests against `Firstpage.IMAGE_URL`. The field `list` is the shared row store
 * that the adapter renders. `RequestListDatas` replaces it with the first page, and
 * `RequestMoreListDatas` appends a page whose offset is the current row count. Tapping a row first
 * asks the server for that video's path, then queues a view record and opens `Videostudy`. The
 * list is reloaded both in `onCreateView` and in every `onResume`.
 */
package com.galdazo.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Activity.ActivityPublicCourseTest;
import com.galdazo.myapplication.Activity.SearchCategory;
import com.galdazo.myapplication.Activity.SearchClass;
import com.galdazo.myapplication.Adapter.HomeClassListAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.InterfaceSome.OnRefreshListViewSelectPositionListener;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.View.MZXRefreshListView;
import com.galdazo.myapplication.View.SlideShowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragmentstudy extends Fragment {

    /**
     * Each row is a map of string values under `id`, `videoname`, `isnice`, `clicks`, `NAME`,
     * `username`, `avatar_path` and `thumbnailpath`; the row click handler reads `id` back from
     * here.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Static, so it is shared by every instance and holds whichever hosting activity last ran
     * `onCreateView`.
     */
    public static Context context;
    private SlideShowView slideShowView;
    private boolean isFistLoad;
    private HomeClassListAdapter courselistadapter;
    /**
     * `url` and `urlIp` are both set to the same base address; `url` serves the list and banner
     * requests, `urlIp` the video-path and view-record requests.
     */
    private String url;
    private String urlIp;
    private RelativeLayout rlGoToCategory;
    private MZXRefreshListView classList;
    private RelativeLayout rlSearch;
    private ImageButton mSearchClass;
    public Fragmentstudy() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragmentstudy, container, false);
        // Every request address below is this base plus a `/manage.php/rpc/...` path.
        url = Firstpage.IMAGE_URL;
        urlIp=Firstpage.IMAGE_URL;
        rlGoToCategory = (RelativeLayout) view.findViewById(R.id.rl_go_to_category_list);
        slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);
        classList = (MZXRefreshListView) view.findViewById(R.id.class_list);
        // The slideshow gets these three fixed addresses; the banner reply further down is only
        // logged and does not replace them.
        List<String> mImageList=new ArrayList<>();
        mImageList.add("http://e.hiphotos.baidu.com/image/pic/item/d6ca7bcb0a46f21ffac59520f4246b600d33aed4.jpg");
        mImageList.add("http://a.hiphotos.baidu.com/image/pic/item/ac345982b2b7d0a2549f27eac9ef76094b369a76.jpg");
        mImageList.add("http://b.hiphotos.baidu.com/image/pic/item/d52a2834349b033b12e5c3c317ce36d3d539bdbd.jpg");
        //设置轮播图片资源
        slideShowView.setImageUris(mImageList);
        rlGoToCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchCategory.class));
            }
        });
        context=getActivity();
        // Logs the stored `gongkai_text` value, falling back to "0" when it is absent.
        LogUtils.d("isFFFF",getActivity().getSharedPreferences("SAVEUSERVEDIO", 0).getString("gongkai_text","0"));
        mSearchClass = (ImageButton) view.findViewById(R.id.ib_search_class);
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        mSearchClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPublicCourseTest.class);
                intent.putExtra("result", "");
                startActivity(intent);
            }
        });
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchClass.class);
                intent.putExtra("result", "");
                startActivity(intent);
            }
        });
        // The first load; `onResume` also calls `RequestListDatas`, so on first display two
        // identical list requests are queued.
        RequestListDatas();
        classList.setOnRefreshListViewSelectPositionListener
                (new OnRefreshListViewSelectPositionListener() {
                    @Override
                    public void OnListViewSelectPosition(int position) {
                        classList.setSelection(position);
                    }
                });
        classList.setonRefreshListener(new MZXRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the whole first page, which clears `list` and drops
                // any rows added by load-more.
                classList.onLoadAgain();
                RequestListDatas();
            }

        });
        // Load-more asks for the page after the rows shown.
        classList.setonLoadListener(new MZXRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.d("sddf","sdfjksldfj");
                // The offset is the current row count: with 10 rows shown this sends start=10,
                // size=10.
                RequestMoreListDatas(list.size());
            }
        });
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                LogUtils.d("shipinliebiaochdsf", "VideoStudy获取到的详情信息" + Const.isTouristLogin(getActivity()));
                // Declared final because it is filled and started inside the path request's reply
                // callback.
                final Intent intent = new Intent(getActivity(), Videostudy.class);
                LogUtils.d("shipinliebiaochangdu", "VideoStudy获取到的详情信息" + list.size() + String.valueOf(list));
                // Two steps: this request posts the row's id to fetch its video path, and only its
                // reply queues the view record and opens the player.
                StringRequest requestVideoPath = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path"
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The fragment may have been detached before the reply arrives; without
                        // this return, the `getActivity()` calls below would be made with no
                        // activity.
                        if (getActivity() == null) return;
                        LogUtils.d("TAG", "VideoStudy获取到的详情信息。。。。。。。。。。。" + s);
                        // The view record posts the video id, the user id, and the same timestamp
                        // for both `first_at` and `last_at`; its reply is only logged and its
                        // errors are ignored.
                        StringRequest rememberRequest=new StringRequest(Request.Method.POST,urlIp+"/manage.php/rpc/remember_video",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        LogUtils.d("点播记录","记录成功");
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Volley calls `getParams` when it builds the request body, so the
                                // timestamp is the send time, formatted with the device's default
                                // locale and time zone.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                String time=simpleDateFormat.format(curDate);
                                LogUtils.d("时间是",time);
                                Map<String,String> map = new HashMap<String, String>();
                                Log.d("sdfsdf",String.valueOf(list));
                                // The tapped position is shifted by one to index `list`: a tap at
                                // position 3 reads `list.get(2)`. `list` is read at send time, so
                                // a refresh that lands in between changes which row is read.
                                map.put("videoid",list.get(position-1).get("id").toString());
                                map.put("userid",Const.getUseId(getActivity()));
                                map.put("first_at",time);
                                map.put("last_at",time);
                                return map;
                            }
                        };
                        // The record is queued before the path reply is parsed, so it is sent even
                        // when parsing below fails.
                        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(rememberRequest);
                        try {
                            // The reply must be a JSON array whose first object has `Videopath`;
                            // an empty array, a missing key or a non-array reply throws
                            // `JSONException`, which is only printed, and no screen opens.
                            JSONArray jsonArray = new JSONArray(s);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            //视频地址
                            String videoPath = jsonObject.getString("Videopath");
                            // The player receives the video id under `Const.VIDEOID` and the
                            // address under "path".
                            intent.putExtra(Const.VIDEOID,list.get(position-1).get("id").toString());
                            Log.d("bsfdrtr",list.get(position-1).get("id").toString());
                            intent.putExtra("path",videoPath);
                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        //这里重写父类参数设置
                        LogUtils.d("shipinidididi","视频id是："+list.get(position-1).get("id").toString());
                        Map<String, String> map = new HashMap<String, String>();
                        // This request names the id key "ID", unlike "videoid" in the view record.
                        map.put("ID",list.get(position-1).get("id").toString());
                        return map;
                    }
                };
                // The path request and the view record both go on the shared queue.
                SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestVideoPath);

            }
        });

        // The logged address names `videonum`, but the request below goes to `get_home_video`.
        LogUtils.d("dizhi","获取到的dizhi信息。。。。。。。。。。。"+url+"/manage.php/rpc/videonum");
        // Posts a fixed id to `get_home_video`; the reply is only parsed and logged and never
        // touches `list`.
        StringRequest requestClassList = new StringRequest(Request.Method.POST, url + "/manage.php/rpc/get_home_video", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    Log.d("get_home_video", "获取到的全部信息。。。。。。。。。。。" + jsonArray);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //这里重写父类参数设置
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", "91");
                return map;
            }
        };
        // Posts a fixed id to `get_banner`; as with the request above, the reply is only logged.
        StringRequest requestBannerPic = new StringRequest(Request.Method.POST, url + "/manage.php/rpc/get_banner", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    Log.d("requestBannerPic", "获取到的全部信息。。。。。。。。。。。" + jsonArray);
                    Log.d("requestBannerPic", "获取到的全部信息。。。。。。。。。。。" + s);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //这里重写父类参数设置
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", "172");
                return map;
            }
        };
        // Both go on the singleton queue, and each reply is handled on its own, in no fixed order.
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestBannerPic);
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestClassList);

        return view;
    }
    /**
     * Posts to `get_home_video` with no body parameters; a non-empty reply replaces every row in
     * `list`.
     */
    private void RequestListDatas() {
        StringRequest requestHomeVideos = new StringRequest(Request.Method.POST, url+"/manage.php/rpc/get_home_video",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogUtils.d("TAG","数据。。。。。。。。。。。"+s);
                        // A literal "[]" reply is skipped, so the old rows stay shown; the
                        // refresh/load spinners are still stopped.
                        if (!"[]".equals(s)){
                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                // `list` is cleared only after the whole reply parses as an array,
                                // so a reply that is not an array leaves the old rows in place.
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.i("ERER","I的值是432432："+i);
                                    Map<String, Object> row = new HashMap<String, Object>();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    //id
                                    row.put("id", jsonObject.getString("id").toString());
                                    //videoname视频题目
                                    row.put("videoname", jsonObject.getString("videoname").toString());
                                    //isnice点赞数和
                                    row.put("isnice", jsonObject.getString("isnice"));
                                    //clicks点击量
                                    row.put("clicks", jsonObject.getString("clicks"));
                                    //NAME课程的名称
                                    row.put("NAME", jsonObject.getString("NAME").toString());
                                    //username上传视频的人
                                    row.put("username", jsonObject.getString("username").toString());
                                    //用户头像地址
                                    row.put("avatar_path", Firstpage.IMAGE_URL+jsonObject.getString("avatar_path"));
                                    //视频缩略图
                                    row.put("thumbnailpath", Firstpage.IMAGE_URL+jsonObject.getString("thumbnailpath"));

                                    list.add(row);
                                    // A new adapter is built and attached on every pass, so after
                                    // the last row the attached adapter holds the whole list. The
                                    // spinners are already stopped after the first row.
                                    courselistadapter = new HomeClassListAdapter(getActivity());
                                    courselistadapter.setDatas(list);
                                    classList.setAdapter(courselistadapter);
                                    courselistadapter.notifyDataSetChanged();
                                    // Both indicators are ended because this method serves both a
                                    // pull-to-refresh and the first load.
                                    classList.onRefreshComplete();
                                    classList.onLoadComplete();
                                }
                                Log.d("PUTEST", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                // A row missing a field leaves the list cleared or cut short: show
                                // what is left and stop the spinners.
                                if (courselistadapter != null) courselistadapter.notifyDataSetChanged();
                                classList.onRefreshComplete();
                                classList.onLoadComplete();
                            }
                        } else {
                            classList.onRefreshComplete();
                            classList.onLoadComplete();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                classList.onRefreshComplete();
                classList.onLoadComplete();
                // The toast takes its context from the list view rather than from `getActivity()`.
                Toast.makeText(classList.getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestHomeVideos);

    }
    /**
     * Fetches the page of home videos from start and appends it to list; an empty page ends
     * load-more.
     */
    private void RequestMoreListDatas(final int start) {
        StringRequest requestMoreVideos = new StringRequest(Request.Method.POST, url+"/manage.php/rpc/get_home_video",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogUtils.d("TAG","数据。。。。。。。。。。。"+s);
                        // A reply of exactly "[]" means there are no further rows, and the list
                        // view is told to stop offering load-more.
                        if (!"[]".equals(s)){
                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.i("ERER","I的值是432432："+i);
                                    Map<String, Object> row = new HashMap<String, Object>();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    //id
                                    row.put("id", jsonObject.getString("id").toString());
                                    //videoname视频题目
                                    row.put("videoname", jsonObject.getString("videoname").toString());
                                    //isnice点赞数和
                                    row.put("isnice", jsonObject.getString("isnice"));
                                    //clicks点击量
                                    row.put("clicks", jsonObject.getString("clicks"));
                                    //NAME课程的名称
                                    row.put("NAME", jsonObject.getString("NAME").toString());
                                    //username上传视频的人
                                    row.put("username", jsonObject.getString("username").toString());
                                    //用户头像地址
                                    row.put("avatar_path", Firstpage.IMAGE_URL+jsonObject.getString("avatar_path"));
                                    //视频缩略图
                                    row.put("thumbnailpath", Firstpage.IMAGE_URL+jsonObject.getString("thumbnailpath"));

                                    list.add(row);
                                }
                                // One notify is made after all rows are appended. This relies on
                                // `courselistadapter` having been created by an earlier
                                // `RequestListDatas` reply that held at least one row.
                                courselistadapter.notifyDataSetChanged();
                                classList.onLoadComplete();
                                Log.d("PUTEST", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                courselistadapter.notifyDataSetChanged();
                                classList.onLoadComplete();
                            }
                        } else {
                            // Only the load-more state changes here; the rows already shown are
                            // kept.
                            classList.onLoadNoMore();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                classList.onLoadComplete();
                Toast.makeText(classList.getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // `start` is the row count captured when load-more fired, and the page size is
                // fixed at 10; both are sent as decimal strings.
                map.put("start", start + "");
                map.put("size", 10 + "");
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestMoreVideos);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen replaces all rows, including ones
        // added by load-more, with a fresh unparameterised `get_home_video` reply.
        RequestListDatas();
        super.onResume();

    }
}
