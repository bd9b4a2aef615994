/*
 * Shows the current user's video watch records as a list that pages 20 rows at a time from the
 * myvideo endpoint. A pull refresh or the first display rebuilds the list from offset 0, and a
 * load-more appends the next 20. Each success listener parses the reply into maps in the shared
 * list and posts a Message to the handler. The handler, on the main thread, notifies or attaches
 * the adapter and ends the list view's refresh or load state. Tapping a row POSTs that row's
 * videoid for its video path, then opens the player activity with the id and the path.
 */
package com.galdazo.myapplication.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.MyFoodprintClickAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.InterfaceSome.OnRefreshListViewSelectPositionListener;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.galdazo.myapplication.Videostudy;
import com.galdazo.myapplication.View.MZXRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodprintClick extends Fragment {
    private MZXRefreshListView mFoodprintListView;
    /**
     * Rows of the list view, one map per record with keys videoid, isnice, time, videoname,
     * thumbnailpath and status. The adapter is built over this same list object, so the requests
     * fill it in place and the handler only has to notify or attach.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Values for Message.what that tell the handler which completion to run: a first page, an
     * appended page, or an empty page from load-more.
     */
    private static final int NORMALCODE = 1;
    private static final int LOADCODE = 2;
    private static final int NOMOREDATACODE = 3;
    private Handler handler;
    private String urlIp;
    /**
     * Offset sent as start by load-more. It is 0 after every first-page request, then 20, 40 and
     * so on as pages are appended.
     */
    private int start =0;
    private MyFoodprintClickAdapter myAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framen_my_foodprint, container, false);
        // Base address used for the request URLs and as the prefix of every thumbnail path.
        urlIp = Firstpage.IMAGE_URL;
        // Created here, on the thread that runs onCreateView, so the listeners' messages are
        // handled on that thread. It must be assigned before the request at the end of this
        // method, because every success listener posts to it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // One adapter over the list: the NORMALCODE branch attaches it, the other branches
                // notify it. A reply that comes after the fragment was replaced is dropped.
                if (!isAdded()) {
                    return;
                }
                // Built on the first message, so the list view has no adapter until the first
                // reply arrives.
                if (myAdapter == null) {
                    myAdapter = new MyFoodprintClickAdapter(getActivity(), list);
                }
                switch (msg.what) {
                    // The first page, an empty one too.
                    case NORMALCODE:

                        if (list.size() == 0) {

                        }
                        myAdapter.notifyDataSetChanged();
                        // The adapter is set again on every first page, whether from the initial
                        // load or a pull refresh, so the list view redraws from the rebuilt list.
                        mFoodprintListView.setAdapter(myAdapter);
                        // Both indicators are ended because a first page can answer either a
                        // refresh or the initial load.
                        mFoodprintListView.onRefreshComplete();
                        mFoodprintListView.onLoadComplete();

                        break;
                    // An appended page has already added its rows to the list, so a notify is
                    // enough here.
                    case LOADCODE:
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        mFoodprintListView.onRefreshComplete();
                        mFoodprintListView.onLoadComplete();
                        break;
                    // A load-more that returned no rows puts the list view into its no-more state
                    // instead of ending the load.
                    case NOMOREDATACODE:
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        mFoodprintListView.onLoadNoMore();
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mFoodprintListView = (MZXRefreshListView) view.findViewById(R.id.my_foodprind_dianbo_list_view);
        mFoodprintListView.setOnRefreshListViewSelectPositionListener(new OnRefreshListViewSelectPositionListener() {
            @Override
            public void OnListViewSelectPosition(int index) {
                mFoodprintListView.setSelection(index);
            }
        });
        //设置刷新响应
        mFoodprintListView.setonRefreshListener(new MZXRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the first page is requested again, the list view's load state is reset
                // with onLoadAgain.
                mFoodprintListView.onLoadAgain();
                // Sets start back to 0 and rebuilds the list from the first page.
                RequestFoodprintDatas(1);
            }
        });
        //设置加载更多的监听
        mFoodprintListView.setonLoadListener(new MZXRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.d("sddf", "sdfjksldfj");
                // Does nothing when there is no connection, so start only moves when a request is
                // actually sent.
                LoadMoreFoodprintDatas();
            }
        });
        //设置列表项的点击：获取视频路径后打开播放页
        mFoodprintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                                            // The player opens only after the path request
                                                            // answers. The intent is created now and given its
                                                            // extras in the listener.
                                                            final Intent intent = new Intent(getActivity(), Videostudy.class);
                                                            // A POST, so getParams below supplies the form body.
                                                            StringRequest videoPathRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path", new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String s) {
                                                                    // A reply can arrive after the fragment has left its
                                                                    // activity, and in that case nothing is started.
                                                                    if (getActivity() == null) return;
                                                                    try {
                                                                        JSONArray jsonArray = new JSONArray(s);

                                                                        // Only the first element of the reply array is read.
                                                                        // An empty array throws JSONException, which is
                                                                        // caught below, so no player opens.
                                                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                                        String path = jsonObject.getString("Videopath");
                                                                        // The list row is the click position minus one, and
                                                                        // getParams below uses the same mapping. For
                                                                        // example, a tap at position 3 sends and passes on
                                                                        // the videoid of list.get(2).
                                                                        intent.putExtra(Const.VIDEOID, list.get(position - 1).get("videoid").toString());
                                                                        intent.putExtra("path", path);
                                                                        startActivity(intent);

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError volleyError) {
                                                                }
                                                            }
                                                            ) {
                                                                @Override
                                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                                    //在这里设置需要post的参数
                                                                    Map<String, String> map = new HashMap<>();
                                                                    // Volley calls getParams when it builds the body, so
                                                                    // the row is read from the list at that moment, not
                                                                    // at the time of the click.
                                                                    map.put("ID", list.get(position - 1).get("videoid").toString());
                                                                    return map;
                                                                }
                                                            };
                                                            //请求加入到队列
                                                            SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(videoPathRequest);


                                                        }
                                                    }


        );
        RequestFoodprintDatas(1);
        return view;
    }

    /**
     * Requests the next page of 20 and appends it. The offset is advanced only when the request is
     * sent and stepped back when it fails, so a later load-more asks for that page again.
     */
    private void LoadMoreFoodprintDatas() {

        // When the device is not connected, nothing is sent and start keeps its value.
        if (NetWorkUtils.isConnectedByState(getActivity())) {
            // The offset is advanced before the request so that getParams sends the new value.
            // From a first page at 0, the first load-more asks for start=20 and the next for
            // start=40.
            start+=20;
            StringRequest loadMoreRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/myvideo", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // An empty JSON array means the server has no rows past this offset. start
                    // keeps its advanced value, so a later load-more asks for the next offset
                    // after it.
                    if (s.equals("[]")) {
                        Message message = new Message();
                        message.what = NOMOREDATACODE;
                        message.obj = "no";
                        handler.sendMessage(message);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(s);

                            // getString throws on a missing key. The catch then leaves the rows
                            // added so far in the list and sends no message, so the adapter is not
                            // notified.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("videoid", jsonObject.getString("videoid"));
                                map.put("isnice", jsonObject.getString("isnice"));
                                map.put("time", jsonObject.getString("first_at"));
                                map.put("videoname", jsonObject.getString("videoname"));
                                // The stored thumbnail path is the server base followed by the
                                // value returned.
                                map.put("thumbnailpath", Firstpage.IMAGE_URL+jsonObject.getString("thumbnailpath"));
                                map.put("status", jsonObject.getString("status"));
                                list.add(map);
                            }
                            Message message = new Message();
                            message.what = LOADCODE;
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Steps the offset back so the next load-more repeats the failed page. If a
                    // request for 40 fails, start returns to 20 and the retry asks for 40 again.
                    start-=20;
                    // The loading indicator is ended here directly, because no handler message is
                    // sent on failure.
                    mFoodprintListView.onLoadComplete();
                    Toast.makeText(mFoodprintListView.getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //在这里设置需要post的参数
                    Map<String, String> map = new HashMap<>();

                    map.put("userid", Const.getUseId(getActivity()));
                    // start is read when the body is built, after the += 20 above.
                    map.put("start", start+"");
                    map.put("size", "20");
                    return map;
                }
            };
            //请求加入到队列
            SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(loadMoreRequest);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //请求列表的数据
    private void RequestFoodprintDatas(int refcode) {

        // Every first-page request restarts paging at 0, even when the device is offline and
        // nothing is sent.
        start= 0;

        if (NetWorkUtils.isConnectedByState(getActivity())) {
            StringRequest firstPageRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/myvideo", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogUtils.d("点播足迹", s);
                    if (s.equals("[]")) {
                        // Clearing here drops the old rows, so the NORMALCODE branch shows an
                        // empty list.
                        list.clear();
                        Message message = new Message();
                        message.what = NORMALCODE;
                        message.obj = "no";
                        handler.sendMessage(message);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            // The list is cleared only after the reply has parsed as an array, so
                            // a reply that fails to parse keeps the old rows on screen.
                            list.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("videoid", jsonObject.getString("videoid"));
                                map.put("isnice", jsonObject.getString("isnice"));
                                map.put("time", jsonObject.getString("first_at"));
                                map.put("videoname", jsonObject.getString("videoname"));
                                map.put("thumbnailpath", Firstpage.IMAGE_URL+jsonObject.getString("thumbnailpath"));
                                map.put("status", jsonObject.getString("status"));
                                list.add(map);
                            }
                            // The handler reads only what; arg1 and obj do not change which branch
                            // runs.
                            Message message = new Message();
                            message.what = NORMALCODE;
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only the refresh indicator is ended here. The list keeps its previous rows,
                    // and start stays 0.
                    mFoodprintListView.onRefreshComplete();
                    Toast.makeText(mFoodprintListView.getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //在这里设置需要post的参数
                    Map<String, String> map = new HashMap<>();
                    map.put("userid", Const.getUseId(getActivity()));
                    // The first page always asks for offset 0, whatever value start holds.
                    map.put("start","0");
                    map.put("size", "20");
                    return map;
                }
            };
            //请求加入到队列
            SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(firstPageRequest);
        }

    }

}
