/*
 * Shows a pull-to-refresh list of video courses for the category id passed in the launching
 * intent, fetched by POST from the videolist endpoint under Firstpage.IMAGE_URL. RequestDatas
 * replaces the rows with the first page, for the first load, pull-down and a sort choice.
 * RequestDatasLoad appends the next page after a one-second delay, moving the offset kept in
 * count. Each reply row goes into two parallel lists: list holds display rows for
 * Courselistadapter and list2 holds video ids, and the main-thread handler attaches or notifies
 * the adapter. A row tap fetches the video path, records the play, stores the id in shared
 * preferences and opens Videostudy. A sort menu and a SelectFragment subject panel are toggled by
 * isSortMenuOpen and isSelect over a shared dim overlay.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.Fragment.SelectFragment;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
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

/**
 * Holds the screen's state in instance fields, plus one static list shared with every instance and
 * read through getCategry.
 */
public class ActivityPublicCourseTestJupFromSearch extends Activity {

    private TextView mCategoryTitle;
    private String imgTeacherPath;
    private ImageView mImgTeacher;
    /**
     * Intent extra keys used when starting Videostudy: TEACHER_ICON carries the tapped row's
     * head_por and TEACHER_NAME its speak_name.
     */
    public static final String TEACHER_ICON = "teahcerIcon";
    public static final String TEACHER_NAME = "teacherName";
    private ProgressBar progressBar;
    /**
     * Read from the Const.VIDEOTITLE extra in onCreate, shown in mCategoryTitle and handed to
     * SelectFragment.
     */
    private String CategoryTitle;
    /**
     * Sent as the isnice parameter on every videolist request and handed to SelectFragment; read
     * from the intent in onCreate and again in onResume.
     */
    private String isnice;
    private MZXRefreshListView mLvShipin;
    private String mIdFromSelectFrament;
    //传进来的searchId
    private String mSearchIdFromSelectFragment;
    //存储search和ref方法的全局变量
    private String searchIdRef=null;
    //请求的videoId放进list2中
    private List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
    /**
     * list and list2 are filled in the same loop iteration, so index i in both refers to the same
     * reply row. The item click reads index position-1 in each of them.
     */
    private List<Map<String,Object>> list2=new ArrayList<Map<String, Object>>();
    private View parent;
    private TextView mAllCourseText;
    private TextView mSumSortText;
    private String videoId;
    private String videoname;
    private String thumbnailpath;
    private String teacherid;
    private String username;
    /**
     * Base address for every request in this screen, copied from Firstpage.IMAGE_URL in onCreate.
     */
    private String urlIp;
    /**
     * Key of the video id in list2 rows. Its value "videoId" is the literal that the item click
     * reads back.
     */
    public static final String VIDEOID="videoId";
    private long currentTime;
    private RelativeLayout mNoData;
    private RelativeLayout mNonet;
    private LinearLayout mPulicMenuTwo;
    private RelativeLayout mBeijingOne;
    /**
     * Static, so one instance's category reply refills the list that other instances and
     * getCategry callers see.
     */
    private static List<Map<String,Object>> listIdAndName=new ArrayList<Map<String, Object>>();
    /**
     * Filled by the category reply and by three fixed entries added in initView, and passed as-is
     * to SelectFragment.newInstance.
     */
    private ArrayList<String> listId=new ArrayList<String>();
    private ArrayList<String> listName=new ArrayList<String>();
    private PopupWindow popupWindow;
    private boolean isOpen;
    private RelativeLayout mRl_SumSort, mRl_SumSortMenu;
    /**
     * True while SelectFragment has been added to fl_subject_fragment; every toggle and the back
     * button test it before removing the fragment.
     */
    private boolean isSelect;
    //获得fragment管理器对象
    private FragmentManager fm = getFragmentManager();
    //fm对象开启事务
    private FragmentTransaction ft = fm.beginTransaction();
    private ImageView mAllCourseArrow,mSumSortArrow;
    private ImageView mBack;
    private FrameLayout mSubjectListView;
    private View choseSubject;
    /**
     * Parallel to orId: sort-menu row i sends orId[i] as the ord parameter. Tapping the third row,
     * 评分最高, sends "2".
     */
    private String[] names = {"综合排序","更新最快","评分最高","人气最高"};
    private String[] orId={"0","1","2","3"};
    //全局的handler
    private Handler handler;
    private Courselistadapter courselistadapter;
    Boolean isFirstLoad=true;
    /**
     * Stays null until a sort row is chosen; RequestDatas then turns null into ord "0", which
     * matches the "0" that loadMoreOrd starts with.
     */
    private String refreshOrd=null;
    private String loadMoreOrd="0";
    /**
     * count is the start offset for the next pull-up load. It starts at 9, after the first page.
     */
    private int count=9;
    //代表是否打开
    private boolean isSortMenuOpen=false;

    /**
     * Returns the static list itself rather than a copy, so its content is whatever the most
     * recent category reply left in it.
     */
    public static List<Map<String,Object>> getCategry(){
        return listIdAndName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 显示的是video界面；
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, including the sort menu lookup and
        // initView.
        setContentView(R.layout.activity_menu_select);
        MzxActivityCollector.addActivity(this);
        urlIp= Firstpage.IMAGE_URL;
        //注册广播；
        receiver=new MyReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("sendCategry");
        registerReceiver(receiver,filter);
        currentTime=System.currentTimeMillis();
        //获得全程课程点击的CategoryTitle
        CategoryTitle=getIntent().getStringExtra(Const.VIDEOTITLE);
        isnice=getIntent().getStringExtra(Const.ISNICE);
        // May be null when the extra is missing; RequestDatas then sends categoryid "-1".
        mSearchIdFromSelectFragment = getIntent().getStringExtra("searchId");
        // searchIdRef starts as the searchId from the intent. Pull-down refresh, pull-up load and
        // a sort change use it.
        searchIdRef=mSearchIdFromSelectFragment;
        LogUtils.i("JINGPIN","获取到精品课中的数据是："+CategoryTitle+"------"+isnice+"hh"+mSearchIdFromSelectFragment);
        //菜单排序条目的人气最高等排序
        mRl_SumSortMenu = (RelativeLayout) findViewById(R.id.rl_sum_sort_2);
        // menuListView2 sits inside rl_sum_sort_2, the panel that the sort header shows and hides.
        // Each ListView gets its own adapter from getAdapter.
        final ListView menuListView2 = (ListView) mRl_SumSortMenu.findViewById(R.id.gridView);
        menuListView2.setAdapter(getAdapter());
        View contentView = getLayoutInflater().inflate(R.layout.menu_edit_popwindow, null);
        final ListView menuListView = (ListView) contentView.findViewById(R.id.gridView);
        menuListView.setAdapter(getAdapter());
        //人气最高这些条目的点击事件
        menuListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
                alphaAnimation.setDuration(20);
                alphaAnimation.setFillAfter(true);
                mSumSortText.setTextColor(Color.GRAY);
                mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                isSortMenuOpen=false;
                mLvShipin.setEnabled(true);
                // onLoadAgain is called here and on pull-down, each time paging restarts from
                // count 9.
                mLvShipin.onLoadAgain();
                mBeijingOne.setVisibility(View.INVISIBLE);
                mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                // Setting isFirstLoad makes the handler put the adapter on the list again, so the
                // new sort order replaces the rows on screen.
                isFirstLoad=true;
                // 改变的是刷新的要求排序方式
                refreshOrd=orId[position];
                // Kept equal to refreshOrd so that pages appended later use the same order as the
                // first page.
                loadMoreOrd=orId[position];
                count=9;
                // The new order is applied to the searchId that opened this screen, for this page and
                // for later refreshes and loads.
                searchIdRef=mSearchIdFromSelectFragment;
                RequestDatas(searchIdRef, orId[position], null, null);
            }
        });
         //加载数据请求的全局的handler
        if (list2==null){
            //如果没有数据
            progressBar.setVisibility(View.VISIBLE);
        }
        // case 120 and case 10000 have no break, so a 120 message runs the 10000 code and then the
        // case 0 code. With list still holding rows from earlier pages, case 0 shows the list
        // again, hides mNoData and notifies the adapter. Messages 101 and 102 match no case and
        // are only logged.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.d("MESAGEWHAT", "消息队列中的数据是：" + msg.what);
                switch (msg.what) {
                    case 120:
                        mLvShipin.onLoadNoMore();
                    // Shows the no-data view and hides the spinner, list and overlay before
                    // control reaches case 0.
                    case 10000:
                        mNoData.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        mLvShipin.setVisibility(View.INVISIBLE);
                        mBeijingOne.setVisibility(View.INVISIBLE);
                    // Case 0 builds one Courselistadapter over the shared list. Only the first message
                    // after isFirstLoad is set puts it on the list view; later messages notify it.
                    case 0:
                        // Built once and bound to the list object itself. clear and add on list
                        // reach the screen through notifyDataSetChanged, never through a new
                        // adapter.
                        if (courselistadapter == null) courselistadapter = new Courselistadapter(getApplicationContext(), list);
                        LogUtils.i("ERER", "适配器中的数据是：" + list);
                        // An empty list skips all view changes, so after the 10000 code the
                        // no-data view stays visible.
                        if (list.size() != 0) {
                            progressBar.setVisibility(View.INVISIBLE);
                            mLvShipin.setVisibility(View.VISIBLE);
                            mNoData.setVisibility(View.INVISIBLE);
                            if (isFirstLoad == true) {
                                //设置适配器
                                mLvShipin.setAdapter(courselistadapter);
                                //并且更新
                                courselistadapter.notifyDataSetChanged();
                                mLvShipin.onRefreshComplete();
                                 mLvShipin.onLoadComplete();
                                isFirstLoad = false;
                            } else {
                                //刷新
                                courselistadapter.notifyDataSetChanged();
                                mLvShipin.onRefreshComplete();
                                mLvShipin.onLoadComplete();
                            }
                            if (msg.arg1 == 11) {

                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        } ;
        // initView must run before the requests below: their offline branch and any handler message
        // or request reply use mLvShipin, mNonet, mNoData or progressBar.
        initView(null);
        //获得searchId给过来的数据
        RequestDatas(mSearchIdFromSelectFragment, null, null, null);
            // A second category request also goes out from initView, and each reply clears and
            // refills the lists. The return value is ignored, and the sizes logged next are read
            // before any reply arrives.
            RequestCategoryDatas();
            LogUtils.d("ININ","分类。。。。。。。。。。"+listIdAndName.size()+"分隔符"+listId.size()+"LL"+listName.size());
        // mCategoryTitle is only found in initView, so this must follow it.
        mCategoryTitle.setText(CategoryTitle);
    }
    /**
     * Builds one map per names entry under the key "name", bound to textView_sort. Each call
     * returns a new adapter over new data.
     */
    private ListAdapter getAdapter() {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("name", names[i]);
            data.add(hashMap);
        }
        //创建适配器
        SimpleAdapter menuAdapter = new SimpleAdapter(this, data, R.layout.menu_list_item_publiclass_menu, new String[]{"name"}, new int[]{R.id.textView_sort});
        return menuAdapter;
    }
                       //获取数据的方法
    private void RequestDatas(String id, String ord, String sizefrom, String sizeto) {
        String searchId;
        if (id == null) {
            //-1代表着全部（“全部课程”）
            searchId = "-1";
        } else {
            searchId = id;
            LogUtils.d("searchId","searchId是："+searchId);
        }
        LogUtils.d("searchId","searchId是："+searchId);
        String searchOrd;
        if (ord == null) {
            //默认为0
            searchOrd = "0";
        } else {
            searchOrd = ord;
        }
        LogUtils.d("searchOrdsearchOrdsearchOrd","searchOrdsearchOrdsearchOrd是："+searchOrd);
        LogUtils.d("searchId","searchId是："+searchId);
        if (sizeto == null) {
            String sizeFrom = ""+count;
        }
        LogUtils.d("searchId","searchId是："+searchId);
        //判断有无网络连接
        if(NetWorkUtils.isConnectedByState(getApplicationContext())==true){
            // Copied into final locals so the anonymous getParams below can read them when the
            // request is sent.
            final String searchIdValue=searchId;
            final String searchOrdValue=searchOrd;
            StringRequest videoListRequest =new StringRequest(com.android.volley.Request.Method.POST,urlIp+"/manage.php/rpc/videolist", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogUtils.d("REFRESH","数据。。。。。。。。。。。"+s);
                    //判断是否有数据或者是否是下拉加载没有更多数据
                    if("[]".equals(s)){
                        Message emptyMessage = new Message();
                        emptyMessage.what = 10000;
                        emptyMessage.arg1 = 100;
                        Log.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                        handler.sendMessage(emptyMessage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 //弹出一个无此种类
                                mNoData.setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                    try {
                        JSONArray jsonArray=new JSONArray(s);
                        //每次刷新的时候，把集合清空一下；
                        list.clear();
                        list2.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            LogUtils.i("ERER","I的值是432432："+i);
                            Map<String,Object> map=new HashMap<String, Object>();
                            JSONObject object=jsonArray.getJSONObject(i);
                            // These fields are overwritten by every row, so after the loop they
                            // hold the values of the last row in the reply. The item click reads
                            // the tapped row's teacher from list.
                            videoId=object.getString("id").toString();
                            imgTeacherPath=Firstpage.IMAGE_URL+object.getString("avatar_path");
                            String videoname=object.getString("videoname");
                            thumbnailpath=Firstpage.IMAGE_URL +object.getString("thumbnailpath");
                            teacherid=object.getString("teacherid");
                            LogUtils.i("ERER","老师的名字是："+teacherid);
                            username=object.getString("username");
                            Map<String,Object> videoIdRow=new HashMap<String, Object>();
                            videoIdRow.put(VIDEOID,videoId);
                            videoIdRow.put("speak_name",videoId);
                            videoIdRow.put("head_por",imgTeacherPath);
                            list2.add(videoIdRow);
                            map.put("head_por",imgTeacherPath);
                            map.put("speak_name",username);
                            map.put("upload_time",object.getString("uploadtime"));
                            map.put("course_type",object.getString("NAME"));
                            map.put("course_name",videoname);
                            map.put("course_star",object.getString("Scores"));
                            Log.d("REF","取得的分数是。。。。。。。。。。。"+object.getString("Scores"));
                            map.put("people_number",object.getString("clicks"));
                            map.put("course_time",object.getString("length"));
                            map.put("course_img",thumbnailpath);
                            list.add(map);
                            // One message is posted per row, so a nine-row reply posts nine. The
                            // first one handled while isFirstLoad is true attaches the adapter,
                            // and the rest only notify it.
                            Message message = new Message();
                            //会将listadapter添加进去
                            message.what = 0;
                            message.arg1 = 1;
                            Log.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                            handler.sendMessage(message);
                            LogUtils.d("REF","开始刷新22222222。。。。。。。。。。。");
                            LogUtils.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                            LogUtils.d("TAG","获取到的视频id。。。。。。。。。。。"+videoId);
                           }
                            LogUtils.d("TAG","获取到的全部信息shipin视频。。。。。。。。。。。"+jsonArray);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (courselistadapter != null) courselistadapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.INVISIBLE);
                        mLvShipin.onRefreshComplete();
                      }
                        }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a failed request the spinner and refresh header are closed and the lists
                    // are left as they were, so earlier rows stay on screen.
                    progressBar.setVisibility(View.INVISIBLE);
                    mLvShipin.onRefreshComplete();
                    Toast.makeText(ActivityPublicCourseTestJupFromSearch.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map=new HashMap<String, String>();
                    map.put("isnice",isnice);
                    //传递请求的课程ID，排列顺序，起始位置和取出来的条数

                    map.put("categoryid",searchIdValue);
                    map.put("keywork","");
                    map.put("ord",searchOrdValue);
                    map.put("start","0");
                    map.put("size","9");
                    return map;
                }
            };
            // Queued on the shared request queue. RequestDatas returns at once, and the reply is
            // handled later by the listeners above.
            SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTestJupFromSearch.this).addToRequestQueue(videoListRequest);

        }else{
            mLvShipin.setVisibility(View.INVISIBLE);
            mNonet.setVisibility(View.VISIBLE);
        }

    }

    /**
     * POSTs ID "0" to getcategory and returns listIdAndName at once, before the reply. On reply,
     * listId, listName and listIdAndName are cleared and refilled from each element's ID and NAME.
     */
    private List<Map<String, Object>> RequestCategoryDatas() {
        // 网络请求的数据；
        if (NetWorkUtils.isConnectedByState(getApplicationContext())==true) {
            StringRequest categoryRequest=new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/getcategory", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.d("FEN","数据。。。。。。。。。。。"+s);
                    // An empty reply shows the list and the no-data view together, and sends what
                    // 101, which the handler does not match.
                    if(s.equals("[]")){
                        //什么数据都不显示，
                        progressBar.setVisibility(View.INVISIBLE);
                        mLvShipin.setVisibility(View.VISIBLE);
                        mNoData.setVisibility(View.VISIBLE);
                        mNonet.setVisibility(View.INVISIBLE);
                        Message message = new Message();
                        message.what = 101;
                        message.obj="no";
                        handler.sendMessage(message);
                    }else{
                        try {
                            JSONArray jsonArray=new JSONArray(s);
                            // The reply arrives after initView has added its three fixed entries,
                            // so clearing here removes them and leaves only the server's
                            // categories.
                            listId.clear();
                            listName.clear();
                            listIdAndName.clear();
                            for(int i=0;i<jsonArray.length();i++){
                                Log.i("ERER","I的值是432432："+i);
                                Map<String,Object> map=new HashMap<String, Object>();
                                JSONObject object=jsonArray.getJSONObject(i);
                                String CategryId=object.getString("ID").toString();
                                String CategryName=object.getString("NAME").toString();
                                LogUtils.d("Search","获取到的sousuoleiming。。。。。。。。。。。"+CategryName);
                                map.put("id", CategryId);
                                map.put("name",CategryName);
                                listId.add(CategryId);
                                listName.add(CategryName);
                                listIdAndName.add(map);
                                LogUtils.d("SearchSearch","获取到的sousuoleiming。。。。。。。。。。。"+listId.size()+"分隔符"+listIdAndName.size());
                                Message message=new Message();
                                // One what-102 message is posted per category; the handler only
                                // logs it.
                                handler.sendEmptyMessage(102);
                            }
                            //会生成一次listIdAndName代表二级菜单

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map=new HashMap<String, String>();
                    map.put("ID","0");
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTestJupFromSearch.this).addToRequestQueue(categoryRequest);
            // Both branches return the same static list object.
            return listIdAndName;
        } else {
            //显示和隐藏的效果
            mLvShipin.setVisibility(View.INVISIBLE);
            mNonet.setVisibility(View.VISIBLE);
            LogUtils.d("SearchSearch","返回的sousuoleiming。。。。。。。。。。。"+listId.size()+listIdAndName.size());

            return listIdAndName;
        }
    }

    /**
     * Re-reads isnice and the searchId extra, but the local CategoryTitle shadows the field, and
     * searchIdRef is not reassigned. Refresh and load therefore keep the id set in onCreate.
     * getIntent returns the same intent unless setIntent is called, so the values read here
     * normally match onCreate.
     */
    @Override
    protected void onResume() {
        // 获取searchId获取一次；
        String CategoryTitle=getIntent().getStringExtra(Const.VIDEOTITLE);
        isnice=getIntent().getStringExtra(Const.ISNICE);
        mSearchIdFromSelectFragment = getIntent().getStringExtra("searchId");
        LogUtils.i("JINGPIN","获取到精品课中的数据是22222："+CategoryTitle+"------"+isnice+"hh"+mSearchIdFromSelectFragment);
        Log.d("REF", "开始刷新。。。。。。。。。。。");
        super.onResume();
    }

    /**
     * Finds the views and wires the list, sort and subject listeners. onCreate calls it before the
     * first request, because request replies and the offline branch touch these views.
     */
    private void  initView(String receiverBoolean){
        mAllCourseText = (TextView) findViewById(R.id.rl_all_course);
        mSumSortText = (TextView) findViewById(R.id.tv_sort);
        mNoData= (RelativeLayout) findViewById(R.id.rl_no_video);
        mBeijingOne= (RelativeLayout)findViewById(R.id.beijing_one);
        mNonet = (RelativeLayout) findViewById(R.id.rl_net_work);
        mPulicMenuTwo = (LinearLayout) findViewById(R.id.ll_menu_public_course);
        mCategoryTitle = (TextView) findViewById(R.id.tv_category_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mLvShipin = (MZXRefreshListView) findViewById(R.id.list_public_test);
        mSubjectListView = (FrameLayout) findViewById(R.id.fl_subject_fragment);
        //实现用户界面上下拉所实现的监听
        mLvShipin.setonRefreshListener(new MZXRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh asks for the first page again, which clears list and list2 in the reply
                // before the rows are refilled; paging and the footer start again.
                count=9;
                mLvShipin.onLoadAgain();
                RequestDatas(searchIdRef, refreshOrd, null, null);
            }
        });
        // Each pull-up load advances count inside RequestDatasLoad, using searchIdRef and
        // loadMoreOrd.
        mLvShipin.setonLoadListener(new MZXRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                //两次分别assign两个不同的值；
                RequestDatasLoad(searchIdRef, loadMoreOrd, null, null);
            }
        });
        //对List的条目进行点击事件的设置
        mLvShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入新的界面，并且从移动到视频的activity中获取相应的视频id,并且对图片和标题进行设置(进入播放页面，进行点击记录请求)
                final Intent intent = new Intent(ActivityPublicCourseTestJupFromSearch.this, Videostudy.class);
                StringRequest pathRequest=new StringRequest(com.android.volley.Request.Method.POST,urlIp+"/manage.php/rpc/get_video_path", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                 //点击记录
                        LogUtils.d("TAG","VideoStudy获取到的详情信息。。。。。。。。。。。"+s);
                        // Sent only after the path request succeeds. Its own reply and errors do
                        // not affect opening the player.
                        StringRequest recordRequest=new StringRequest(com.android.volley.Request.Method.POST,urlIp+"/manage.php/rpc/remember_video", new Response.Listener<String>() {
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
                                //参数中传递videoId
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());
                                String str = sdf.format(curDate);
                                Log.d("时间是", str);
                                Map<String,String> map=new HashMap<String, String>();
                                LogUtils.d("sdfsdf",String.valueOf(list2));
                                // The row is found by the clicked position minus one, read from
                                // list2 when Volley asks for the parameters.
                                map.put("videoid",list2.get(position-1).get("videoId").toString());
                                map.put("userid", Const.getUseId(getApplication()));
                                map.put("first_at", str);
                                map.put("last_at", str);
                                return map;
                            }
                        };
                        SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTestJupFromSearch.this).addToRequestQueue(recordRequest);
                        // The path is the Videopath of the reply's first element. An empty array
                        // or a missing key throws JSONException, and then the player is not
                        // opened.
                        try {
                            JSONArray jsonArray=new JSONArray(s);
                            Map<String,Object> map=new HashMap<String, Object>();
                            String path=jsonArray.getJSONObject(0).getString("Videopath");
                            //传入video的id初值
                            SharedPreferences pref=getSharedPreferences("videoIdVoice",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor=pref.edit();
                            //将editor中的数据全部清除掉
                            editor.clear();
                            editor.putString("videoIdVoice",list2.get(position-1).get("videoId").toString());
                            //将数据提交到editor中；
                            editor.commit();
                            intent.putExtra(Const.VIDEOID,list2.get(position-1).get("videoId").toString());
                            LogUtils.d("bsfd",list2.get(position-1).get("videoId").toString());
                            // The teacher icon and name come from the tapped row in list, not from
                            // the fields that the reply loop overwrote.
                            intent.putExtra(TEACHER_ICON,list.get(position-1).get("head_por").toString());
                            intent.putExtra(TEACHER_NAME,list.get(position-1).get("speak_name").toString());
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
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<String, String>();
                        // Sends the tapped row's id from list2, at the same position-1 index used
                        // in the path reply.
                        map.put("ID",list2.get(position-1).get("videoId").toString());
                        return map;
                    }
                };
                SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTestJupFromSearch.this).addToRequestQueue(pathRequest);
            }
        });
        mRl_SumSort = (RelativeLayout) findViewById(R.id.rl_sum_sort_public);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setDuration(20);
        alphaAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.1f, 1f);
        alphaAnimation2.setDuration(20);
        alphaAnimation2.setFillAfter(true);

        mAllCourseArrow = (ImageView) findViewById(R.id.im_allcourse);
        mSumSortArrow = (ImageView) findViewById(R.id.im_sort);
        choseSubject = findViewById(R.id.ll_select_subject);


        // 获取标签列表；
    RequestCategoryDatas();
            LogUtils.d("IN","分类。。。。。。。。。。"+listIdAndName.size()+"分隔符"+listId.size()+"LL"+listName.size());

        //获得二级标签的左上角坐标，传递到fragment中
        int[] location = new int[]{choseSubject.getLeft(), choseSubject.getTop()};
        // 二级标签init()
        listId.add("iD1");
        listName.add("哈喽1");
        listId.add("ID2");
        listName.add("哈喽2");
        listId.add("ID3");
        listName.add("哈喽3");
        // One fragment instance is shared by the back button, the sort header and the subject
        // toggle, which add and remove it.
        final SelectFragment sf = SelectFragment.newInstance(location, listId, listName, CategoryTitle, isnice);
        //返回键的响应事件
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获得fragment管理器对象
                FragmentManager fm = getFragmentManager();
                //fm对象开启事务
                FragmentTransaction ft = fm.beginTransaction();
                LogUtils.d("EEEEE", "是否已经打开菜单" + isSelect);
                //如果二级标签已经打开，进行异常移除fragment
                if (isSelect) {

                    ft.remove(sf);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mAllCourseText.setTextColor(Color.GRAY);
                    //恢复listview可点击
                    mLvShipin.setEnabled(true);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    isSelect = false;
                    //如果选择课程的状态是没有打开,点击返回键直接销毁该页面
                } else {
                    //如果人气最高的排序未收起进行收起，否则销毁这个页面
                    if(isSortMenuOpen){
                        LogUtils.d("PUP","弹窗是否已经打开3："+isSortMenuOpen);
                         mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                        mBeijingOne.setVisibility(View.INVISIBLE);
                        mLvShipin.setEnabled(true);
                        mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                        // Only reached while isSortMenuOpen is true, so this sets it to false.
                        isSortMenuOpen=isSortMenuOpen?false:true;
                    }else{
                        LogUtils.d("PUP","弹窗是否已经打开4："+isSortMenuOpen);
                        finish();
                    }
                    LogUtils.d("PUP","弹窗是否已经打开5："+isSortMenuOpen);
                }
                LogUtils.d("werwrwerewr", "fsdfsdf是否已经打开菜单" + isSelect);
                // Committed on every click, including an empty transaction when nothing was
                // removed.
                ft.commit();
            }

        });
        //人气最高，评分最高
        mRl_SumSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSortMenuOpen == true) {
                    mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                    mLvShipin.setEnabled(true);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mSumSortText.setTextColor(Color.GRAY);
                    isSortMenuOpen = false;

                } else {
                    mRl_SumSortMenu.setVisibility(View.VISIBLE);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_back);
                    mLvShipin.setEnabled(false);
                    mBeijingOne.setVisibility(View.VISIBLE);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_back);
                    mSumSortText.setTextColor(getResources().getColor(R.color.bluetheme));
                    isSortMenuOpen = true;
                    mBeijingOne.setEnabled(true);

                    // Setting the listener again on each open replaces the earlier one. A tap on
                    // the overlay closes only the sort menu.
                    mBeijingOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBeijingOne.setVisibility(View.INVISIBLE);
                            mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                            mLvShipin.setEnabled(true);
                            mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                            isSortMenuOpen=false;
                        }
                    });
                }
                FragmentManager fm = getFragmentManager();
                //fm对象开启事务
                FragmentTransaction ft = fm.beginTransaction();
                LogUtils.d("EEEEE", "是否已经打开菜单" + isSelect);
                //如果二级标签已经打开，进行异常移除fragment
                if (isSelect) {
                    ft.remove(sf);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mAllCourseText.setTextColor(Color.GRAY);
                    //恢复listview可点击
                    mLvShipin.setEnabled(true);
                    isSelect = false;
                }
                LogUtils.d("werwrwerewr", "fsdfsdf是否已经打开菜单" + isSelect);
                ft.commit();

            }
        });
        /**
         * 全部课程
         */
        choseSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将人气最高字体色去除
                mSumSortText.setTextColor(Color.GRAY);
                //如果人气最高的二级标签显示着的话，进行隐藏
                if (isSortMenuOpen) {
                    isSortMenuOpen = false;
                    mSumSortText.setTextColor(Color.GRAY);
                    mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                    mAllCourseText.setTextColor(Color.GRAY);
                }
                //获得fragment管理器对象
                FragmentManager fm = getFragmentManager();
                //fm对象开启事务
                FragmentTransaction ft = fm.beginTransaction();
                LogUtils.d("EEEEE11", "是否已经打开菜单" + isSelect);
                //如果二级标签已经打开，进行异常移除fragment
                if (isSelect) {
                    ft.remove(sf);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                    // On close, the list gets a white background and plays fade_out while becoming
                    // clickable again.
                    mLvShipin.setBackgroundColor(Color.parseColor("#ffffff"));
                    //恢复listview可点击
                    mLvShipin.setEnabled(true);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    mLvShipin.startAnimation(animation);
                    mAllCourseText.setTextColor(Color.GRAY);
                    isSelect = false;
                    //如果选择课程的状态是没有打开
                } else {
                    //添加一个点击其它区域可以退出的设置
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_back);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                    // Added under the tag "choiceSubject" and put on the back stack. The close
                    // paths here remove the fragment directly instead of popping the stack.
                    ft.add(R.id.fl_subject_fragment, sf, "choiceSubject");
                    ft.addToBackStack(null);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    //listview已经至于灰色页面之下，设置为不可点击
                    mLvShipin.setEnabled(false);
                    mBeijingOne.setVisibility(View.VISIBLE);
                    mAllCourseText.setTextColor(getResources().getColor(R.color.bluetheme));
                    isSelect = true;
                    mBeijingOne.setEnabled(true);
                    // This overlay listener closes both panels: it hides the sort menu and removes
                    // the fragment if isSelect is still true.
                    mBeijingOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBeijingOne.setVisibility(View.INVISIBLE);
                            mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                            mLvShipin.setEnabled(true);
                            mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                            //获得fragment管理器对象
                        FragmentManager fm = getFragmentManager();
                        //fm对象开启事务
                        FragmentTransaction ft = fm.beginTransaction();
                        LogUtils.d("EEEEE", "是否已经打开菜单" + isSelect);
                        //如果二级标签已经打开，进行异常移除fragment
                        if (isSelect) {

                            ft.remove(sf);
                            mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                            mAllCourseText.setTextColor(Color.GRAY);
                            //恢复listview可点击
                            mLvShipin.setEnabled(true);
                            isSelect = false;
                        }
                        ft.commit();
                        }
                    });
                }
                LogUtils.d("werwrwerewr11", "fsdfsdf是否已经打开菜单" + isSelect);
                // Commits the add or remove prepared above in this same click.
                ft.commit();
            }
        });
    }

    //这条模拟数据的方法之和pictrue还有String和数字三种；
    private List<Map<String, Object>> getdata() {
        //生成假的数据
        final List<Map<String, Object>> List1 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("head_por", R.mipmap.but_back);//头像
            map.put("speak_name", "sfdsf" + i);//主持人姓名
            map.put("upload_time", "11：45");//传输时间
            map.put("course_type", "英语");//课程类型
            map.put("course_name", "今天新闻");//课程课程名字
            map.put("course_star", "9");//课程评分
            map.put("people_number", "2345");//评分人数
            map.put("course_time", "1时45分");//课程时长 //视频课程图片
            map.put("course_img", R.mipmap.but_back);
            List1.add(map);
        }
        return List1;
    }

    /**
     * Unlike the on-screen back button, this clears isSelect and finishes at once, even while a
     * menu is open.
     */
    @Override
    public void onBackPressed() {
        isSelect = false;
        finish();
        super.onBackPressed();
    }
    /**
     * Assigned in onCreate before registerReceiver; onDestroy unregisters this same object.
     */
    private MyReceiver receiver;

    /**
     * Registered for the action "sendCategry" in onCreate.
     */
    public class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
    }
    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the registration in onCreate must always happen first.
     */
    @Override
    protected void onDestroy() {
        // 注销掉；广播接受机；
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    // 上拉加载更新；
    private void RequestDatasLoad(String id, String ord, String sizefrom, String sizeto) {
        String searchId;
        if (id == null) {
            searchId = "-1";
        } else {
            searchId = id;
        }
        String searchOrd;
        if (ord == null) {
            searchOrd = "0";
        } else {
            searchOrd = ord;
        }
        String sizeFrom;
        if (sizefrom == null) {
            sizeFrom = ""+count;
            // The start offset moves forward by 9 for each load, which matches the page size sent
            // below. Starting from 9, the first load asks for rows 9 to 17, then from 18.
            count=count+9;
        } else {
            sizeFrom = sizefrom;
        }
        String sizeTo;
        if (sizeto == null) {
            sizeTo = "9";
        } else {
            sizeTo = sizeto;
        }
        // Created on the calling thread, the main thread when called from the load listener. The
        // request starts 1000 ms later, and connectivity is checked at that moment.
        Handler delayHandler=new Handler();
        final String searchIdValue=searchId;
        final String searchOrdValue=searchOrd;
        final String sizeFromValue=sizeFrom;
        final String sizeToValue=sizeTo;
        //模拟数据的延迟
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(NetWorkUtils.isConnectedByState(getApplicationContext())==true){
                    StringRequest loadMoreRequest =new StringRequest(com.android.volley.Request.Method.POST,urlIp+"/manage.php/rpc/videolist", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogUtils.d("TAG", "数据。。。。。。。。。。。"+s);
                            // count is not rolled back here, so a later load asks from the next
                            // offset. The 120 message runs onLoadNoMore and then the fall-through
                            // cases in the handler.
                            if(s.equals("[]")){
                                //加载出来没有更多数据了,并且没有更多数据线打开
                                mNoData.setVisibility(View.VISIBLE);
                                Message message=new Message();
                                message.what=120;
                                message.obj="no";
                                handler.sendMessage(message);
                            }else{
                                try {
                                    JSONArray jsonArray=new JSONArray(s);
                                    // Rows from this page go after the existing ones. With count 9
                                    // they land at indexes 9 to 17 of both lists, which keeps the
                                    // position-1 lookup aligned.
                                    for(int i=0;i<jsonArray.length();i++){
                                        LogUtils.i("ERER","I的值是432432："+i);
                                        Map<String,Object> map=new HashMap<String, Object>();
                                        JSONObject object=jsonArray.getJSONObject(i);
                                        videoId=object.getString("id").toString();
                                        imgTeacherPath=Firstpage.IMAGE_URL+object.getString("avatar_path");
                                        String videoname=object.getString("videoname");
                                        thumbnailpath=Firstpage.IMAGE_URL +object.getString("thumbnailpath");
                                        teacherid=object.getString("teacherid");
                                        LogUtils.i("ERER","老师的名字是："+teacherid);
                                        username=object.getString("username");
                                        Map<String,Object> videoIdRow=new HashMap<String, Object>();
                                        videoIdRow.put(VIDEOID,videoId);
                                        videoIdRow.put("speak_name",videoId);
                                        videoIdRow.put("head_por",imgTeacherPath);
                                        list2.add(videoIdRow);
                                        map.put("head_por",imgTeacherPath);
                                        map.put("speak_name",username);
                                        map.put("upload_time",object.getString("uploadtime"));
                                        map.put("course_type",object.getString("NAME"));
                                        map.put("course_name",videoname);
                                        map.put("course_star", object.getString("Scores"));
                                        Log.d("REF","取得的分数是。。。。。。。。。。。"+object.getString("Scores"));
                                        map.put("people_number",object.getString("clicks"));
                                        map.put("course_time",object.getString("length"));
                                        map.put("course_img",thumbnailpath);
                                        list.add(map);
                                        Message message = new Message();
                                        message.what = 0;
                                        // arg1 11 marks an appended page. isFirstLoad is already
                                        // false by then, so case 0 only notifies the adapter.
                                        message.arg1 = 11;
                                        Log.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                                        handler.sendMessage(message);
                                        LogUtils.d("REF","开始刷新22222222。。。。。。。。。。。");
                                        LogUtils.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                                        LogUtils.d("TAG","获取到的视频id。。。。。。。。。。。"+videoId);
                                    }
                                    LogUtils.d("TAG","获取到的全部信息shipin视频。。。。。。。。。。。"+jsonArray);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mLvShipin.onLoadComplete();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The page was not shown: the next load asks for it again.
                            count=count-9;
                            mLvShipin.onLoadComplete();
                            Toast.makeText(ActivityPublicCourseTestJupFromSearch.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map=new HashMap<String, String>();
                            map.put("isnice",isnice);
                            //传递请求的课程ID，排列顺序，起始位置和取出来的条数
                            map.put("categoryid",searchIdValue);
                            map.put("keywork","");
                            map.put("ord",searchOrdValue);
                            // Unlike RequestDatas, the start and size computed above are sent.
                            map.put("start",sizeFromValue);
                            map.put("size",sizeToValue);
                            return map;
                        }
                    };
                    SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTestJupFromSearch.this).addToRequestQueue(loadMoreRequest);
                }else{
                    mLvShipin.setVisibility(View.INVISIBLE);
                    mNonet.setVisibility(View.VISIBLE);
                }
            }
        },1000);




    }
    }
