/*
 * Runs a video-course search screen. A keyword typed into the edit box, or tapped from a chip of
 * saved history, is posted to the server's videolist endpoint along with the filter index picked
 * from a popup menu, and each JSON row is copied into two lists that share the same index. A
 * Handler on the UI thread rebuilds the result adapter and the history chips whenever a message
 * arrives, switching between the result list and the history panel. Tapping a result asks the
 * server for the video path, records the viewing, and opens the player; search history is saved,
 * read and cleared through ResultDB.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.Courselistadapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.DB.ResultDB;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.CustomDialog;
import com.galdazo.myapplication.Utils.DialogUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.galdazo.myapplication.Utils.NetWorkUtils;
import com.galdazo.myapplication.Utils.SimpleWarnDialog;
import com.galdazo.myapplication.Videostudy;
import com.galdazo.myapplication.View.MengZhiXingFlowLayout;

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
 * 搜索界面
 */
public class ActivitySearch extends Activity{
    /**
     * Holds the same view as mLlSearchHistory (both are looked up by ll_search_history); the
     * handler shows it when a search returns no rows and hides it when results are shown.
     */
    private LinearLayout mResultContent;
    private RelativeLayout mSearchNoDataBg;
    private RelativeLayout mRlBtnBack;
    private EditText mSearchContent;
    private Button mGoSearch;
    private Button mSearchAll;
    private ListView mLvShipin;
    private MengZhiXingFlowLayout mFlowLayout;
    /**
     * Labels for the filter popup; a label's index, as a string, becomes the isnice request
     * parameter, so reordering this array changes what is sent.
     */
    private String[] name=new String[]{"公开","精品","微课","全部"};
    private PopupWindow popupWindow;
    private LinearLayout mLlSearchHistory;
    private ImageButton imageButtonDelet;
    /**
     * Display rows for Courselistadapter, one map per JSON row, cleared and refilled on every
     * non-empty search response.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Built in step with list so that index i in both belongs to the same JSON row; item clicks
     * use the list position to read videoId from here.
     */
    private List<Map<String, Object>> list2 = new ArrayList<>();
    private ResultDB db;
    private String result;
    private Handler handler;
    private String urlIp;
    private String imgTeacherPath;
    private String teacherid;
    private String username;
    /**
     * Filter index sent with each search; it starts at "0" and is replaced by the popup position,
     * e.g. choosing the third label stores "2".
     */
    private String isnice="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activity_search);
        // Base URL for every request on this screen: the search list, the video path lookup and
        // the viewing record.
        urlIp = Firstpage.IMAGE_URL;
        //添加Activity到堆栈
        MzxActivityCollector.addActivity(ActivitySearch.this);
        // Called before the fields below are assigned; initChildViews does its own lookups, so it
        // only needs the layout to be set.
        initChildViews();
        // Created on the main thread, so every message posted from the Volley callbacks or click
        // handlers is handled there and can touch views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                //布满屏的适配器显示数据
                Courselistadapter myAdapter = new Courselistadapter(getApplicationContext(),list);
                myAdapter.notifyDataSetChanged();
                mLvShipin.setAdapter(myAdapter);
                LogUtils.i("MWHAT", "接收到的Message.What数据：：" + msg.what);
                switch (msg.what) {
                    // what 0 is sent after a search: with obj "no" the history panel is shown and
                    // a warning dialog opens, while any other obj, including the null from
                    // sendEmptyMessage, shows the result list and hides the history panel.
                    case 0:
                        initChildViews();
                        LogUtils.i("ERER", "适配器中的数据是：" + String.valueOf(list));
                       String noData = (String) msg.obj;
                        if ("no".equals(noData)){ //判断搜索是否有数据
                            mResultContent.setVisibility(View.VISIBLE);
                            SimpleWarnDialog.ShowSimpleDialog(ActivitySearch.this,"没有匹配数据！");

                        }else{
                            mLvShipin.setVisibility(View.VISIBLE);
                            mResultContent.setVisibility(View.INVISIBLE);
                        }
                        mLvShipin.setAdapter(myAdapter);
                    // There is no break after case 0, so a what-0 message also runs these steps,
                    // rebuilding the history chips a second time and setting the adapter again.
                    case 1:
                        // what 1 comes from deleting history; rebuilding the chips from the
                        // now-empty database clears the flow layout.
                        initChildViews();
                        mLvShipin.setAdapter(myAdapter);
                }

                super.handleMessage(msg);
            }
        };
        // Builds the filter popup from popwindow_what_kind_of_search, with one row per label from
        // getAdapter.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_what_kind_of_search, null);
        ListView menuListView =(ListView) contentView.findViewById(R.id.seaerchPopuWindowListView);
        menuListView.setAdapter(getAdapter());
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Keeping the popup non-focusable leaves keyboard focus with the search box; the popup is
        // closed by hand in each click, scroll and touch handler below.
        popupWindow.setFocusable(false);
        // Gives the popup window a background drawable instead of leaving it without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        mResultContent =(LinearLayout) findViewById(R.id.ll_search_history);
        mSearchNoDataBg = (RelativeLayout) findViewById(R.id.rl_search_iv_bg);
        mRlBtnBack = (RelativeLayout) findViewById(R.id.rl_btn_back_search);
        mSearchContent =(EditText) findViewById(R.id.et_search_content);
        mGoSearch =(Button) findViewById(R.id.btn_go_seach);
        mSearchAll =(Button) findViewById(R.id.btn_search_all);
        mLvShipin =(ListView) findViewById(R.id.list_search_result);
        mRlBtnBack.setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchContent.setOnClickListener(new View.OnClickListener() { //检测到点击编辑框
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Scrolling the result list closes the filter popup and hides the soft keyboard.
        mLvShipin.setOnScrollListener(new AbsListView.OnScrollListener() {  //拖动列表隐藏输入法
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                DialogUtil.hideSoftInput(ActivitySearch.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //每个课程的点击事件
        mLvShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                final Intent intent = new Intent(getApplication(), Videostudy.class);

                // First request: posts the videoId as "ID" and expects a JSON array whose first
                // object has Videopath; nothing else happens until it answers.
                StringRequest pathRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path",
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                LogUtils.d("TAG","VideoStudy获取到的详情信息。。。。。。。。。。。"+s);
                                // The viewing record is queued only after the path lookup
                                // succeeds, and before its body is parsed, so it is sent even if
                                // parsing fails.
                                StringRequest recordRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/remember_video",
                                        new com.android.volley.Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                LogUtils.d("点播记录","记录成功");
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Both first_at and last_at get the same device-local
                                        // time, formatted as year-month-day hour:minute:second.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                        String str = sdf.format(curDate);
                                        LogUtils.d("时间是",str);
                                        Map<String, String> map = new HashMap<String, String>();
                                        Log.d("sdfsdf",String.valueOf(list2));
                                        map.put("videoid",list2.get(position).get("videoId").toString());
                                        map.put("userid",Const.getUseId(getApplication()));
                                        map.put("first_at",str);
                                        map.put("last_at",str);
                                        return map;
                                    }
                                };
                                SingleVolleyRequestQueue.getInstance(ActivitySearch.this).addToRequestQueue(recordRequest);
                                try {
                                    // Only element 0 is read; if the array is empty or lacks
                                    // Videopath, a JSONException is caught and the player is not
                                    // started.
                                    JSONArray jsonArray = new JSONArray(s); //Json解析
                                    Map<String, Object> map1 = new HashMap<>();
                                    JSONObject jsonObject;
                                    jsonObject = jsonArray.getJSONObject(0);
                                        String Videopath = jsonObject.getString("Videopath");
                                        intent.putExtra(Const.VIDEOID,list2.get(position).get("videoId").toString());
                                        LogUtils.d("bsfd",list2.get(position).get("videoId").toString());
                                        // Videostudy receives the id under Const.VIDEOID and the
                                        // playback path under "path".
                                        intent.putExtra("path",Videopath);
                                        startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ID",list2.get(position).get("videoId").toString());
                        return map;
                    }
                };
                SingleVolleyRequestQueue.getInstance(ActivitySearch.this).addToRequestQueue(pathRequest);
            }
        });

        imageButtonDelet =(ImageButton) findViewById(R.id.ib_delet_history);
        //删除历史数据
        imageButtonDelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(ActivitySearch.this);
                builder.setMessage("您确定要删除搜索历史吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clears stored history, then message 1 rebuilds the chips from
                                // the empty database; the no-data background is set visible here
                                // as well.
                                db = ResultDB.getInstance(getApplicationContext());
                                db.deleteHistory();
                                handler.sendEmptyMessage(1);
                                mSearchNoDataBg.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        //点击筛选按钮
        mSearchAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button opens and closes the popup, anchored below the back button.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    popupWindow.showAsDropDown(mRlBtnBack);
                }
            }
        });
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the chosen label on the filter button and stores its index for the next
                // search; a search already sent keeps the value it had.
                mSearchAll.setText(name[position]);
                isnice  = position+"";
                popupWindow.dismiss();
            }
        });
        //按下搜索按钮，隐藏软件盘，读取搜索数据
        mGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                DialogUtil.hideSoftInput(ActivitySearch.this);
                // The untrimmed text is what gets sent and saved; trim is used only to reject
                // blank or whitespace-only input, which shows a toast instead.
                String keyWork = mSearchContent.getText().toString();
                if (TextUtils.isEmpty(keyWork.trim())){
                    Toast.makeText(getApplicationContext(), "请输入搜索内容！", Toast.LENGTH_SHORT).show();
                }else {
                    // The request is async, so the steps below run before any answer: the keyword
                    // is saved first so that the what-0 message rebuilds the chips with it
                    // included.
                    RequestDatas(keyWork); //搜索数据
                    db = ResultDB.getInstance(getApplicationContext());
                    db.saveRecore(keyWork);
                    mSearchContent.setText("");
                    // Sent with no obj, so the handler shows the current, possibly stale, list
                    // until the response sends its own messages.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
    //读取搜索数据
    private void RequestDatas(final String keyWork) {

        // With no connection the method does nothing: no request, no message and no change to
        // list.
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
             /*手动添加加请求队列*/
        StringRequest videoListRequest = new StringRequest(com.android.volley.Request.Method.POST,urlIp+"/manage.php/rpc/videolist",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.d("RESULT", "获取到的搜索数据。。。。。。。。。。。是："+s);
                                // An exact "[]" body is treated as no matches; list is left as it
                                // was, the list view is hidden, and what 0 with obj "no" brings
                                // back the history panel and warning.
                                if (s.equals("[]")) {

                                    mLvShipin.setVisibility(View.GONE);
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = "no";
                                    handler.sendMessage(message);
                                }else{
                            try {
                                    JSONArray jsonArray = new JSONArray(s);
                                    // Both lists are cleared together so their indexes stay
                                    // aligned with the new JSON rows.
                                    list.clear();
                                    list2.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Log.i("ERER", "I的值是432432：" + i);
                                        Map<String, Object> map = new HashMap<>();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id").toString();
                                        // Image paths are the server's relative paths prefixed
                                        // with Firstpage.IMAGE_URL, for both the avatar and the
                                        // thumbnail.
                                        imgTeacherPath = Firstpage.IMAGE_URL+jsonObject.getString("avatar_path");
                                        String videoname = jsonObject.getString("videoname");
                                        String thumpath = Firstpage.IMAGE_URL+jsonObject.getString("thumbnailpath");
                                        String teacherid = jsonObject.getString("teacherid");
                                        Log.i("ERER", "老师的名字是：" + teacherid);
                                        username = jsonObject.getString("username");
                                        Map<String, Object> map2 = new HashMap<>();
                                        map2.put("videoId",id);
                                        // Besides videoId, list2 keeps speak_name set to the id
                                        // and the avatar path; the item click reads only videoId.
                                        map2.put("speak_name",id);
                                        map2.put("head_por",imgTeacherPath);
                                        list2.add(map2);
                                        map.put("head_por",imgTeacherPath);
                                        map.put("speak_name",username);
                                        map.put("upload_time",jsonObject.getString("uploadtime"));
                                        map.put("course_type",jsonObject.getString("NAME"));
                                        map.put("course_name",videoname);
                                        map.put("course_star",jsonObject.getString("Scores"));
                                        Log.d("REF","取得的分数是。。。。。。。。。。。"+jsonObject.getString("Scores"));
                                        map.put("people_number",jsonObject.getString("clicks"));
                                        map.put("course_time",jsonObject.getString("length"));
                                        map.put("course_img",thumpath);
                                        list.add(map);
                                        // A message is sent for every row, so a response of 5 rows
                                        // refreshes the adapter and rebuilds the history chips 5
                                        // times, each showing the rows read so far.
                                        Message message = new Message();
                                        message.what = 0;
                                        message.arg1 =1;
                                        Log.d("TAG","获取到的教师头像路径。。。。。。。。。。。"+imgTeacherPath);
                                        handler.sendMessage(message);

                                        Log.d("REF","开始刷新22222222。。。。。。。。。。。");

                                        Log.d("TAG","获取到的教师头像路径。。。。。。。。。。。"+imgTeacherPath);
                                        Log.d("TAG","获取到的视频id。。。。。。。。。。。"+id);
                                    }
                                    Log.d("TAG","获取到的全部信息shipin视频。。。。。。。。。。。"+jsonArray);
                                    Log.d("TAG","");


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                                }}
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("isnice", isnice);
                    LogUtils.d("搜索类型",isnice);
                    map.put("categoryid",-1+"");
                    map.put("keywork",keyWork );
                    map.put("ord",0+"");
                    map.put("start",0+"");
                    map.put("size",50+"");
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(ActivitySearch.this).addToRequestQueue(videoListRequest);

        }
    }
    /**读取本地数据库数据*/
    private void initChildViews(){
        mLlSearchHistory =(LinearLayout) findViewById(R.id.ll_search_history);
        mSearchNoDataBg = (RelativeLayout) findViewById(R.id.rl_search_iv_bg);
        db = ResultDB.getInstance(getApplicationContext());
        List<String> result = db.getHistory();
        if (result.size() == 0){
            mSearchNoDataBg.setVisibility(View.VISIBLE);
        }else {
            mSearchNoDataBg.setVisibility(View.INVISIBLE);
        }
       mFlowLayout = (MengZhiXingFlowLayout) findViewById(R.id.flowlayout);
        mSearchNoDataBg = (RelativeLayout) findViewById(R.id.rl_search_iv_bg);
        // One margin object is shared by every chip, so all chips get the same spacing.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin=15;
        lp.rightMargin = 20;
        lp.topMargin = 28;
        lp.bottomMargin = 28;
        db = ResultDB.getInstance(getApplicationContext());
        List<String> result1 = db.getHistory();
        LogUtils.d("DB","数据库查询结果："+result1);
        // Clearing first keeps chips from piling up, since this runs at startup and on every
        // handler message.
        mFlowLayout.removeAllViews();
        // Walks the history backwards, so the last stored entry becomes the first chip: a history
        // of a, b, c shows c, b, a.
        for (int i = result1.size()-1; i>=0; i--){
            final TextView view = new TextView(this);
            view.setText(result1.get(i));
            view.setTextColor(Color.GRAY);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
            view.setPadding(32, 10, 32, 10);
            LogUtils.d("Padddign","间距："+view.getPaddingLeft());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip searches again without saving the keyword or sending a
                    // message; the UI updates only when the response's messages arrive.
                    RequestDatas(view.getText().toString());
                }
            });
            mFlowLayout.addView(view,lp);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){   //按下
            Log.v("ACTION_DOWN","ACTION_DOWN");
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            DialogUtil.hideSoftInput(ActivitySearch.this);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            Log.v("ACTION_UP","ACTION_UP");
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            Log.v("ACTION_MOVE","ACTION_MOVE");
        }
        return true;
    }
    /**
     * Builds a SimpleAdapter with one row per label in name, binding the "name" key to
     * R.id.textView in menu_list_item.
     */
    private ListAdapter getAdapter(){
        List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
        for(int i=0;i<name.length;i++){
            HashMap<String, Object> item=new HashMap<String, Object>();
            item.put("name", name[i]);
            list.add(item);
        }
        SimpleAdapter listAdapter=new SimpleAdapter(this, list,
                R.layout.menu_list_item, new String[]{
                "name"
        },new int[]{
                R.id.textView
        });
        return  listAdapter;
    }
}
