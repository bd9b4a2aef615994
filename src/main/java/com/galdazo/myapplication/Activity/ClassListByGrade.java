/*
 * Shows the videos of one category chosen by the launching screen. The screen has a title taken
 * from the intent, a back button that closes it, and a slideshow fed with a fixed list of six
 * image URIs. Video rows come from a paged POST to the videolist endpoint, 20 rows at a time.
 * RequestDatas loads offset 0 and replaces the shared list, while RequestMoreDatas appends the
 * page at the field start, which the load-more listener advances and a failed request moves back.
 * Tapping a row first asks the server for that video's path, then queues a play record and opens
 * Videostudy with the id and path.
 */
package com.galdazo.myapplication.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.HomeClassListAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.galdazo.myapplication.Videostudy;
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

public class ClassListByGrade extends AppCompatActivity{

    public static Context  context;
    private ImageView ivClassCatorgry;
    private SlideShowView slideShowView;
    /**
     * Created lazily by whichever loader first parses a non-empty page, and reused after that, so
     * later pages and refreshes only call notifyDataSetChanged on it.
     */
    private HomeClassListAdapter courselistadapter;
    /**
     * Rows shown by the list, one map per video with keys id, videoname, isnice, clicks, NAME,
     * username, avatar_path and thumbnailpath. Both loaders and the click handler read and write
     * this same list.
     */
    private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
    private String url;
    private ImageButton back;
    private TextView categoryTitle;
    private String urlIp;
    private boolean isFistLoad;
    /**
     * Offset of the last page asked for by load-more. It is reset to 0 by refresh, grows by 20 per
     * load-more, and drops by 20 when that request fails.
     */
    private int start=0;
    /**
     * Visible only after a first-page response that is exactly "[]". Any other first-page response
     * hides it again.
     */
    private RelativeLayout noCategoryData;
    private MZXRefreshListView classList;
    private ImageButton mSearchClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list_by_grade);

        // One base string serves both the RPC endpoints below and the prefix for image paths in
        // each parsed row.
        urlIp = Firstpage.IMAGE_URL;
        Intent launchIntent=getIntent();
        String nianJiName=launchIntent.getStringExtra("categoryName");
        // Final so the refresh, load and click listeners below can capture it; it is sent as
        // categoryid on every page request.
        final String nianJiId=launchIntent.getStringExtra("categoryId");

        categoryTitle= (TextView) findViewById(R.id.tv_category_title_nianji);
        categoryTitle.setText(nianJiName);
        back= (ImageButton) findViewById(R.id.ll_category_back_nianji);
        noCategoryData= (RelativeLayout) findViewById(R.id.rl_no_category_data);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        slideShowView= (SlideShowView) findViewById(R.id.slideshowView);
        classList= (MZXRefreshListView) findViewById(R.id.class_list);
        List<String> imageUris = new ArrayList<String>();
        imageUris.add("http://e.hiphotos.baidu.com/image/pic/item/d6ca7bcb0a46f21ffac59520f4246b600d33aed4.jpg");
        imageUris.add("http://a.hiphotos.baidu.com/image/pic/item/ac345982b2b7d0a2549f27eac9ef76094b369a76.jpg");
        imageUris.add("http://b.hiphotos.baidu.com/image/pic/item/d52a2834349b033b12e5c3c317ce36d3d539bdbd.jpg");
        // The first three entries are remote URLs and the last three are assets packaged with the
        // app; the slideshow receives all six in this order.
        imageUris.add("assets://one.jpg");
        imageUris.add("assets://two.jpg");
        imageUris.add("assets://three.jpg");
        slideShowView.setImageUris(imageUris);

        // Initial page: offset 0 and no order, which RequestDatas turns into ord "0".
        RequestDatas(0, nianJiId, null, null, null, 0);
        classList.setonRefreshListener(new MZXRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The field is reset before reloading so that the next load-more asks for offset
                // 20 again rather than continuing past pages from before the refresh.
                start=0;
                classList.onLoadAgain();
                RequestDatas(0, nianJiId, null, null, null, 0);
            }
        });
        classList.setonLoadListener(new MZXRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.d("sddf","sdfjksldfj");
                // The offset advances by 20, the same page size sent as "size"; it moves forward
                // before the request returns, so an empty page still counts as consumed (a failed
                // one moves it back).
                start=start+20;
                RequestMoreDatas(start, nianJiId, null, null, null, 0);


            }
        });

        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Final so the path callback below can fill in its extras and start it once the
                // server answers.
                final Intent intent = new Intent(ClassListByGrade.this, Videostudy.class);
                LogUtils.d("shipinliebiaochangdu", "VideoStudy获取到的详情信息" + list.size() + String.valueOf(list));
                // Two chained POSTs: get_video_path returns the path, and only inside its success
                // callback is remember_video queued. A failure of either request is ignored and
                // nothing opens.
                StringRequest videoPathRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogUtils.d("TAG", "VideoStudy获取到的详情信息。。。。。。。。。。。" + s);
                        StringRequest playRecordRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/remember_video", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                LogUtils.d("点播记录", "记录成功");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        })
                        {
                            @Override
                            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                // "HH" is the 24-hour field, so 13:05 and 01:05 stay apart;
                                // first_at and last_at both get this one value.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                                String str = formatter.format(curDate);
                                LogUtils.d("时间是", str);
                                Map<String, String> params = new HashMap<String, String>();
                                Log.d("sdfsdf",String.valueOf(list));
                                // Volley builds the body when it sends the request, so the id is
                                // read from list at that moment, using the same position - 1
                                // offset as the outer request.
                                params.put("videoid", list.get(position - 1).get("id").toString());
                                params.put("userid",Const.getUseId(ClassListByGrade.this));
                                params.put("first_at",str);
                                params.put("last_at",str);
                                return params;
                            }
                        };
                        // Queued before the path is parsed, so the play record is sent even when
                        // the parse below fails and no screen opens.
                        SingleVolleyRequestQueue.getInstance(ClassListByGrade.this).addToRequestQueue(playRecordRequest);
                        try {
                            // The path comes from the first element's Videopath. An empty array or
                            // a missing key throws JSONException, which is only printed, so the
                            // tap then does nothing visible.
                            JSONArray jsonArray=new JSONArray(s);
                            String path=jsonArray.getJSONObject(0).getString("Videopath");
                            // Rows are read at position - 1, so adapter position 1 maps to list
                            // index 0; for example a tap at position 3 plays list.get(2).
                            intent.putExtra(Const.VIDEOID,list.get(position - 1).get("id").toString());
                            Log.d("bsfdrtr",list.get(position - 1).get("id").toString());
                            intent.putExtra("path",path);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        LogUtils.d("shipinidididi", "视频id是：" + list.get(position-1).get("id").toString());
                        Map<String, String> params = new HashMap<String, String>();
                        // The outer request identifies the video by the key ID, while the play
                        // record uses videoid and userid.
                        params.put("ID", list.get(position-1).get("id").toString());
                        return params;
                    }
                };
                SingleVolleyRequestQueue.getInstance( ClassListByGrade.this).addToRequestQueue(videoPathRequest);


            }
        });

    }

    /**
     * Loads the first page and replaces the whole list. Runs at start and on refresh. sizefrom,
     * sizeto and type are not read here; a null order is sent as "0". With no connection nothing is
     * sent and the refresh indicator is not cleared.
     */
    private void RequestDatas(final int start, String categoryid, String order, String sizefrom, String sizeto, int type) {
        // The copies into final locals let the anonymous request classes capture these values;
        // getParams reads them later, when Volley sends the request.
        final String searchId = categoryid;
        String ord=order;
        if (ord==null){
            ord="0";
        }else {
            LogUtils.d("排序的号码",ord);
        }
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            final String ordValue = ord;
            StringRequest videoListRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/videolist", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d("TAGkecheng", "数据:" + response);
                    // An exact string comparison, so a response such as "[ ]" with whitespace goes
                    // to the parse branch instead. There an empty array clears the list and shows
                    // the list view with no rows. In this branch, list keeps its previous rows
                    // behind the empty view.
                    if ("[]".equals(response)) {
                        noCategoryData.setVisibility(View.VISIBLE);
                        classList.setVisibility(View.GONE);
                    }else {
                        noCategoryData.setVisibility(View.GONE);
                        classList.setVisibility(View.VISIBLE);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The clear happens only after the response has parsed as a JSON
                            // array, so a malformed response leaves the old rows in place.
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Any row missing one of these keys makes getString throw, and the
                                // catch below drops the rest of the page; rows already added stay.
                                map.put("id", object.getString("id").toString());
                                map.put("videoname", object.getString("videoname").toString());
                                map.put("isnice", object.getString("isnice"));
                                map.put("clicks", object.getString("clicks"));
                                map.put("NAME", object.getString("NAME").toString());
                                map.put("username", object.getString("username").toString());
                                // The server path is appended to the base as-is, so it must
                                // already carry whatever separator it needs.
                                map.put("avatar_path", Firstpage.IMAGE_URL + object.getString("avatar_path"));
                                map.put("thumbnailpath", Firstpage.IMAGE_URL + object.getString("thumbnailpath"));
                                list.add(map);
                            }
                            // On the first successful page the adapter is built and attached;
                            // after a refresh it already exists, and only notify and the two
                            // completion calls are needed.
                            if (courselistadapter==null){
                                courselistadapter = new HomeClassListAdapter(ClassListByGrade.this);
                                courselistadapter.setDatas(list);
                                classList.setAdapter(courselistadapter);
                                courselistadapter.notifyDataSetChanged();
                                classList.onLoadComplete();
                                classList.onRefreshComplete();
                            }else {
                                courselistadapter.notifyDataSetChanged();
                                classList.onLoadComplete();
                                classList.onRefreshComplete();
                            }

                            Log.d("PUTEST", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (courselistadapter!=null){
                                courselistadapter.notifyDataSetChanged();
                            }
                            classList.onLoadComplete();
                            classList.onRefreshComplete();
                        }
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed first page leaves list and the empty-view state as they were; only
                    // the indicators stop and a short toast is shown.
                    classList.onLoadComplete();
                    classList.onRefreshComplete();
                    Toast.makeText(ClassListByGrade.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Both loaders send the same fixed values for isnice and keywork; only start
                    // changes between pages.
                    params.put("isnice", "3");
                    params.put("categoryid", searchId);
                    LogUtils.d("参数searchId", searchId);
                    params.put("keywork", "");
                    params.put("ord", ordValue);
                    LogUtils.d("排序参数", ordValue);
                    // This start is the method parameter, which shadows the field, so the value
                    // sent is the one fixed at call time.
                    params.put("start", start + "");
                    params.put("size", 20 + "");


                    return params;
                }

            };
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(videoListRequest);
        }

    }
    /**
     * Fetches the page at offset start and appends its rows to list without clearing it or
     * changing the empty-view visibility. sizefrom, sizeto and type are not read, and a null order
     * is sent as "0". With no connection nothing is sent. The parameter start shadows the field,
     * which is why the error listener updates the field through ClassListByGrade.this.
     */
    private void RequestMoreDatas(final int start, String categoryid, String order, String sizefrom, String sizeto, int type) {
        final String searchId = categoryid;
        String ord=order;
        if (ord==null){
            ord="0";
        }else {
            LogUtils.d("排序的号码",ord);
        }
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            final String ordValue = ord;
            StringRequest videoListRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/videolist", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d("TAGkecheng", "数据:" + response);
                    // An exact "[]" means the offset is past the last row. The list view is told
                    // there is nothing more, and the field start stays at the empty offset.
                    if ("[]".equals(response)) {
                        if (courselistadapter!=null){
                            courselistadapter.notifyDataSetChanged();
                        }
                        classList.onLoadNoMore();
                    }else {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // For example, with start at 40 and a response of 7 rows, list grows
                            // from 40 to 47 entries. If the fourth row lacks a key, only 3 are
                            // added and the catch below ends the load.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                map.put("id", object.getString("id").toString());
                                map.put("videoname", object.getString("videoname").toString());
                                map.put("isnice", object.getString("isnice"));
                                map.put("clicks", object.getString("clicks"));
                                map.put("NAME", object.getString("NAME").toString());
                                map.put("username", object.getString("username").toString());
                                map.put("avatar_path", Firstpage.IMAGE_URL + object.getString("avatar_path"));
                                map.put("thumbnailpath", Firstpage.IMAGE_URL + object.getString("thumbnailpath"));
                                list.add(map);
                            }
                            // Reached only when the first page never built the adapter, for
                            // example after an initial "[]" or a failed first load. Here the
                            // appended page becomes the first rows the adapter shows.
                            if (courselistadapter==null) {
                                courselistadapter = new HomeClassListAdapter(ClassListByGrade.this);
                                courselistadapter.setDatas(list);
                                classList.setAdapter(courselistadapter);
                                courselistadapter.notifyDataSetChanged();
                                classList.onLoadComplete();
                                classList.onRefreshComplete();


                            }else {
                                courselistadapter.notifyDataSetChanged();
                                classList.onLoadComplete();
                                classList.onRefreshComplete();
                            }

                            Log.d("PUTEST", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (courselistadapter!=null){
                                courselistadapter.notifyDataSetChanged();
                            }
                            classList.onLoadComplete();
                            classList.onRefreshComplete();
                        }
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page is asked for again at the next load-more.
                    ClassListByGrade.this.start-=20;
                    classList.onLoadComplete();
                    classList.onRefreshComplete();
                    Toast.makeText(ClassListByGrade.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                }

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("isnice", "3");
                    params.put("categoryid", searchId);
                    LogUtils.d("参数searchId", searchId);
                    params.put("keywork", "");
                    params.put("ord", ordValue);
                    LogUtils.d("排序参数", ordValue);
                    // The offset is the value passed in by the load listener, already advanced by
                    // 20 before this request was built.
                    params.put("start", start + "");
                    params.put("size", 20 + "");


                    return params;
                }

            };
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(videoListRequest);
        }

    }
}
