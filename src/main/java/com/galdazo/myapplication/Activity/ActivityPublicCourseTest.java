/*
 * Shows a pageable list of course videos fetched by POST from the server's videolist endpoint. The
 * list is filtered by a three-level category menu and a four-way sort menu, and tapping a row
 * opens a video player. Network callbacks parse JSON into two parallel lists, list for display
 * rows and list2 for video ids, then post messages to one Handler that updates the refresh list
 * view. Category, order and paging state live in the fields searchIdRef, refreshOrd, loadMoreOrd
 * and count, so pull-to-refresh and load-more repeat the last query. The flags isSelect and
 * isSortMenuOpen track which overlay menu is open, and the back key uses them.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.CourselistadapterTest;
import com.galdazo.myapplication.Adapter.DataAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.Fragment.SelectFragment;
import com.galdazo.myapplication.InterfaceSome.OnRefreshListViewSelectPositionListener;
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
 * Implements the refresh list's position callback so the custom list view can ask the activity to
 * move its selection; the listener is registered in initView.
 */
public class ActivityPublicCourseTest extends Activity implements OnRefreshListViewSelectPositionListener {
    /**
     * Sort panel holding the order choices; it is shown and hidden with the shared enter and exit
     * animations, and isSortMenuOpen mirrors its visibility.
     */
    private RelativeLayout mRl_SumSortMenu;
    private View choseSubject;
    private Animation animationListviewContainerMenuEnter;
    private Animation animationListviewContainerMenuExit;
    /**
     * Holds the three category list views; choseSubject's click makes it visible when opening the
     * menu, and every category choice and close path hides it again.
     */
    private LinearLayout mListContainer;
    private ListView mListviewOne, mListviewTwo, mListviewThree;
    private DataAdapter menuAdapterListOne;
    private DataAdapter menuAdapterListTwo;
    private DataAdapter menuAdapterListThree;
    /**
     * Caches level-two names per level-one id under "nameLenth" plus id for the count, and "name"
     * plus index plus id for each entry. For id 3 the keys are nameLenth3, name03, name13 and so
     * on. The level-one click reads it and RequestCategoryDatasTwo writes it.
     */
    private SharedPreferences sharedPreferencesListViewTwo;
    /**
     * Same key scheme as the level-two cache, but keyed by level-two id and holding level-three
     * names.
     */
    private SharedPreferences sharedPreferencesListViewThree;
    /**
     * These lists are static, so every instance of the activity shares them. Each
     * RequestCategoryDatas method replaces its level's lists with new empty ones before queuing
     * its request.
     */
    private static List<String> mListOneName;
    private static List<String> mListTwoName;
    private static List<String> mListTwoNameNew;
    private static List<String> mListThreeName;
    private static List<String> mListThreeNameNew;
    /**
     * Id and name maps for the top categories, returned by getCategry. Only RequestCategoryDatas
     * adds to it, while the level-one, level-two and level-three responses clear it.
     */
    private static List<Map<String, Object>> listIdAndName = new ArrayList<>();
    private static List<String> mListOneId;
    private static List<String> mListTwoId;
    private static List<String> mListThreeId;
    private String mListOneCheckId;
    private String mListTwoCheckId;
    /**
     * Level-two id chosen last. Level three's row 0 queries with it alone, and other rows join it
     * to their own id with a dot.
     */
    private String mCategorySearchIdClass;
    private String mCategorySearchIdCourse;


    @Override
    public void OnListViewSelectPosition(int i) {
        // Called back by the refresh list view through the listener set in initView; selects row
        // i.
        mLvShipin.setSelection(i);
    }

    public static List<Map<String, Object>> getCategry() {
        // Returns the shared static list itself, so callers see later clears and refills made by
        // the category responses.
        return listIdAndName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_select);
        // The handler is created before any request is queued below, because every response
        // callback posts its result here; all updates of the video list go through it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.d("MESAGEWHAT", "消息队列中的数据是：" + msg.what);
                // msg.what picks the update. 0 shows a fresh first page, 20, 30 and 40 close the
                // refresh, load-more and no-more states, 50 and 70 rebind category menus, and
                // 10000 shows the empty view.
                switch (msg.what) {
                    case 0:
                        Log.i("SHIPEIQI", "适配器中的数据是：" + String.valueOf(list) + "数据长度" + list.size());
                        // An empty list means no row was parsed. The no-data view replaces the
                        // list, and both loading indicators are closed so the list can accept new
                        // gestures.
                        if (list.size() == 0) {
                            mLvShipin.setVisibility(View.INVISIBLE);
                            mNoData.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            mLvShipin.onLoadComplete();
                            mLvShipin.onRefreshComplete();

                        } else {
                            // Fewer than nine rows is less than one load-more page, so the footer
                            // is hidden. A first page of 5 rows hides it, while a full page of 12
                            // keeps it.
                            if (list.size() < 9) {
                                mLvShipin.onHideBotton();
                                mLvShipin.setVisibility(View.VISIBLE);
                                // The adapter is handed list again and reattached before
                                // notifying, so the view shows the new rows even after the empty
                                // branch hid it.
                                courselistadapterTest.setDatas(list);
                                mLvShipin.setAdapter(courselistadapterTest);
                                courselistadapterTest.notifyDataSetChanged();
                                mNoData.setVisibility(View.INVISIBLE);
                                mLvShipin.onLoadComplete();
                                mLvShipin.onRefreshComplete();
                                progressBar.setVisibility(View.INVISIBLE);
                                mLvShipin.setVisibility(View.VISIBLE);
                                mNoData.setVisibility(View.INVISIBLE);
                            } else {
                                mLvShipin.setVisibility(View.VISIBLE);
                                courselistadapterTest.setDatas(list);
                                mLvShipin.setAdapter(courselistadapterTest);
                                courselistadapterTest.notifyDataSetChanged();
                                mNoData.setVisibility(View.INVISIBLE);
                                mLvShipin.onLoadComplete();
                                mLvShipin.onRefreshComplete();
                                progressBar.setVisibility(View.INVISIBLE);
                                mLvShipin.setVisibility(View.VISIBLE);
                                mNoData.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case REFRESH_DATA_FINISH:
                        //刷新
                        if (courselistadapterTest != null) {
                            // Redraws the current rows before the pull-to-refresh header is
                            // closed.
                            courselistadapterTest.notifyDataSetChanged();
                        }
                        mLvShipin.onRefreshComplete();
                        break;
                    case LOAD_DATA_FINISH:
                        //加载更多
                        if (courselistadapterTest != null) {
                            courselistadapterTest.notifyDataSetChanged();

                        }
                        mLvShipin.onLoadComplete();
                        break;
                    case LOAD_NO_MORE_DATA:

                        // Sent when a load-more page comes back as an empty JSON array. The
                        // no-more footer is shown, then hidden after 5 * 60000 ms, which is 300000
                        // ms or five minutes.
                        if (courselistadapterTest != null) {
                            courselistadapterTest.notifyDataSetChanged();
                        }
                        mLvShipin.onLoadNoMore();
                        // The delay is posted on a new Handler created on this thread, so the hide
                        // runs on the main thread.
                        Handler hideFooterHandler = new Handler();
                        hideFooterHandler.postDelayed(new Runnable() {
                            public void run() {
                                mLvShipin.onHideBotton();
                            }
                        }, 5 * 60000L);
                        LogUtils.d("120120120120", "1201201021021021020120020");
                        break;
                    // CLASS_LISTVIEW_TWO has no body of its own and shares the level-three branch.
                    case CLASS_LISTVIEW_ONE:
                        // Rebinds the level-one menu to mListOneName; RequestCategoryDatasOne
                        // fills it and posts one of these messages per category.
                        menuAdapterListOne.setData(mListOneName);
                        menuAdapterListOne.notifyDataSetChanged();
                        break;
                    case CLASS_LISTVIEW_TWO:
                    case CLASS_LISTVIEW_THREE:
                        // Rebinds level three to mListThreeName, which the level-two click filled
                        // from the preference cache.
                        menuAdapterListThree.setData(mListThreeName);
                        menuAdapterListThree.notifyDataSetChanged();
                        break;
                    case 10000:
                        // RequestDatas posts this when the server returns an empty array. The
                        // no-data view is shown and the list, the spinner and the dimming overlay
                        // are hidden.
                        mNoData.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        mLvShipin.setVisibility(View.INVISIBLE);
                        mBeijingOne.setVisibility(View.INVISIBLE);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // urlIp must be set before the first request below, since every endpoint URL is built from
        // it.
        urlIp = Firstpage.IMAGE_URL;
        MzxActivityCollector.addActivity(this);
        // Registered here for the sendCategry action and unregistered in onDestroy. The two calls
        // must stay paired, because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendCategry");
        registerReceiver(receiver, filter);
        //获取到详情中视频的的标题以及精品课和非精品课的区分宏
        if (getIntent().getStringExtra(Const.VIDEOTITLE) == null) {
            CategoryTitle = "**课";
            isnice = "0";
        } else {
            CategoryTitle = getIntent().getStringExtra(Const.VIDEOTITLE);
            isnice = getIntent().getStringExtra(Const.ISNICE);
        }
        LogUtils.i("JINGPIN", "获取到精品课中的数据是：" + CategoryTitle + "------" + isnice);

        // Both preference files keep category names across launches, so levels two and three can
        // show names before their requests return.
        sharedPreferencesListViewTwo = getSharedPreferences("sharedPreferencesListViewTwo", Context.MODE_PRIVATE);
        sharedPreferencesListViewThree = getSharedPreferences("sharedPreferencesListViewThree", Context.MODE_PRIVATE);
        //排序的RealativeLayout
        mRl_SumSortMenu = (RelativeLayout) findViewById(R.id.rl_sum_sort_2);
        mListContainer = (LinearLayout) findViewById(R.id.ll_lv_sp);
        mListviewOne = (ListView) findViewById(R.id.lv_menu);
        mListviewTwo = (ListView) findViewById(R.id.lv_subject);
        mListviewThree = (ListView) findViewById(R.id.lv_subject2);
        // Each menu level gets a separate adapter so it keeps its own data and checked row.
        menuAdapterListOne = new DataAdapter(this);
        menuAdapterListTwo = new DataAdapter(this);
        menuAdapterListThree = new DataAdapter(this);
        // The category container and the sort panel share the same enter and exit animations.
        animationListviewContainerMenuEnter = AnimationUtils.loadAnimation(this, R.anim.listview_contain_menu_enter);
        animationListviewContainerMenuExit = AnimationUtils.loadAnimation(this, R.anim.listview_contain_menu_exit);
        // Queues the level-one request. The list bound just below starts empty and fills as
        // CLASS_LISTVIEW_ONE messages arrive, and row 0 is marked checked up front.
        RequestCategoryDatasOne("0", 1);
        menuAdapterListOne.setData(mListOneName);
        mListviewOne.setAdapter(menuAdapterListOne);
        menuAdapterListOne.checked(0);
        // Level-one click. Row 0 queries videos under the level-one id at index 0 and closes the
        // menu. Any other row opens level two for that id and does not query videos.
        mListviewOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mListviewTwo.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    // Clearing list2 and resetting count before RequestDatas restarts paging. The
                    // new first page covers rows 0 to 11, and the next load-more starts at 12.
                    list2.clear();
                    count = 12;
                    RequestDatas(mListOneId.get(0), null, null, null, 0);
                    mListviewThree.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.INVISIBLE);
                    // Needs the fragment tagged choiceSubject to be present; choseSubject's click
                    // adds it when it opens this menu.
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("choiceSubject")).commit();
                    mListContainer.startAnimation(animationListviewContainerMenuExit);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    menuAdapterListOne.checked(position);
                    mLvShipin.setEnabled(true);
                    // Storing searchIdRef lets pull-to-refresh and load-more repeat this category.
                    // Clearing isSelect lets the next choseSubject click open the menu instead of
                    // closing it.
                    searchIdRef = mListOneId.get(0);
                    isSelect = false;
                    // onLoadAgain and setEnabled(true) undo the no-more footer state and the
                    // disabling done while the menu was open.
                    mLvShipin.onLoadAgain();
                    mAllCourseText.setTextColor(Color.GRAY);
                    mSumSortText.setTextColor(Color.GRAY);
                } else {
                    mListviewTwo.setVisibility(View.VISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    // Must run before the cache loop. It swaps mListTwoName for a new empty list,
                    // so the loop fills a fresh list instead of adding to names from an earlier
                    // click.
                    RequestCategoryDatasTwo(mListOneId.get(position));
                    menuAdapterListTwo.checked(0);
                    // Reads the cached names for this level-one id. With nothing cached, the
                    // length is 0 and level two stays empty until the response rebinds the adapter
                    // to server names. An id of 3 with two cached names reads nameLenth3, then
                    // name03 and name13.
                    int nameLenth = sharedPreferencesListViewTwo.getInt("nameLenth" + mListOneId.get(position), 0);
                    LogUtils.d("ClassLenth", "班级长度：" + nameLenth);
                    String[] name = new String[nameLenth];
                    for (int i = 0; i < nameLenth; i++) {
                        name[i] = sharedPreferencesListViewTwo.getString("name" + i + mListOneId.get(position), null);
                        mListTwoName.add(name[i]);
                        LogUtils.d("NAMELIST", "" + name[i]);
                    }
                    menuAdapterListTwo.setData(mListTwoName);
                    mListviewTwo.setAdapter(menuAdapterListTwo);
                    menuAdapterListOne.checked(position);
                    // Row 0 of level two sends this level-one id to RequestDatas as the category id.
                    mListOneCheckId = mListOneId.get(position);
                }

            }
        });
        // Level-two click. Row 0 queries the chosen level-one id and closes the menu. Other rows
        // open level three for the level-two id at that position.
        mListviewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    list2.clear();
                    // Hides the footer before the new query; the handler shows the list again once
                    // the first page arrives.
                    mLvShipin.onHideBotton();
                    count = 12;
                    RequestDatas(mListOneCheckId, null, null, null, 0);
                    mListviewThree.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.INVISIBLE);
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("choiceSubject")).commit();
                    mListContainer.startAnimation(animationListviewContainerMenuExit);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    mListviewTwo.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    mLvShipin.setEnabled(true);
                    searchIdRef = mListOneCheckId;
                    isSelect = false;
                    mLvShipin.onLoadAgain();
                    mAllCourseText.setTextColor(Color.GRAY);
                    mSumSortText.setTextColor(Color.GRAY);
                } else {
                    // mListTwoId is replaced with an empty list when level two opens and is filled
                    // only by that response, so taps on rows other than 0 do nothing until it
                    // arrives.
                    if (mListTwoId.size() != 0) {
                        RequestCategoryDatasThree(mListTwoId.get(position));
                        mListviewThree.setVisibility(View.VISIBLE);
                        // checked(-1) clears the level-three highlight, since a new level-three
                        // list is about to be shown.
                        menuAdapterListThree.checked(-1);
                        menuAdapterListTwo.checked(position);
                        mListTwoCheckId = position + "";
                        // Same cache read as level one's click, but from the level-three file and
                        // keyed by the level-two id at this position.
                        int nameLenth = sharedPreferencesListViewThree.getInt("nameLenth" + mListTwoId.get(position), 0);
                        String[] name = new String[nameLenth];
                        LogUtils.d("ClassLenth", "班级长度：" + nameLenth);
                        for (int i = 0; i < nameLenth; i++) {
                            name[i] = sharedPreferencesListViewThree.getString("name" + i + mListTwoId.get(position), null);
                            mListThreeName.add(name[i]);
                            LogUtils.d("NAMELIST", "" + name[i]);
                        }
                        menuAdapterListThree.setData(mListThreeName);
                        mListviewThree.setAdapter(menuAdapterListThree);
                        // Remembered for level three, whose rows combine it with their own id.
                        mCategorySearchIdClass = mListTwoId.get(position);
                    }
                }
            }
        });
        // Level-three click. Row 0 queries the level-two id alone, and other rows query a dotted
        // id of level two and level three. Both paths close the menu and reset paging.
        mListviewThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    list2.clear();
                    count = 12;
                    RequestDatas(mCategorySearchIdClass, null, null, null, 0);
                    mListviewThree.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.INVISIBLE);
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("choiceSubject")).commit();
                    mListContainer.startAnimation(animationListviewContainerMenuExit);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    mListviewTwo.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    mLvShipin.setEnabled(true);
                    searchIdRef = mCategorySearchIdClass;
                    isSelect = false;
                    mLvShipin.onLoadAgain();
                    mAllCourseText.setTextColor(Color.GRAY);
                    mSumSortText.setTextColor(Color.GRAY);
                } else {
                    list2.clear();
                    count = 12;
                    isSelect = false;
                    mLvShipin.onLoadAgain();
                    mLvShipin.setEnabled(true);
                    mListContainer.setVisibility(View.INVISIBLE);
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("choiceSubject")).commit();
                    mListContainer.startAnimation(animationListviewContainerMenuExit);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    mListviewTwo.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    // Level-two id 5 and level-three id 17 give CGID and searchIdRef "5.17", so
                    // later refresh and load-more keep the same filter.
                    mCategorySearchIdCourse = mListThreeId.get(position);
                    String CGID = mCategorySearchIdClass + "." + mCategorySearchIdCourse;
                    searchIdRef = mCategorySearchIdClass + "." + mCategorySearchIdCourse;
                    RequestDatas(CGID, null, null, null, 0);
                    mAllCourseText.setTextColor(Color.GRAY);
                    mSumSortText.setTextColor(Color.GRAY);
                }
            }
        });

        // The sort list inside the sort panel. Its row position indexes orId, so names and orId
        // must stay in the same order.
        ListView menuListView2 = (ListView) mRl_SumSortMenu.findViewById(R.id.gridView);
        menuListView2.setAdapter(getAdapter());
        // A second sort list is built from the popup layout; getAdapter returns a new adapter for
        // each list view.
        View contentView = getLayoutInflater().inflate(R.layout.menu_edit_popwindow, null);
        ListView menuListView = (ListView) contentView.findViewById(R.id.gridView);
        menuListView.setAdapter(getAdapter());
        menuListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A sort choice closes the panel and resets searchIdRef to null, so the query and
                // later refreshes go out with category -1. Tapping the third row sets refreshOrd
                // and loadMoreOrd to "2", so refresh and load-more keep that order.
                mRl_SumSortMenu.startAnimation(animationListviewContainerMenuExit);
                mSumSortText.setTextColor(Color.GRAY);
                mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                isSortMenuOpen = false;
                mLvShipin.setEnabled(true);
                mLvShipin.onLoadAgain();
                mBeijingOne.setVisibility(View.INVISIBLE);
                mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                count = 12;
                isFirstLoad = true;
                searchIdRef = null;
                refreshOrd = orId[position];
                loadMoreOrd = orId[position];
                list2.clear();
                RequestDatas(null, orId[position], null, null, 0);
            }
        });
        // Both branches request the first page with no category and no order, which RequestDatas
        // turns into category -1 and order 0; only the null branch also shows the progress bar.
        if (list2 == null) {
            progressBar.setVisibility(View.VISIBLE);
            RequestDatas(null, null, null, null, 0);
        } else {
            RequestDatas(null, null, null, null, 0);
        }
        LogUtils.d("QIAN", "" + list.size());
        // The adapter is created before initView, which attaches it to mLvShipin.
        courselistadapterTest = new CourselistadapterTest(this);
        courselistadapterTest.setDatas(list);
        initView(true);
        // mCategoryTitle is found in initView, so the title can only be set after that call.
        mCategoryTitle.setText(CategoryTitle);
    }

    private ListAdapter getAdapter() {
        // Builds one row map per entry of names, each with key "name" bound to textView_sort. Rows
        // come out in the order of names, which matches orId.
        List<HashMap<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("name", names[i]);
            data.add(item);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.menu_list_item_publiclass_menu, new String[]{"name"}, new int[]{R.id.textView_sort});
        return simpleAdapter;
    }

    private CourselistadapterTest courselistadapterTest;
    private Handler handler;
    /**
     * mBeijingOne is the overlay shown behind an open menu. Tapping it closes the menu, and
     * showing it goes with disabling mLvShipin.
     */
    private RelativeLayout mNonet, mNoData, mBeijingOne;
    private LinearLayout mPulicMenuTwo;
    /**
     * Display rows for the adapter; RequestDatas clears and refills it, and RequestDatasLoad
     * appends to it.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Parallel to list, with one map per row holding the video id. A row click reads index
     * position - 1 of both lists, so the two must grow and clear together.
     */
    private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
    private int i = 0;
    private String username;
    private ImageView mImgTeacher;
    private ImageView mBack;
    private MZXRefreshListView mLvShipin;
    private RelativeLayout mRl_SumSort;
    private TextView mSumSortText;
    private ImageView mAllCourseArrow, mSumSortArrow;
    private TextView mAllCourseText;
    private TextView mCategoryTitle;
    private ProgressBar progressBar;
    private FrameLayout mSubjectListView;
    private View paren;
    private PopupWindow popupWindow;
    private String imgTeacherPath;
    private String videoId;
    /**
     * True while the category menu and its fragment are open. The back arrow, back key, sort
     * toggle and row click close that menu first when it is set.
     */
    private boolean isSelect;
    private String videoname;
    private String thumbnailpath;
    private String teacherid;
    public static final String VIDEOID = "videoId";
    private String CategoryTitle;
    private String isnice;
    private Boolean isFirstLoad = true;
    public static final String TEACHER_NAME = "teacherName";
    public static final String TEACHER_ICON = "teahcerIcon";
    private MyReceiver receiver;

    /**
     * Message codes for the handler; the video-list requests also use 0 and 10000 as literals.
     */
    public static final int REFRESH_DATA_FINISH = 20;
    public static final int LOAD_DATA_FINISH = 30;
    public static final int LOAD_NO_MORE_DATA = 40;
    public static final int CLASS_LISTVIEW_ONE = 50;
    public static final int CLASS_LISTVIEW_TWO = 60;
    public static final int CLASS_LISTVIEW_THREE = 70;
    /**
     * Order sent by pull-to-refresh. It starts at "0" and only a sort choice changes it.
     */
    private String refreshOrd = "0";
    /**
     * Order sent by load-more. It stays null until a sort choice, and RequestDatasLoad sends null
     * as "0".
     */
    private String loadMoreOrd = null;
    /**
     * Category of the current query for refresh and load-more; null means all categories and is
     * sent as -1.
     */
    private String searchIdRef = null;
    /**
     * Start index for the next load-more page. The first page holds 12 rows, so it starts at 12,
     * and each load-more sends it and adds 9, giving 12, 21, 30 and so on. Every new query resets
     * it to 12.
     */
    private int count = 12;
    private String urlIp;
    /**
     * Ids and names passed to SelectFragment; RequestCategoryDatas clears and refills them from
     * the server.
     */
    private ArrayList<String> listId = new ArrayList<>();
    private ArrayList<String> listName = new ArrayList<>();
    /**
     * names and orId are parallel: the sort row at index i shows names[i] and sends orId[i] as
     * ord.
     */
    private String[] names = {"综合排序", "更新最快", "评分最高", "人气最高"};
    private String[] orId = {"0", "1", "2", "3"};
    private boolean isSortMenuOpen = false;
    private String mIdFromSelectFrament;



    /**
     * Binds the views and queues the top-category request. It also wires refresh, load-more and
     * row clicks, and builds the one SelectFragment instance that every open and close path adds
     * or removes.
     */
    private void initView(Boolean receiverBoolean) {
        mAllCourseText = (TextView) findViewById(R.id.rl_all_course);
        mSumSortText = (TextView) findViewById(R.id.tv_sort);
        mNoData = (RelativeLayout) findViewById(R.id.rl_no_video);
        mNonet = (RelativeLayout) findViewById(R.id.rl_net_work);
        mBeijingOne = (RelativeLayout) findViewById(R.id.beijing_one);
        mPulicMenuTwo = (LinearLayout) findViewById(R.id.ll_menu_public_course);
        mCategoryTitle = (TextView) findViewById(R.id.tv_category_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mLvShipin = (MZXRefreshListView) findViewById(R.id.list_public_test);
        // Registers this activity as the callback that OnListViewSelectPosition answers.
        mLvShipin.setOnRefreshListViewSelectPositionListener(this);
        mSubjectListView = (FrameLayout) findViewById(R.id.fl_subject_fragment);
        mRl_SumSort = (RelativeLayout) findViewById(R.id.rl_sum_sort_public);
        mAllCourseArrow = (ImageView) findViewById(R.id.im_allcourse);
        mSumSortArrow = (ImageView) findViewById(R.id.im_sort);
        choseSubject = findViewById(R.id.ll_select_subject);
        //获取到分类的内容
        RequestCategoryDatas();
        LogUtils.d("IN", "分类。。。。。。。。。。" + listIdAndName.size());
        // Takes the selector's left and top at this point and passes them to the fragment.
        int[] location = new int[2];
        location[0] = choseSubject.getLeft();
        location[1] = choseSubject.getTop();
        // Each list gets one entry before the fragment is built; a successful category response
        // clears both and refills them with server ids and names.
        listId.add("hello");
        listName.add("hellow1");
        mLvShipin.setAdapter(courselistadapterTest);

        // Pull-to-refresh reloads the first page with the current category and refreshOrd, and
        // resets count so load-more resumes at 12.
        mLvShipin.setonRefreshListener(new MZXRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.d("REFLISTVIEW", "刷新，，：" + refreshOrd);
                mLvShipin.onLoadAgain();
                count = 12;
                RequestDatas(searchIdRef, refreshOrd, null, null, REFRESH_DATA_FINISH);
            }
        });

        // Load-more asks for the 9 rows after count, using searchIdRef and loadMoreOrd.
        mLvShipin.setonLoadListener(new MZXRefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                RequestDatasLoad(searchIdRef, loadMoreOrd, null, null);
            }
        });

        // One fragment instance serves every handler below, so each remove targets the same object
        // that choseSubject adds.
        final SelectFragment sf = SelectFragment.newInstance(location, listId, listName, CategoryTitle, isnice);

        mLvShipin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Intent intent = new Intent(ActivityPublicCourseTest.this, Videostudy.class);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (isSelect == true) {
                    ft.remove(sf);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mAllCourseText.setTextColor(Color.GRAY);
                    mLvShipin.setEnabled(true);
                    isSelect = false;
                }
                LogUtils.d("werwrwerewr", "fsdfsdf是否已经打开菜单" + isSelect);
                ft.commit();

                // This request's error listener is empty, so a tap with no server reply opens
                // nothing.
                StringRequest pathRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                LogUtils.d("TAG", "VideoStudy获取到的详情信息。。。。。。。。。。。" + s);
                                StringRequest recordRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/remember_video",
                                        new Response.Listener<String>() {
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
                                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                        // first_at and last_at both get the same current time in
                                        // yyyy-MM-dd HH:mm:ss form; userid comes from
                                        // Const.getUseId.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                        String str = simpleDateFormat.format(curDate);
                                        LogUtils.d("时间是", str);
                                        Map<String, String> map = new HashMap<String, String>();
                                        Log.d("sdfsdf", String.valueOf(list2));
                                        map.put("videoid", list2.get(position - 1).get("videoId").toString());
                                        map.put("userid", Const.getUseId(getApplication()));
                                        map.put("first_at", str);
                                        map.put("last_at", str);
                                        return map;
                                    }
                                };
                                SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTest.this).addToRequestQueue(recordRequest);
                                // The record request is queued before parsing, so it is sent even
                                // when the path reply fails to parse and no player opens.
                                try {
                                    JSONArray jsonArray = new JSONArray(s);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // Takes Videopath from the first array element. An empty array
                                    // or a missing key throws JSONException, which is caught below
                                    // and leaves the screen as is.
                                    String path = jsonArray.getJSONObject(0).getString("Videopath");


                                    intent.putExtra(Const.VIDEOID, list2.get(position - 1).get("videoId").toString());
                                    // editor.clear() drops every other key in videoIdVoice first,
                                    // so the file holds only the last opened video id.
                                    SharedPreferences pref = getSharedPreferences("videoIdVoice", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.clear();
                                    editor.putString("videoIdVoice", list2.get(position - 1).get("videoId").toString());
                                    editor.commit();
                                    Log.d("bsfd", list2.get(position - 1).get("videoId").toString());
                                    // Teacher icon and name come from list, the display rows,
                                    // while the id comes from list2; both lists are read at
                                    // position - 1.
                                    intent.putExtra(TEACHER_ICON, list.get(position - 1).get("head_por").toString());
                                    intent.putExtra(TEACHER_NAME, list.get(position - 1).get("speak_name").toString());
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
                }) {
                    @Override
                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ID", list2.get(position - 1).get("videoId").toString());
                        return map;
                    }

                };
                SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTest.this).addToRequestQueue(pathRequest);
            }
        });

        // The back arrow closes the category menu if open, else the sort panel if open, else
        // finishes the activity; one press does only one of these.
        mBack.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         FragmentManager fm = getFragmentManager();
                                         FragmentTransaction ft = fm.beginTransaction();
                                         Log.d("EEEEE", "是否已经打开菜单" + isSelect);
                                         if (isSelect == true) {
                                             ft.remove(sf);
                                             mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                                             mAllCourseText.setTextColor(Color.GRAY);
                                             mLvShipin.setEnabled(true);
                                             mSumSortText.setTextColor(Color.GRAY);
                                             mBeijingOne.setVisibility(View.INVISIBLE);
                                             mListContainer.setVisibility(View.INVISIBLE);
                                             mListContainer.startAnimation(animationListviewContainerMenuExit);
                                             isSelect = !isSelect;
                                         } else {
                                             if (isSortMenuOpen == true) {
                                                 LogUtils.d("PUP", "弹窗是否已经打开3：" + isSortMenuOpen);
                                                 mAllCourseText.setTextColor(Color.GRAY);
                                                 mSumSortText.setTextColor(Color.GRAY);
                                                 mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                                                 mRl_SumSortMenu.startAnimation(animationListviewContainerMenuExit);
                                                 mBeijingOne.setVisibility(View.INVISIBLE);
                                                 mLvShipin.setEnabled(true);
                                                 mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                                                 mSumSortText.setTextColor(Color.GRAY);
                                                 isSortMenuOpen = !isSortMenuOpen;
                                             } else {
                                                 LogUtils.d("PUP", "弹窗是否已经打开4：" + isSortMenuOpen);
                                                 finish();
                                             }
                                             LogUtils.d("PUP", "弹窗是否已经打开5：" + isSortMenuOpen);
                                         }
                                         Log.d("werwrwerewr", "fsdfsdf是否已经打开菜单" + isSelect);
                                         ft.commit();
                                     }
                                 }
        );

        // Toggles the sort panel and, on every press, also closes an open category menu, so
        // opening sort takes down the category menu with it.
        mRl_SumSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSortMenuOpen == true) {
                    mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                    mRl_SumSortMenu.startAnimation(animationListviewContainerMenuExit);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                    mLvShipin.setEnabled(true);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mSumSortText.setTextColor(Color.GRAY);
                    isSortMenuOpen = false;
                } else {
                    mRl_SumSortMenu.setVisibility(View.VISIBLE);
                    mRl_SumSortMenu.startAnimation(animationListviewContainerMenuEnter);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_back);
                    mLvShipin.setEnabled(false);
                    mBeijingOne.setVisibility(View.VISIBLE);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_back);
                    mSumSortText.setTextColor(getResources().getColor(R.color.bluetheme));
                    isSortMenuOpen = true;

                    mBeijingOne.setEnabled(true);
                    // The overlay's listener is set again on each open; this one closes only the
                    // sort panel.
                    mBeijingOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBeijingOne.setVisibility(View.INVISIBLE);
                            mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                            mRl_SumSortMenu.startAnimation(animationListviewContainerMenuExit);
                            mLvShipin.setEnabled(true);
                            mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                            isSortMenuOpen = false;
                            mSumSortText.setTextColor(Color.GRAY);
                        }
                    });
                }

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Log.d("EEEEE", "是否已经打开菜单" + isSelect);
                if (isSelect == true) {
                    mListContainer.setVisibility(View.INVISIBLE);
                    ft.remove(sf);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mAllCourseText.setTextColor(Color.GRAY);
                    mLvShipin.setEnabled(true);
                    isSelect = false;
                }
                Log.d("werwrwerewr", "fsdfsdf是否已经打开菜单" + isSelect);
                ft.commit();


            }
        });
        // Toggles the category menu and hides an open sort panel first. Closing removes the
        // fragment and hides all three levels. Opening adds the fragment under tag choiceSubject,
        // resets level one's highlight to row 0 and disables the list behind the overlay.
        choseSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSumSortText.setTextColor(Color.GRAY);
                if (isSortMenuOpen == true) {
                    isSortMenuOpen = !isSortMenuOpen;
                    mSumSortText.setTextColor(Color.GRAY);
                    mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                    mAllCourseText.setTextColor(Color.GRAY);
                }
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Log.d("EEEEE11", "是否已经打开菜单" + isSelect);
                if (isSelect == true) {
                    mListContainer.setVisibility(View.INVISIBLE);
                    mListContainer.startAnimation(animationListviewContainerMenuExit);
                    mListviewTwo.setVisibility(View.INVISIBLE);
                    mListviewThree.setVisibility(View.INVISIBLE);
                    ft.remove(sf);
                    mBeijingOne.setVisibility(View.INVISIBLE);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                    mLvShipin.setBackgroundColor(Color.parseColor("#ffffff"));
                    mLvShipin.setEnabled(true);
                    Animation turnOn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    mLvShipin.startAnimation(turnOn);
                    mAllCourseText.setTextColor(Color.GRAY);
                    isSelect = false;
                } else {
                    mListContainer.setVisibility(View.VISIBLE);
                    mListContainer.startAnimation(animationListviewContainerMenuEnter);
                    menuAdapterListOne.checked(0);
                    mAllCourseArrow.setImageResource(R.mipmap.new_but_back);
                    mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                    ft.add(R.id.fl_subject_fragment, sf, "choiceSubject");
                    // The add is recorded on the back stack; the close paths here remove the
                    // fragment directly by reference or by tag.
                    ft.addToBackStack(null);
                    Animation turnOn1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    mLvShipin.setEnabled(false);
                    mBeijingOne.setVisibility(View.VISIBLE);
                    mAllCourseText.setTextColor(getResources().getColor(R.color.bluetheme));
                    isSelect = true;

                    mBeijingOne.setEnabled(true);
                    // This overlay listener replaces the sort panel's one; it hides the sort panel
                    // and removes the fragment if the category menu is still open.
                    mBeijingOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBeijingOne.setVisibility(View.INVISIBLE);
                            mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                            mLvShipin.setEnabled(true);
                            mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Log.d("EEEEE", "是否已经打开菜单" + isSelect);
                            if (isSelect == true) {
                                mListContainer.setVisibility(View.INVISIBLE);
                                mListContainer.startAnimation(animationListviewContainerMenuExit);
                                ft.remove(sf);
                                mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
                                mAllCourseText.setTextColor(Color.GRAY);
                                mLvShipin.setEnabled(true);
                                isSelect = false;
                            }
                            ft.commit();
                        }
                    });
                }
                Log.d("werwrwerewr11", "fsdfsdf是否已经打开菜单" + isSelect);
                ft.commit();
            }
        });
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Queues a getcategory request for parent id 0 when connected and returns the shared
     * listIdAndName at once. The response fills the list later, so at call time it still holds
     * what earlier responses left.
     */
    private List<Map<String, Object>> RequestCategoryDatas() {
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            StringRequest categoryRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/getcategory",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.d("FEN", "数据。。。。。。。。。。。" + s);
                            // An empty array leaves listId, listName and listIdAndName as they
                            // were, including the entries initView added.
                            if (s.equals("[]")) {
                                return;
                            }
                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                // All three lists are cleared together and filled in step, so
                                // index i of listId, listName and listIdAndName is the same
                                // category.
                                listId.clear();
                                listName.clear();
                                listIdAndName.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.i("ERER", "I的值是432432：" + i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String id = object.getString("ID").toString();
                                    String name = object.getString("NAME").toString();
                                    LogUtils.d("Search", "获取到的sousuoleiming。。。。。。。。。。" + name);
                                    Map<String, Object> map2 = new HashMap<String, Object>();
                                    map2.put("id", id);
                                    map2.put("name", name);
                                    listId.add(id);
                                    listName.add(name);
                                    listIdAndName.add(map2);
                                    Log.d("SearchSearch", "获取到的sousuoleiming。。。。。。。。。。" + listId.size() + "分隔符" + listIdAndName.size());
                                    Message message = new Message();
                                    // Posts message 0 for each category, which runs the video-list
                                    // update on the current rows.
                                    handler.sendEmptyMessage(0);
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
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ID", "0");
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(categoryRequest);

        } else {
            // When offline, nothing is sent and the lists keep their current contents.
            Log.d("SearchSearch", "返回的sousuoleiming。。。。。。。。。。" + listId.size() + listIdAndName.size());
        }
        return listIdAndName;
    }

    //加载更多之后的数据
    private void RequestDatasLoad(final String categoryId, final String ord, final String sizefrom, final String sizeto) {
        // Fetches the next page of 9 rows starting at count and appends it to list and list2
        // without clearing them.
        String searchId;
        // A null category becomes -1 and a null order becomes 0, the same defaults RequestDatas
        // uses.
        if (null == categoryId) {
            searchId = "-1";
        } else {
            searchId = categoryId;
        }
        String searchOrd;
        if (null == ord) {
            searchOrd = "0";
        } else {
            searchOrd = ord;
        }
        LogUtils.d("参数排序2333", searchOrd + "间隔符" + searchId);

        String sizeFrom;
        if (null == sizefrom) {
            // count is sent as start and advanced by 9 here, before the delayed request runs;
            // count 12 sends start 12 and leaves 21 for the next call.
            sizeFrom = count + "";
            count = count + 9;
        } else {
            sizeFrom = sizefrom;
        }
        Handler delayHandler = new Handler();
        // The request is built 100 ms later, and the connection check happens only at that point.
        delayHandler.postDelayed(new Runnable() {
            public void run() {
                if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
                    StringRequest loadMoreRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/videolist",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    LogUtils.d("TAG", "数据。。。。。。。。。。。" + s);
                                    // An empty array means no rows past start, so the handler
                                    // switches the footer to its no-more state.
                                    if (s.equals("[]")) {

                                        Message message = new Message();
                                        message.what = LOAD_NO_MORE_DATA;
                                        message.obj = "no";
                                        handler.sendMessage(message);
                                    } else {
                                        try {
                                            JSONArray jsonArray = new JSONArray(s);

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Log.i("ERER", "I的值是432432：" + i);
                                                Map<String, Object> map = new HashMap<String, Object>();
                                                JSONObject object = jsonArray.getJSONObject(i);

                                                // Each object fills one display row in list and one
                                                // id map in list2, keeping the indexes aligned for
                                                // row clicks.
                                                videoId = object.getString("id").toString();
                                                // Avatar and thumbnail paths from the server are
                                                // prefixed with Firstpage.IMAGE_URL before use.
                                                imgTeacherPath = Firstpage.IMAGE_URL + object.getString("avatar_path");
                                                String videoname = object.getString("videoname");
                                                thumbnailpath = Firstpage.IMAGE_URL + object.getString("thumbnailpath");
                                                teacherid = object.getString("teacherid");
                                                LogUtils.i("ERER", "老师的名字是：" + teacherid);
                                                username = object.getString("username");      //教师姓名
                                                Map<String, Object> map2 = new HashMap<String, Object>();
                                                map2.put(VIDEOID, videoId);
                                                map2.put("speak_name", videoId);
                                                map2.put("head_por", imgTeacherPath);
                                                list2.add(map2);

                                                map.put("head_por", imgTeacherPath);  //教师头像
                                                map.put("speak_name", username);//教师姓名
                                                map.put("upload_time", object.getString("uploadtime"));   //上传时间
                                                map.put("course_type", object.getString("NAME")); //课程类型
                                                map.put("course_name", videoname);
                                                map.put("course_star", object.getString("Scores"));
                                                LogUtils.d("REF", "取得的分数是。。。。。。。。。。。" + object.getString("Scores"));//课程评分
                                                map.put("people_number", object.getString("clicks"));//观察人数
                                                map.put("course_time", object.getString("length"));   //课程时间
                                                map.put("course_img", thumbnailpath);   //课程图片
                                                list.add(map);
                                                Message message = new Message();
                                                message.what = LOAD_DATA_FINISH;
                                                message.arg1 = 1;
                                                LogUtils.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                                                handler.sendMessage(message);
                                                LogUtils.d("REF", "开始刷新22222222。。。。。。。。。。。");
                                                LogUtils.d("TAG", "获取到的教师头像路径。。。。。。。。。。。" + imgTeacherPath);
                                                LogUtils.d("TAG", "获取到的视频id。。。。。。。。。。。" + videoId);
                                            }
                                            LogUtils.d("TAG", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A parse failure still sends LOAD_DATA_FINISH so the
                                            // footer leaves its loading state; rows parsed before
                                            // the failure stay in both lists.
                                            handler.sendEmptyMessage(LOAD_DATA_FINISH);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The page was not shown: the next load asks for it again.
                            count = count - 9;
                            mLvShipin.onLoadComplete();
                            Toast.makeText(ActivityPublicCourseTest.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("isnice", isnice);
                            map.put("categoryid", searchId);
                            map.put("keywork", "");
                            map.put("ord", searchOrd);
                            // start is count before the increment and size is fixed at 9; keywork
                            // is sent empty.
                            map.put("start", sizeFrom);
                            map.put("size", "9");
                            return map;
                        }
                    };
                    SingleVolleyRequestQueue.getInstance(ActivityPublicCourseTest.this).addToRequestQueue(loadMoreRequest);
                }
            }
        }, 100L);
    }

    //第一次加载数据
    private void RequestDatas(final String categoryId, final String ord, final String
            sizefrom, final String sizeto, final int msgWhat) {
        // Loads the first page, start 0 and size 12, and on success replaces list and list2 with
        // it.
        String searchId;
        if (null == categoryId) {
            searchId = "-1";
        } else {
            searchId = categoryId;
        }
        String searchOrd;
        if (null == ord) {
            searchOrd = "0";
        } else {
            searchOrd = ord;
            LogUtils.d("排序的号码", searchOrd);

        }
        // When offline, nothing is sent and no message is posted, so the current rows and
        // indicators remain.
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            StringRequest videoListRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/videolist",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogUtils.d("TAG", "数据。。。。。。。。。。。" + s);
                            // An empty array keeps the old rows in list and list2 and posts 10000
                            // to show the empty view.
                            if ("[]".equals(s)) {
                                mNoData.setVisibility(View.VISIBLE);
                                Message message = new Message();
                                message.what = 10000;
                                message.obj = "no";
                                handler.sendMessage(message);
                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray(s);
                                    // Both lists are cleared only after the reply parses as an
                                    // array, so an empty or failed reply keeps the previous page.
                                    list.clear();
                                    list2.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Log.i("ERER", "I的值是432432：" + i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        videoId = object.getString("id").toString();
                                        imgTeacherPath = Firstpage.IMAGE_URL + object.getString("avatar_path");
                                        String videoname = object.getString("videoname");
                                        thumbnailpath = Firstpage.IMAGE_URL + object.getString("thumbnailpath");
                                        teacherid = object.getString("teacherid");
                                        Log.i("ERER", "老师的名字是：" + teacherid);
                                        username = object.getString("username");      //教师姓名
                                        Map<String, Object> map2 = new HashMap<String, Object>();
                                        map2.put(VIDEOID, videoId);
                                        map2.put("speak_name", videoId);
                                        map2.put("head_por", imgTeacherPath);
                                        list2.add(map2);

                                        map.put("head_por", imgTeacherPath);  //教师头像
                                        map.put("speak_name", username);//教师姓名
                                        map.put("upload_time", object.getString("uploadtime"));   //上传时间
                                        map.put("course_type", object.getString("NAME")); //课程类型
                                        map.put("course_name", videoname);
                                        map.put("course_star", object.getString("Scores"));
                                        Log.d("REFSCORE", "取得的分数是。。。。。。。。。。。" + object.getString("Scores"));//课程评分
                                        map.put("people_number", object.getString("clicks"));//观察人数
                                        map.put("course_time", object.getString("length"));   //课程时间
                                        map.put("course_img", thumbnailpath);   //课程图片
                                        list.add(map);
                                        // Message 0 is posted once per parsed row; each run
                                        // rebinds the adapter with the rows added so far.
                                        Message message = new Message();
                                        message.what = 0;
                                        message.arg1 = 1;
                                        handler.sendMessage(message);
                                    }
                                    Log.d("PUTEST", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // After a parse failure, the handler still runs case 0 on
                                    // whatever rows were added, or shows the no-data view if there
                                    // are none.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network errors close the spinner and refresh header and show a toast; list
                    // is left as it was.
                    progressBar.setVisibility(View.INVISIBLE);
                    mLvShipin.onRefreshComplete();
                    Toast.makeText(ActivityPublicCourseTest.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("isnice", isnice);
                    LogUtils.d("参数isnice", isnice);
                    map.put("categoryid", searchId);
                    LogUtils.d("参数searchId", searchId);
                    map.put("keywork", "");
                    map.put("ord", searchOrd);
                    LogUtils.d("排序参数", searchOrd);
                    map.put("start", "0");
                    map.put("size", "12");
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(videoListRequest);
        }
    }

    //第一次加载分类数据
    private void RequestCategoryDatasOne(String id, final int messageWhat) {
        // Replaces the level-one lists with empty ones, then fills names and ids in step from
        // getcategory; the request always sends ID 0.
        mListOneName = new ArrayList<>();
        mListOneId = new ArrayList<>();
        StringRequest categoryRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/getcategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("FEN", "数据。。。。。。。。。。。" + s);
                        if (s.equals("[]")) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            listIdAndName.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("ID").toString();
                                String name = object.getString("NAME").toString();
                                Log.d("Search", "获取到的sousuoleiming。。。。。。。。。。" + name);
                                Map<String, Object> map2 = new HashMap<String, Object>();
                                map2.put("id", id);
                                map2.put("name", name);
                                // Names and ids are added at the same index, so row i of the
                                // level-one menu maps to mListOneId.get(i).
                                mListOneName.add(name);
                                mListOneId.add(id);
                                Log.d("SearchSearch", "获取到的sousuoleiming。。。。。。。。。。" + listIdAndName.size() + "分隔符" + messageWhat);
                                Message message = new Message();
                                // One CLASS_LISTVIEW_ONE message per category rebinds the
                                // level-one adapter to the names gathered so far.
                                handler.sendEmptyMessage(CLASS_LISTVIEW_ONE);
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", "0");
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(categoryRequest);
    }

    //第一次加载分类二数据
    private void RequestCategoryDatasTwo(String categoryId) {
        // Fetches the children of the given level-one id and fills mListTwoNameNew and mListTwoId
        // in step. It also refreshes the level-two name cache one entry at a time.
        mListTwoName = new ArrayList<>();
        mListTwoNameNew = new ArrayList<>();
        mListTwoId = new ArrayList<>();
        StringRequest categoryRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/getcategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("FEN", "数据。。。。。。。。。。。" + s);
                        if (s.equals("[]")) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            listIdAndName.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("ID").toString();
                                String name = object.getString("NAME").toString();
                                Log.d("Search", "获取到的sousuoleiming。。。。。。。。。。" + name);
                                Map<String, Object> map2 = new HashMap<String, Object>();
                                map2.put("id", id);
                                map2.put("name", name);
                                mListTwoNameNew.add(name);
                                mListTwoId.add(id);

                                // Compares each server name with the cached one at the same index.
                                // On a difference, the menu switches to the server list and that
                                // entry plus the count are written. If name03 holds A but the
                                // server's row 0 is B, the adapter is rebound and name03 becomes
                                // B.
                                String nameSave = sharedPreferencesListViewTwo.getString("name" + i + categoryId, null);
                                LogUtils.d("nameSave", nameSave + "获取的姓名：" + name);
                                if (name != null) {
                                    if (!name.equals(nameSave)) {
                                        menuAdapterListTwo.setData(mListTwoNameNew);
                                        menuAdapterListTwo.notifyDataSetChanged();
                                        SharedPreferences.Editor editor = sharedPreferencesListViewTwo.edit();
                                        // The count written is the full array length, while only
                                        // entries that differ are rewritten in this pass.
                                        editor.putInt("nameLenth" + categoryId, jsonArray.length());
                                        editor.putString("name" + i + categoryId, name);
                                        editor.commit();
                                        LogUtils.d("NameTEST", nameSave + "获取的姓名：" + name);
                                    }
                                }

                                Log.d("SearchSearch", "获取到的sousuoleiming。。。。。。。。。。" + listIdAndName.size() + "分隔符");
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", categoryId);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(categoryRequest);
    }

    //第一次加载分类三数据
    private void RequestCategoryDatasThree(String categoryId) {
        // Uses the same caching scheme as level two, but calls get_category_to_attribute with the
        // level-two id and writes the level-three cache.
        mListThreeName = new ArrayList<>();
        mListThreeNameNew = new ArrayList<>();
        mListThreeId = new ArrayList<>();
        StringRequest attributeRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/get_category_to_attribute",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("FEN", "数据。。。。。。。。。。。" + s);
                        if (s.equals("[]")) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            listIdAndName.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("ID").toString();
                                String name = object.getString("NAME").toString();
                                Log.d("Search", "获取到的sousuoleiming。。。。。。。。。。" + name);
                                Map<String, Object> map2 = new HashMap<String, Object>();
                                map2.put("id", id);
                                map2.put("name", name);
                                // Ids and names are added at the same index, so level-three row i
                                // maps to mListThreeId.get(i) for the dotted id.
                                mListThreeId.add(id);
                                mListThreeNameNew.add(name);
                                String nameSave = sharedPreferencesListViewThree.getString("name" + i + categoryId, null);
                                LogUtils.d("nameSave", nameSave + "获取的姓名：" + name);
                                if (name != null) {
                                    if (!name.equals(nameSave)) {
                                        menuAdapterListThree.setData(mListThreeNameNew);
                                        menuAdapterListThree.notifyDataSetChanged();
                                        SharedPreferences.Editor editor = sharedPreferencesListViewThree.edit();
                                        editor.putInt("nameLenth" + categoryId, jsonArray.length());
                                        editor.putString("name" + i + categoryId, name);
                                        editor.commit();
                                        LogUtils.d("NameTEST", nameSave + "获取的姓名：" + name);
                                    }
                                }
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", categoryId);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(attributeRequest);
    }

    //强制返回按键
    @Override
    public void onBackPressed() {
        // Replaces the default back handling without calling super. It closes the category menu,
        // else the sort panel, else finishes the activity.
        if (isSelect == true) {
            mAllCourseArrow.setImageResource(R.mipmap.new_but_drop);
            mAllCourseText.setTextColor(Color.GRAY);
            mLvShipin.setEnabled(true);
            mBeijingOne.setVisibility(View.INVISIBLE);
            mListContainer.setVisibility(View.INVISIBLE);
            // Removes the fragment by tag; this branch runs only while isSelect is true, which
            // choseSubject sets when it adds the fragment.
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("choiceSubject")).commit();
            mListContainer.startAnimation(animationListviewContainerMenuExit);
            isSelect = !isSelect;
        } else {
            if (isSortMenuOpen == true) {
                LogUtils.d("PUP", "弹窗是否已经打开3：" + isSortMenuOpen);
                mRl_SumSortMenu.setVisibility(View.INVISIBLE);
                mRl_SumSortMenu.startAnimation(animationListviewContainerMenuExit);
                mBeijingOne.setVisibility(View.INVISIBLE);
                mLvShipin.setEnabled(true);
                mSumSortArrow.setImageResource(R.mipmap.new_but_drop);
                mSumSortText.setTextColor(Color.GRAY);
                isSortMenuOpen = !isSortMenuOpen;
            } else {
                LogUtils.d("PUP", "弹窗是否已经打开4：" + isSortMenuOpen);
                finish();
            }
            LogUtils.d("PUP", "弹窗是否已经打开5：" + isSortMenuOpen);
        }
        Log.d("werwrwerewr", "fsdfsdf是否已经打开菜单" + isSelect);
    }

    @Override
    protected void onPause() {
        Log.d("pause", "准备停止。。。。。。。。。。。");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("REF", "开始刷新。。。。。。。。。。。");
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed. Each one hides the
        // overlay, and a press also sets the window alpha back to 1.
        mBeijingOne.setVisibility(View.INVISIBLE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);
        }
        return super.onTouchEvent(event);
    }
}
