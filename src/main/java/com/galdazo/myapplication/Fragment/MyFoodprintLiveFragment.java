/*
 * Shows the current user's live sessions as a list that pages 20 rows at a time from the mylive
 * endpoint. Rows hold id, thumbnail_path, coursename, username, time and isexpired. Refresh
 * reloads from offset 0 and load-more appends the next 20. Both request methods take the
 * Message.what code their replies post to the handler, which notifies or attaches the adapter on
 * the main thread and ends the list view's refresh or load state. Tapping a row whose isexpired is
 * "1" POSTs its id for a play address, POSTs a view record from that reply, and opens the live
 * activity with the course name and address. A row whose isexpired is "0" only shows a toast.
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
import com.galdazo.myapplication.Adapter.ClickPlayCourseAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.InterfaceSome.OnRefreshListViewSelectPositionListener;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.galdazo.myapplication.View.MZXRefreshListView;
import com.galdazo.myapplication.livestudy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodprintLiveFragment extends Fragment {
    private MZXRefreshListView mFoodprintListView;
    /**
     * One map per live session. The adapter is built over this same list object, so the requests
     * change it in place and the handler only has to notify or attach.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Values for Message.what. The request methods receive one of these as their code and post it
     * for each row they add.
     */
    private static final int NORMALCODE = 1;
    private static final int LOADCODE = 2;
    private static final int NOMOREDATACODE = 3;
    private Handler handler;
    private String urlIp;
    /**
     * Offset sent by load-more. It is reset to 0 by each first-page request and grows by 20 with
     * each load-more that is sent.
     */
    private int start =0;
    private ClickPlayCourseAdapter myAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framen_my_foodprint, container, false);
        // Looked up first, because every listener below is set on this view.
        mFoodprintListView = (MZXRefreshListView) view.findViewById(R.id.my_foodprind_dianbo_list_view);
        // Same base address for the request URLs and the thumbnail prefixes.
        urlIp = Firstpage.IMAGE_URL;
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
                mFoodprintListView.onLoadAgain();
                // Passing NORMALCODE makes each reply row reattach the adapter and end both
                // indicators.
                RequestFoodprintDatas(NORMALCODE);
            }
        });
        //设置加载更多的监听
        mFoodprintListView.setonLoadListener(new MZXRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.d("sddf", "sdfjksldfj");
                // Each appended page is handled as a load completion.
                RequestMoreFoodprintDatas(LOADCODE);
            }
        });

        //设置列表项的点击：未过期的直播获取播放地址后打开，并记录观看
        mFoodprintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
                                                          // The loop reaches j == i - 1 exactly once when i is
                                                          // at least 1, so its body runs once, for list.get(i
                                                          // - 1). When i is 0 the loop does not run and the
                                                          // tap does nothing.
                                                          for (int j = 0; j <= i - 1; j++) {

                                                              if (i - 1 == j) {
                                                                  // isexpired "0" shows only a toast and "1" starts
                                                                  // the play request. Any other value does nothing.
                                                                  // The value is compared as a string, because the
                                                                  // parsers store it with getString.
                                                                  if (list.get(i - 1).get("isexpired").equals("0")) {
                                                                      Toast.makeText(getActivity(), "直播已过期", Toast.LENGTH_SHORT).show();
                                                                  }

                                                                  if (list.get(i - 1).get("isexpired").equals("1")) {
                                                                      final Intent intent = new Intent(getActivity(), livestudy.class);
                                                                      // Same single-pass loop as above: its body runs
                                                                      // once, when j1 equals i - 1.
                                                                      for (int j1 = 0; j1 <= i - 1; j1++) {

                                                                          if (i - 1 == j1) {
                                                                              // The play request goes first. The record request is
                                                                              // built and queued only from the play request's
                                                                              // success listener, and its failure does nothing.
                                                                              StringRequest playRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/nowlivesplay", new Response.Listener<String>() {
                                                                                  @Override
                                                                                  public void onResponse(String s) {
                                                                                      // A reply that arrives after the fragment has left
                                                                                      // its activity starts neither the record request nor
                                                                                      // the activity.
                                                                                      if (getActivity() == null) return;
                                                                                      // Queued before the reply is parsed, so the view is
                                                                                      // recorded even when the reply has no usable play
                                                                                      // address.
                                                                                      StringRequest rememberRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/remember_live", new Response.Listener<String>() {
                                                                                          @Override
                                                                                          public void onResponse(String response) {
                                                                                              Log.d("直播记录", "记录成功");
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
                                                                                              Log.d("sdfsdf", String.valueOf(list));
                                                                                              // liveid is the same row id that was sent as ID to
                                                                                              // the play endpoint. It is read from the list when
                                                                                              // Volley builds this body.
                                                                                              map.put("liveid", list.get(i - 1).get("id").toString());
                                                                                              map.put("userid", Const.getUseId(getActivity()));
                                                                                              return map;
                                                                                          }
                                                                                      };
                                                                                      //请求加入到队列
                                                                                      SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(rememberRequest);

                                                                                      Log.d("TAG", "nowlivesplay获取到的详情信息。。。。。。。。。。。" + s);
                                                                                      try {
                                                                                          JSONArray jsonArray = new JSONArray(s);

                                                                                          // Only the first array element is read. An empty
                                                                                          // array throws JSONException, which is caught below,
                                                                                          // so no activity starts, although the record request
                                                                                          // has already been queued.
                                                                                          JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                                                          String path = jsonObject.getString("play");
                                                                                          Log.d("sf", jsonObject.getString("coursename"));
                                                                                          Log.d("sdf", path);
                                                                                          // The live activity receives the course name and the
                                                                                          // play address from the reply, not from the row.
                                                                                          intent.putExtra("coursename", jsonObject.getString("coursename"));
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
                                                                                      Log.d("sdfsdf", String.valueOf(list));
                                                                                      // Volley reads the row id from list.get(i - 1) when
                                                                                      // it builds the body, so the list must still hold
                                                                                      // that row then.
                                                                                      map.put("ID", list.get(i - 1).get("id").toString());
                                                                                      return map;
                                                                                  }
                                                                              };
                                                                              //请求加入到队列
                                                                              SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(playRequest);
                                                                          }

                                                                      }
                                                                  }

                                                              }
                                                          }
                                                      }
                                                  }
        );
        // Created after the listeners but before the first request below. Every success listener
        // posts here, so it must be assigned before any reply can arrive.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // One adapter over the list: NORMALCODE attaches it, the other codes notify it. A
                // reply that comes after the fragment was replaced is dropped.
                if (!isAdded()) {
                    return;
                }
                // Built on the first message, so the list view has no adapter until a reply has
                // been handled.
                if (myAdapter == null) {
                    myAdapter = new ClickPlayCourseAdapter(getActivity(), list);
                }

                switch (msg.what) {
                    case NORMALCODE:
                        Log.i("ERER", "适配器中的数据是：" + String.valueOf(list));
                        if (list.size() == 0) {

                        }
                        myAdapter.notifyDataSetChanged();
                        // Attached again on each NORMALCODE message, so the list view redraws from
                        // the current rows.
                        mFoodprintListView.setAdapter(myAdapter);
                        mFoodprintListView.onRefreshComplete();
                        mFoodprintListView.onLoadComplete();

                        break;
                    // Rows from load-more are already in the list, so a notify plus ending both
                    // indicators is enough.
                    case LOADCODE:
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                        }
                        mFoodprintListView.onRefreshComplete();
                        mFoodprintListView.onLoadComplete();
                        break;
                    // An empty load-more page puts the list view into its no-more state.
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
        // The first page attaches a new adapter.
        RequestFoodprintDatas(NORMALCODE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //请求列表的数据
    private void RequestFoodprintDatas(int code) {
        // Every call restarts paging at 0, even when the device is offline and nothing is sent.
        start= 0;
        if (NetWorkUtils.isConnectedByState(getActivity())) {
            StringRequest firstPageRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/mylive", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // An empty reply clears the old rows and still posts NORMALCODE, so an empty
                    // list is attached and the indicators end.
                    if (s.equals("[]")) {
                        list.clear();
                        Message message = new Message();
                        message.what = NORMALCODE;
                        message.obj = "no";
                        handler.sendMessage(message);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            // Cleared only after the reply parses as an array, so a reply that
                            // fails to parse keeps the old rows.
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("id", jsonObject.getString("id"));
                                map.put("thumbnail_path", Firstpage.IMAGE_URL + jsonObject.getString("thumbnail_path"));
                                map.put("coursename", jsonObject.getString("coursename"));
                                map.put("username", jsonObject.getString("username"));
                                map.put("time", jsonObject.getString("time"));
                                map.put("isexpired", jsonObject.getString("isexpired"));
                                list.add(map);
                                // A message is posted for each row added, inside the loop, with
                                // code as its what. A page of 20 rows therefore posts 20 messages,
                                // each handled after the row it follows was added.
                                Message message = new Message();
                                message.what = code;
                                message.arg1 = 1;
                                handler.sendMessage(message);
                            }
                            // Reached only after every row parsed. A getString on a missing key
                            // throws first, and the catch leaves the earlier rows in the list
                            // along with the messages already posted for them.
                            Log.d("TAG", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                            Log.d("TAG", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only the refresh indicator is ended here. The list keeps its previous rows.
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


    /**
     * Fetches the next 20 rows from the advanced offset and appends them; the offset grows only
     * when the request is sent and steps back when it fails.
     */
    private void RequestMoreFoodprintDatas(int code) {

        // When the device is not connected, nothing is sent and start keeps its value.
        if (NetWorkUtils.isConnectedByState(getActivity())) {
            // The offset is advanced before sending so that getParams reads the new value. From 0,
            // the first load-more asks for start=20 and the second for start=40.
            start+=20;
            StringRequest loadMoreRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/mylive", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // An empty array means no rows exist past this offset. start keeps its
                    // advanced value, and the handler switches the list view to its no-more state.
                    if (s.equals("[]")) {
                        Message message = new Message();
                        message.what = NOMOREDATACODE;
                        message.obj = "no";
                        handler.sendMessage(message);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            // Rows are appended to the existing list without clearing it. A
                            // missing key stops the loop, and rows already added stay, along with
                            // their messages.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("id", jsonObject.getString("id"));
                                map.put("thumbnail_path", Firstpage.IMAGE_URL + jsonObject.getString("thumbnail_path"));
                                map.put("coursename", jsonObject.getString("coursename"));
                                map.put("username", jsonObject.getString("username"));
                                map.put("time", jsonObject.getString("time"));
                                map.put("isexpired", jsonObject.getString("isexpired"));
                                list.add(map);
                                Message message = new Message();
                                // The load listener passes LOADCODE, so each appended row makes
                                // the handler notify the adapter and end both indicators.
                                message.what = code;
                                message.arg1 = 1;
                                handler.sendMessage(message);
                            }
                            Log.d("TAG", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                            Log.d("TAG", "");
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
                    // The loading indicator is ended here directly, because nothing is posted to
                    // the handler on failure.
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
                    // start is read when Volley builds the body, after the += 20 above.
                    map.put("start", start+"");
                    map.put("size", "20");
                    return map;
                }
            };
            //请求加入到队列
            SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(loadMoreRequest);
        }

    }
}
