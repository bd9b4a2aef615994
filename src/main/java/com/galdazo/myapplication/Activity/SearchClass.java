/*
 * Provides a video search screen. It shows saved search history until a search runs, then shows
 * either a result list or a no-results panel. A search starts when the keyboard's search key is
 * pressed or a history row is tapped; RequestDatas posts the keyword and rebuilds searchResultList
 * and its adapter from the JSON reply. Tapping a result chains two POSTs: the first fetches the
 * playable path, and only inside its reply is the view recorded and Videostudy opened. The click
 * handlers read searchResultList at position - 1, so they depend on the list built from the latest
 * reply.
 */
package com.galdazo.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.HomeClassListAdapter;
import com.galdazo.myapplication.Adapter.SearchResultAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.DialogUtil;
import com.galdazo.myapplication.Utils.HideIMEUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.galdazo.myapplication.Videostudy;
import com.galdazo.myapplication.View.MZXRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClass extends AppCompatActivity {

    private EditText etSearchText;
    private MZXRefreshListView lvSearchResult;
    private RelativeLayout ivClearEtContent;
    private ListView lvHistory;
    private SearchResultAdapter searchResultAdapter;
    private HomeClassListAdapter courselistadapter;

    private List<String> historyResult;
    private ResultDB db;
    private RelativeLayout rlNoSearchResult;
    /**
     * Cleared and refilled by each search reply that is not "[]", and read by the result-click
     * requests when their bodies are built, not when the row is tapped.
     */
    private List<Map<String, Object>> searchResultList =new ArrayList<>();
    /**
     * Base address taken from Firstpage.IMAGE_URL in onCreate; the three endpoint paths used here
     * are appended to it.
     */
    private String urlIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_class);

        HideIMEUtil.wrap(this);
        //获取地址IP
        urlIp = Firstpage.IMAGE_URL;
        db = ResultDB.getInstance(getApplicationContext());
        // History is read once at creation and given to the search adapter that backs lvHistory.
        historyResult = db.getHistory();
        searchResultAdapter = new SearchResultAdapter(this);
        searchResultAdapter.setData(historyResult);
        ivClearEtContent = (RelativeLayout) findViewById(R.id.iv_clear_et);
        rlNoSearchResult = (RelativeLayout) findViewById(R.id.rl_no_search_result_content);
        lvHistory = (ListView) findViewById(R.id.history_search_content);
        lvHistory.setAdapter(searchResultAdapter);
        // This listener uses etSearchText, which is only assigned further down; that is fine
        // because a tap can only happen after onCreate has returned.
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap fills the box and searches again, but unlike the keyboard path it
                // neither saves a record nor clears the text.
                etSearchText.setText(searchResultAdapter.getItem(position).toString());
                RequestDatas(searchResultAdapter.getItem(position).toString());


            }

        });

        lvSearchResult = (MZXRefreshListView) findViewById(R.id.search_result_content);
        etSearchText = (EditText) findViewById(R.id.et_search_content);
        etSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击时历史记录显示
                lvHistory.setVisibility(View.VISIBLE);
                lvSearchResult.setVisibility(View.GONE);
                rlNoSearchResult.setVisibility(View.GONE);
            }
        });

        etSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false leaves the event unconsumed,
                // so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DialogUtil.hideSoftInput(SearchClass.this);
                    String content = etSearchText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getApplicationContext(), "请输入搜索内容！", Toast.LENGTH_SHORT).show();

                    } else {
                        // The query text was captured in content before the box is cleared, so
                        // clearing it does not change what is sent. Empty input only shows a toast
                        // and sends nothing.
                        RequestDatas(content);
                        db.saveRecore(content);
                        etSearchText.setText("");
                    }
                }
                return false;
            }
        });

        // The control with the clear-text id closes the screen instead of clearing the box.
        ivClearEtContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Declared final so the nested response listener can fill in the extras and start
                // it once the path arrives.
                final Intent intent = new Intent(SearchClass.this, Videostudy.class);
                LogUtils.d("shipinliebiaochangdu", "VideoStudy获取到的详情信息" + searchResultList.size() + String.valueOf(searchResultList));

                //加载视频
                // First request resolves the video's playable path; only after it answers is the
                // click recorded and the player opened.
                StringRequest videoPathRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {

                                //记录点播数据库
                                LogUtils.d("TAG", "VideoStudy获取到的详情信息。。。。。。。。。。。" + s);
                                StringRequest playRecordRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/remember_video", new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String s) {
                                        LogUtils.d("点播记录", "记录成功");

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // first_at and last_at both get the same local-time
                                        // string, formatted when the body is built.
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
                                        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                                        String str = df.format(curDate);
                                        LogUtils.d("时间是", str);
                                        Map<String, String> map = new HashMap<String, String>();
                                        //视频id，userid，第一次点播时间，最后一次点播事件
                                        Log.d("sdfsdf", String.valueOf(searchResultList));
                                        // The row index is position - 1; for example, tapping list
                                        // position 3 posts the id of searchResultList entry 2.
                                        map.put("videoid", searchResultList.get(position - 1).get("id").toString());
                                        map.put("userid", Const.getUseId(SearchClass.this));
                                        map.put("first_at", str);
                                        map.put("last_at", str);
                                        return map;
                                    }
                                };

                                // Queued before the path reply is parsed, so the view is recorded
                                // even if parsing below fails.
                                SingleVolleyRequestQueue.getInstance(SearchClass.this).addToRequestQueue(playRecordRequest);
                                //传递参数
                                try {
                                    JSONArray jsonArray = new JSONArray(s);
                                    // The reply must be a JSON array whose first object has
                                    // "Videopath". On a parse error the trace is printed and the
                                    // player is not opened.
                                    String path = jsonArray.getJSONObject(0).getString("Videopath");
                                    intent.putExtra(Const.VIDEOID, searchResultList.get(position - 1).get("id").toString());
                                    Log.d("bsfdrtr", searchResultList.get(position - 1).get("id").toString());
                                    intent.putExtra("path", path);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Network errors on either request are ignored: nothing is shown and no player
                    // opens.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        LogUtils.d("shipinidididi", "视频id是：" + searchResultList.get(position - 1).get("id").toString());
                        //                                   视频ID
                        Map<String, String> map = new HashMap<String, String>();

                        // The server reads the video id under the key "ID"; the view record sends
                        // the same id as "videoid".
                        map.put("ID", searchResultList.get(position - 1).get("id").toString());

                        return map;
                    }
                };
                // This request, the view record and the search all go through the shared queue.
                SingleVolleyRequestQueue.getInstance(SearchClass.this).addToRequestQueue(videoPathRequest);


            }

        });

    }


    // 获取搜索数据信息
    private void RequestDatas(final String searchContent) {
        // Without a connection nothing is sent, and the screen keeps whatever it was showing.
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {

            StringRequest searchRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/videolist", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.d("RESULT", "获取到的搜索数据。。。。。。。。。。。是：" + s);
                    // Only the exact text "[]" counts as no matches; any other reply goes to the
                    // parser below.
                    if ("[]".equals(s)) {
                        lvHistory.setVisibility(View.GONE);
                        lvSearchResult.setVisibility(View.GONE);
                        rlNoSearchResult.setVisibility(View.VISIBLE);
                    } else {
                        try {

                            // Visibility is switched before parsing, so the result list is shown
                            // even when the reply then fails to parse.
                            lvHistory.setVisibility(View.GONE);
                            rlNoSearchResult.setVisibility(View.GONE);
                            lvSearchResult.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(s);
                            // Clearing first keeps rows from an earlier search out of this result
                            // set.
                            searchResultList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                Log.i("ERER", "I的值是432432：" + i);

                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Every field is required: a missing key throws, the loop stops,
                                // and rows already added are kept; no new adapter is set, the
                                // previous one (if any) is notified.
                                map.put("id", object.getString("id").toString());
                                map.put("videoname", object.getString("videoname").toString());
                                map.put("isnice", object.getString("isnice"));
                                map.put("clicks", object.getString("clicks"));
                                map.put("NAME", object.getString("NAME").toString());
                                map.put("username", object.getString("username").toString());
                                // Image paths arrive relative and are prefixed with the base
                                // address; for example, "/a.png" becomes Firstpage.IMAGE_URL +
                                // "/a.png".
                                map.put("avatar_path", Firstpage.IMAGE_URL + object.getString("avatar_path"));
                                map.put("thumbnailpath", Firstpage.IMAGE_URL + object.getString("thumbnailpath"));

                                searchResultList.add(map);
                            }
                            // Each search that parses fully gets a new adapter over the shared
                            // list.
                            courselistadapter = new HomeClassListAdapter(SearchClass.this);
                            courselistadapter.setDatas(searchResultList);
                            lvSearchResult.setAdapter(courselistadapter);
                            courselistadapter.notifyDataSetChanged();
                            Log.d("PUTEST", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);


                        } catch (Exception e) {
                            e.printStackTrace();
                            // After a partial parse the existing adapter, if there is one, is told
                            // to redraw the rows that were kept.
                            if (courselistadapter != null) {
                                courselistadapter.notifyDataSetChanged();
                            }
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
                    Map<String, String> map = new HashMap<String, String>();
                    LogUtils.d("搜索类型", "0");
                    // Fixed query parameters: category -1, order 0, and a first page starting at 0
                    // with at most 50 rows. The keyword is sent under "keywork".
                    map.put("categoryid", "-1");
                    map.put("keywork", searchContent);
                    map.put("ord", "0");
                    map.put("start", "0");
                    map.put("size", "50");
                    return map;
                }
            };
            // Queued through the shared queue obtained with the application context.
            SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(searchRequest);
        }
    }

}
