/*
 * Shows a page with an image slideshow above two lists of announcements fetched from the server
 * for the id passed in through the fragment arguments. onCreateView binds the views, gives the
 * slideshow its image paths and calls getnewslist, which queues two Volley POST requests, one per
 * list, each sending that id. Each response listener refills its own list of maps and posts
 * REFRESH_COMPLETE to a main-thread Handler. The Handler builds Newsadapter instances over those
 * lists, sizes both ListViews to their content and sets dataLoaded. onResume reloads only once
 * dataLoaded is 1, and tapping a row opens ActivityContent2 with that row's id.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Activity.ActivityContent2;
import com.galdazo.myapplication.Bean.GongGao;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.galdazo.myapplication.View.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Create instances through newInstance so getArguments carries the title and id; without arguments
 * mTitle and mId keep "DefaultValue", and that string is what gets posted as the id.
 */
public class VpSimpleFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_ID = "id";
    /**
     * The only message code the handler acts on; any other what value falls through to default and
     * changes nothing.
     */
    private static final int REFRESH_COMPLETE = 0;
    private String mTitle = "DefaultValue";
    private String mId = "DefaultValue";
    private List<Map<String, Object>> list = new ArrayList<>();
    private Handler handler;
    private List<Map<String, Object>> list1 = Firstpage.getGongGao();
    /**
     * Static, so these two fields are shared by every instance of this fragment, and each
     * REFRESH_COMPLETE handled by any instance replaces them.
     */
    private static Newsadapter myadapterTodayNews;
    private static Newsadapter myadapterHistoryNews;
    /**
     * Backing lists that the adapters hold by reference; the response listeners clear and refill
     * them in place, and the handler then wraps them in new adapters.
     */
    private List<Map<String, Object>> listTodayNews = new ArrayList<>();
    private List<Map<String, Object>> listHistoryNews = new ArrayList<>();
    private ListView listnews_today;
    private ListView listnews_history;
    private String urlIp;
    /**
     * Each is set to "no" when its response body is exactly "[]"; the no-data layout is shown only
     * when both are "no".
     */
    private String todayNoData;
    private String historyNoData;
    /**
     * Stays 0 until the handler has processed a REFRESH_COMPLETE; onResume reads it to decide
     * whether to fetch again.
     */
    private int dataLoaded=0;
    private GongGao gongGao = new GongGao();
    private ProgressBar progressBar;
    private RelativeLayout mRlNetWork;
    private RelativeLayout mRlNoData;
    private LinearLayout mLvAllNews;
    private Button mNotify;
    private SlideShowView slideShowView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 加载fragment_gonggao.xml布局文件
        View view = inflater.inflate(R.layout.fragment_gonggao, container, false);
        // Base address that both request paths in getnewslist are appended to.
        urlIp = Firstpage.IMAGE_URL;
        boolean b = NetWorkUtils.isConnectedByState(getActivity());
        Log.d("NET","网络是否已经连接"+b);

        // Created with the no-argument constructor on the thread running onCreateView, so it runs
        // on the main thread and the view changes triggered from the Volley listeners go through
        // it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once the fragment is detached getActivity returns null, and the adapters below
                // need a Context, so a late message is dropped here.
                if (getActivity() == null) return;
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        Log.i("ERER", "适配器中的数据是：");
                        progressBar.setVisibility(View.INVISIBLE);
                        // For example, today "no" and history still null gives INVISIBLE; only
                        // both "no" gives VISIBLE.
                        mRlNoData.setVisibility("no".equals(todayNoData) && "no".equals(historyNoData) ? View.VISIBLE : View.INVISIBLE);
                        // The adapters are rebuilt on every message, and each parsed row sends
                        // one, so a three-row response rebuilds and re-measures the lists three
                        // times, each time over the rows added so far.
                        myadapterTodayNews = new Newsadapter(getActivity(), listTodayNews);
                        myadapterHistoryNews = new Newsadapter(getActivity(), listHistoryNews);
                        listnews_history.setAdapter(myadapterHistoryNews);
                        listnews_today.setAdapter(myadapterTodayNews);
                        myadapterTodayNews.notifyDataSetChanged();
                        myadapterHistoryNews.notifyDataSetChanged();
                        // Heights are fixed to the sum of the row heights, so each list shows
                        // every row at full length instead of scrolling inside its own bounds.
                        setListViewHeightBasedOnChildren(listnews_history);
                        setListViewHeightBasedOnChildren(listnews_today);
                        dataLoaded=1;
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Arguments come from newInstance; mId is what getParams later posts as "id".
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
            mId = bundle.getString(BUNDLE_ID);
            Log.d("BAO", "新闻id小明" + mId);
        }
        mRlNoData = (RelativeLayout)view.findViewById(R.id.rl_no_data);
        mRlNetWork = (RelativeLayout)view.findViewById(R.id.rl_net_work);
        mLvAllNews = (LinearLayout)view.findViewById(R.id.lv_all_news);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        listnews_today = (ListView) view.findViewById(R.id.today_news);
        listnews_history = (ListView) view.findViewById(R.id.history_news);
        slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);
        List<String> imaUrl = new ArrayList<>();


        imaUrl.add(0, "http://e.hiphotos.baidu.com/image/pic/item/d6ca7bcb0a46f21ffac59520f4246b600d33aed4.jpg");
        imaUrl.add(1, "http://a.hiphotos.baidu.com/image/pic/item/ac345982b2b7d0a2549f27eac9ef76094b369a76.jpg");
        imaUrl.add(2, "http://b.hiphotos.baidu.com/image/pic/item/d52a2834349b033b12e5c3c317ce36d3d539bdbd.jpg");
        imaUrl.add(3, "assets://one.jpg");
        imaUrl.add(4, "assets://two.jpg");
        imaUrl.add(5, "assets://three.jpg");
        LogUtils.d("tupianlUjingchagdu", "lujingchang:" + imaUrl.size() + "he" + imaUrl);
        slideShowView.setImageUris(imaUrl);
        // Called last because both its offline branch and its response listeners use the views
        // bound above.
        getnewslist();
        return view;
    }
//    这个是获得新闻列表的方法
    private void getnewslist() {
        // Connectivity is checked once; when connected two requests are queued, otherwise the list
        // area is swapped for the network layout and nothing is queued.
        boolean connectedByState = NetWorkUtils.isConnectedByState(getActivity());
        if (connectedByState) {
            StringRequest requestTodayNews = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/gettodaynews", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the exact body "[]" counts as empty; anything else is parsed as a JSON
                    // array, and a parse error or missing key is caught below.
                    if ((response.equals("[]"))) {
                        Log.d("SSS", "S是否幼稚：" + response.equals("[]"));
                        todayNoData = "no";
                        Message msg = new Message();
                        msg.what = REFRESH_COMPLETE;
                        msg.obj = todayNoData;
                        handler.sendMessage(msg);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            Log.d("MAOXIAN", "获取到的所有通知今天李华" + jsonArray);
                            // Cleared before refilling because a reload from onResume writes into
                            // the same list.
                            listTodayNews.clear();//清空旧数据，避免重复
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // This GongGao is only used for the log lines below; the adapter
                                // reads the map built next.
                                GongGao gongGao = new GongGao();
                                gongGao.setTitle(jsonObject.getString("TITLE"));
                                gongGao.setTime(jsonObject.getString("MODIFY_TIME"));
                                gongGao.setReaded(jsonObject.getString("PAGE_VIEW"));
                                String title = jsonObject.getString("TITLE");
                                Log.d("TAG", "获取第一个公告的标题是。。。。。。。。。。。" + title);
                                String toString = gongGao.toString();
                                Log.d("TAG", "获取第2222个公告的标题是。。。。。。。。。。。" + toString);
                                Map<String, Object> map = new HashMap<>();
                                String s = gongGao.toString();
                                Log.d("TAG", "获取到的Bean内容22222。。。。。。。。。。。" + s);
                                // These three keys must match the ones Newsadapter.getView reads,
                                // since it calls toString on each value.
                                map.put("news_name", jsonObject.getString("TITLE"));
                                map.put("news_watch_number", jsonObject.getString("PAGE_VIEW"));
                                map.put("news_up", jsonObject.getString("MODIFY_TIME"));
                                listTodayNews.add(map);
                                Message msg = new Message();
                                msg.what = REFRESH_COMPLETE;
                                msg.obj = "有数据，准备更新。。。。";
                                handler.sendMessage(msg);
                                // The listener is set again on each iteration; the last one set
                                // stays, and it holds the whole jsonArray, so it covers every row.
                                listnews_today.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                                        // Picks the object whose index equals the tapped position:
                                        // tapping row 2 sends element 2's "id" as the "content"
                                        // extra, with mTitle as "category".
                                        for (int c = 0; c < jsonArray.length(); c++) {
                                            if (i == c) {
                                                try {
                                                    Intent intent = new Intent(getActivity(), ActivityContent2.class);
                                                    intent.putExtra("category", mTitle);
                                                    intent.putExtra("content", jsonArray.getJSONObject(c).getString("id"));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the progress bar and a toast change; no message is sent, so
                    // this request alone never sets dataLoaded.
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(progressBar.getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }) {
                //在这里设置需要post的参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley builds the POST form body from this map, so the server receives the
                    // single field id=mId.
                    Map<String, String> params = new HashMap<>();
                    params.put("id", mId);
                    return params;
                }
            };
            // Same flow as the today request, against the other endpoint and filling
            // listHistoryNews.
            StringRequest requestHistoryNews = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/getyesterdaynews", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if ((response.equals("[]"))) {
                        Log.d("SSS", "S是否幼稚：" + response.equals("[]"));
                        historyNoData = "no";
                        Message msg = new Message();
                        msg.what = REFRESH_COMPLETE;
                        msg.obj = historyNoData;
                        handler.sendMessage(msg);
                    } else {
                        try {
                            // Here the list is cleared before parsing, so a body that fails to
                            // parse leaves listHistoryNews empty and sends no message.
                            listHistoryNews.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            Log.d("WEIDA", "获取到的所有通知李华" + jsonArray);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                GongGao gongGao = new GongGao();
                                gongGao.setTitle(jsonObject.getString("TITLE"));
                                gongGao.setTime(jsonObject.getString("MODIFY_TIME"));
                                gongGao.setReaded(jsonObject.getString("PAGE_VIEW"));
                                String title = jsonObject.getString("TITLE");
                                Log.d("TAG", "获取第一个公告的标题是。。。。。。。。。。。" + title);
                                String toString = gongGao.toString();
                                Log.d("TAG", "获取第2222个公告的标题是。。。。。。。。。。。" + toString);
                                Map<String, Object> map = new HashMap<>();
                                String s = gongGao.toString();
                                Log.d("TAG", "获取到的Bean内容22222。。。。。。。。。。。" + s);
                                map.put("news_name", jsonObject.getString("TITLE"));
                                map.put("news_watch_number", jsonObject.getString("PAGE_VIEW"));
                                map.put("news_up", jsonObject.getString("MODIFY_TIME"));
                                listHistoryNews.add(map);
                                Message msg = new Message();
                                msg.what = REFRESH_COMPLETE;
                                msg.obj = "nsljf";
                                handler.sendMessage(msg);
                                listnews_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                                        for (int c = 0; c < jsonArray.length(); c++) {
                                            if (i == c) {
                                                try {
                                                    Intent intent = new Intent(getActivity(), ActivityContent2.class);
                                                    intent.putExtra("category", mTitle);
                                                    intent.putExtra("content", jsonArray.getJSONObject(c).getString("id"));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(progressBar.getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }) {
                //在这里设置需要post的参数
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", mId);
                    return params;
                }
            };
            //添加到请求队列中去
            SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestTodayNews);
            SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestHistoryNews);
        }else{
            // Offline: the lists and the no-data layout are hidden and the network layout shown;
            // dataLoaded stays 0, so onResume will not retry.
            mLvAllNews.setVisibility(View.INVISIBLE);
            mRlNoData.setVisibility(View.INVISIBLE);
            mRlNetWork.setVisibility(View.VISIBLE);
        }
    }
        @Override
        public void onResume() {
            // The first resume after onCreateView is skipped because onCreateView already started
            // a load; after a successful load, every later resume fetches both lists again.
            if (dataLoaded==1){
                getnewslist();
                super.onResume();
            }else{
                Log.d("辛苦","onResume");
                super.onResume();
            }
        }

    /**
     * Computes the height a ListView needs to show all rows: the sum of each measured row plus the
     * dividers between them.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Nothing to measure before an adapter is set; the handler sets adapters before calling
        // this.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView inflates a fresh row for each position, so every row is
            // measured from its own content.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 60 px with a 2 px divider give 180 + 2 * (3 - 1) = 184 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    /**
     * Storing title and id as fragment arguments lets the framework restore them when it recreates
     * the fragment, which fields set in a constructor would not survive.
     */
    public static VpSimpleFragment newInstance(String title, String id) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_ID, id);
        VpSimpleFragment fragment = new VpSimpleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //    此类的作用为定义Newsadapter适配器
    public class Newsadapter extends BaseAdapter {
        /**
         * Holds the caller's list itself, so getCount and getView always reflect the current
         * contents of listTodayNews or listHistoryNews.
         */
        private List<Map<String, Object>> mdata;
        private LayoutInflater layoutInflater;

        public Newsadapter(Context context, List<Map<String, Object>> data) {
            this.layoutInflater = LayoutInflater.from(context);
            mdata = data;
        }

        @Override
        public int getCount() {
            return mdata.size();
        }


        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the click listeners work from the row
            // position and the JSON array, not from these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered; the ViewHolder stored
            // in the tag saves repeating findViewById on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.newslistitem, null);
                holder.news_name = (TextView) convertView.findViewById(R.id.news_name);
                holder.news_watch_number = (TextView) convertView.findViewById(R.id.news_watch_number);
                holder.news_up = (TextView) convertView.findViewById(R.id.news_up);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row map must have all three keys, since a missing value throws
            // NullPointerException at toString.
            holder.news_name.setText(mdata.get(position).get("news_name").toString());
            holder.news_watch_number.setText(mdata.get(position).get("news_watch_number").toString());
            holder.news_up.setText(mdata.get(position).get("news_up").toString());
            return convertView;
        }

        /**
         * Caches the three TextViews of one row layout; it is attached to the row through setTag.
         */
        public final class ViewHolder {
            public TextView news_name;
            public TextView news_watch_number;
            public TextView news_up;
        }
    }
}
