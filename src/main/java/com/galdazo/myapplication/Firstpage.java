/*
 * Sets up the home screen: a bottom bar of four tabs hosting the study, live, news and profile
 * fragments. When the device is online, it also sends four Volley requests to the server address
 * read at startup. The responses fill public static fields exposed through static getters: the
 * news category names and ids, rows for today's notices, and the content of one article. Nothing
 * waits for the responses, so readers see the defaults or earlier values until a response lands,
 * and a failed request leaves those values unchanged. Pressing back twice within two seconds
 * closes every collected activity and clears the saved data.
 */
package com.galdazo.myapplication;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Bean.GongGao;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Fragment.FragmentLiveOnePoitOne;
import com.galdazo.myapplication.Fragmentnews;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.galdazo.myapplication.Utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页面
 */
public class Firstpage extends FragmentActivity {
    /**
     * 在这里得到数据后，分类数据
     */
    public static List<String> mDatas = Arrays.asList("通知", "公告", "家长频道");/*新闻标题集合*/
    /**
     * mDatas and mId are parallel, so the name at index i belongs to the id at the same index.
     * Both start as fixed three-entry lists from Arrays.asList, which reject add and remove, and
     * the category response replaces both lists whole.
     */
    public static List<String> mId = Arrays.asList("90", "91", "92");/*新闻ID对应VOLLER的返回*/
    /**
     * Set from Const.getServerIp in onCreate and used as the base of every request URL; it stays
     * null until the first onCreate runs.
     */
    public static String IMAGE_URL;
    /**
     * Static lists shared across instances. Each response clears its list first.
     */
    public static List<Map<String, Object>> Newslist = new ArrayList<>();
    /**
     * Newslist gets one map per notice with the keys news_name, news_watch_number and news_up.
     * After a successful article response, NewsContent holds exactly one map with the keys
     * news_content and news_titile.
     */
    public static List<Map<String, Object>> NewsContent = new ArrayList<>();
    private FragmentTabHost fragmentTabHost;
    /**
     * texts, tabIcons and fragmentArray are parallel four-entry arrays indexed by tab position. A
     * new tab needs an entry in all three, because the loop in onCreate and getView index all of
     * them by the length of texts.
     */
    private String[] texts = {"学习", "直播", "新闻", "我"};
    private int[] tabIcons = {R.drawable.study_image_selector, R.drawable.live_image_selector, R.drawable.news_image_selector, R.drawable.mine_image_selector};
    private Class[] fragmentArray = {Fragmentstudy.class, FragmentLiveOnePoitOne.class, Fragmentnews.class, Fragmentme.class};
    private SharedPreferences prefUrl;

    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press never exits.
     */
    private long firstPressed;

    /**
     * The getters return the live static lists, not copies. After the category response, getData
     * and getmId hand out the new lists, while references taken earlier still point at the old
     * ones.
     */
    public static List<String> getData() {
        // 获得分类后的数据列表返回
        return mDatas;
    }

    public static List<String> getmId() {
        return mId;
    }

    public static List<Map<String, Object>> getGongGao() {
        return Newslist;
    }

    public static List<Map<String, Object>> getGongGaoContent() {
        return NewsContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstpage);
        // Registers this activity so that the MzxActivityCollector.finishAll call on a double back
        // press can close it.
        MzxActivityCollector.addActivity(this);
        IMAGE_URL = Const.getServerIp(this);
        LogUtils.d("DIYI", "登录成功乐乐乐乐乐" + IMAGE_URL);
        //初始化底部导航栏
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup binds the host to the support fragment manager and to the maincontent container
        // the tab fragments are placed in, and it has to run before addTab.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
        for (int i = 0; i < texts.length; i++) {
            // Each tab uses its label as its tag and getView(i) as its indicator; the host creates
            // the tab's fragment class with no arguments when that tab is selected.
            TabHost.TabSpec spec = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
            fragmentTabHost.addTab(spec, fragmentArray[i], null);
        }
        // Without a connection none of the requests are built, so the static lists keep their
        // defaults or whatever an earlier instance loaded.
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            final StringRequest categoryRequest = new StringRequest(IMAGE_URL + "/manage.php/rpc/getnewscategory", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        // Names and ids are collected in local arrays and swapped into mDatas and
                        // mId only after the loop, so a missing field throws before either list
                        // changes. Example: [{"id":"90","name":"A"},{"id":"95","name":"B"}] gives
                        // mDatas [A, B] and mId [90, 95]; an empty array gives two empty lists.
                        String[] names = new String[jsonArray.length()];
                        String[] ids = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            //循环遍历，进行提取
                            JSONObject category = jsonArray.getJSONObject(i);
                            names[i] = category.getString("name");
                            ids[i] = category.getString("id");
                            Log.d("ETEFF", "获取到的ID是：" + category.getString("id"));
                        }
                        mDatas = Arrays.asList(names);
                        mId = Arrays.asList(ids);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            //首页分类文件咯
            StringRequest channelRequest = new StringRequest(IMAGE_URL + "/manage.php/rpc/getnewscategory", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // This response only logs the array and reads its first element, so it
                        // changes no state. An empty array makes getJSONObject(0) throw a
                        // JSONException, which is caught and printed.
                        JSONArray jsonArray = new JSONArray(s);
                        Log.d("TAG", "获取到的频道分类。。。。。。。。。。。" + jsonArray);
                        jsonArray.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            //主要内容->获取公告标题
            StringRequest todayNewsRequest = new StringRequest(Request.Method.POST, IMAGE_URL + "/manage.php/rpc/gettodaynews", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        //获取到JSON
                        JSONArray jsonArray = new JSONArray(s);
                        // Because the list is cleared before the loop, a failure partway through
                        // leaves only the rows added before it. Each row takes TITLE as news_name,
                        // PAGE_VIEW as news_watch_number and MODIFY_TIME as news_up, passing
                        // through a GongGao bean.
                        Newslist.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Log.d("TAG", "获取到的所有公告。。。。。。。。。。。" + jsonArray);
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            GongGao g = new GongGao();
                            g.setTitle(jsonObject.getString("TITLE"));
                            g.setTime(jsonObject.getString("MODIFY_TIME"));
                            g.setReaded(jsonObject.getString("PAGE_VIEW"));
                            Log.d("TAG", "获取第一个公告的标题是。。。。。。。。。。。" + jsonObject.getString("TITLE"));
                            Log.d("TAG", "获取第2222个公告的标题是。。。。。。。。。。。" + g.toString());
                            Map<String, Object> data;
                            data = new HashMap<>();
                            Log.d("TAG", "获取到的Bean内容22222。。。。。。。。。。。" + g.toString());
                            data.put("news_name", g.getTitle());
                            data.put("news_watch_number", g.getReaded());
                            data.put("news_up", g.getTime());
                            Newslist.add(data);
                        }
                    } catch (Exception e) {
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
                    Map<String, String> params = new HashMap<>();
                    params.put("id", "91");
                    return params;
                }
            };
            //主要内容->获取公告文本
            StringRequest articleRequest = new StringRequest(Request.Method.POST, IMAGE_URL + "/manage.php/rpc/getnewsARTICLE", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        GongGao g = new GongGao();
                        g.setTitle(jsonObject.getString("TITLE"));
                        g.setContent(jsonObject.getString("ARTICLE"));
                        Map<String, Object> data;
                        data = new HashMap<>();
                        data.put("news_content", g.getContent());
                        data.put("news_titile", g.getTitle());
                        // The list is cleared only after the JSON has parsed and both fields have
                        // been read, so a bad response keeps the previous article.
                        NewsContent.clear();
                        NewsContent.add(data);
                    } catch (Exception e) {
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
                    Map<String, String> params = new HashMap<>();
                    params.put("id", "172");
                    return params;
                }
            };
            // Volley doesn't guarantee responses arrive in queue order.
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(categoryRequest);
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(todayNewsRequest);
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(channelRequest);
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(articleRequest);
        } else {
            //没有网络的话
            Toast.makeText(getApplicationContext(), "没有网络，请检查设置。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates one tab indicator from the tabcontent layout and fills its image and text from the
     * arrays at index i.
     */
    private View getView(int i) {
        View view = View.inflate(this, R.layout.tabcontent, null);
        ImageView image = view.findViewById(R.id.image);
        TextView text = view.findViewById(R.id.text);
        image.setImageResource(tabIcons[i]);
        text.setText(texts[i]);
        return view;
    }

    @Override
    public void onBackPressed() {
        // Worked example: a first press at time t shows the toast and stores t. A second press at
        // t+1500 satisfies t+2000 > t+1500 and exits, while one at t+2500 shows the toast again
        // and restarts the window.
        if (firstPressed + 2000 > System.currentTimeMillis()) {
            // Exiting closes every activity the collector holds, clears the saved data and then
            // finishes this activity.
            MzxActivityCollector.finishAll();
            Const.deleteAllSave(this);
            finish();
        } else {
            Toast.makeText(this, "再按一次退出教育云", Toast.LENGTH_SHORT).show();
            firstPressed = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved data is cleared on exit, not on configuration recreation.
        if (isFinishing()) Const.deleteAllSave(this);
    }
}
