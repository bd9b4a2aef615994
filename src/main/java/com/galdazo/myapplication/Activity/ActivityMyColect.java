/*
 * Shows the signed-in user's favourite videos in a list and lets the user open one, delete one, or
 * delete all of them through server RPC calls sent as Volley POST requests. RequestColectDatas
 * fills the shared list of maps from the server, both on create and on every resume. Every handler
 * reads or changes that same list, then builds a new MyColectCourseAdapter over it to redraw the
 * rows. A drop-down popup holds the delete-all action; scrolling, tapping an item, tapping the
 * empty-state view or touching bare screen closes it. Tapping an item first asks the server for
 * the video path and only then opens Videostudy.
 */
package com.galdazo.myapplication.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.MyColectCourseAdapter;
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
import com.galdazo.myapplication.Videostudy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的收藏页面（包括删除收藏）
 */
public class ActivityMyColect extends Activity {
    private ListView mColectListView;
    private ImageView mBack;
    private ImageButton mBackButton;
    private RelativeLayout mDeleteAllColect;
    private PopupWindow popupWindow;
    /**
     * Kept so that repeated taps on deleted videos reuse one Toast instead of creating a new one
     * each time.
     */
    private Toast toast;
    /**
     * Base server address taken from Firstpage.IMAGE_URL; every RPC path used here is appended to
     * it.
     */
    private String urlIp;
    private Handler handler;
    /**
     * One map per favourite, keyed videoid, favouriteid, isnice, time, videoname, status and
     * thumbnailpath; entries line up with the ListView rows, so the click and long-click handlers
     * index it directly with the row position.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Empty-state layout, made visible when the server returns no favourites or when the last one
     * is deleted.
     */
    private RelativeLayout mNoColectDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_my_colect);
        MzxActivityCollector.addActivity(ActivityMyColect.this);
        // urlIp must be set before RequestColectDatas runs a few lines below, because that
        // request's URL is built from it.
        urlIp = Firstpage.IMAGE_URL;

        mColectListView = (ListView) findViewById(R.id.my_colect_list_view);
        mBackButton = (ImageButton) findViewById(R.id.btn_back_wodeshoucang);
        mNoColectDatas = (RelativeLayout) findViewById(R.id.rl_no_colect_vedio_data);
        // The fetch is asynchronous; rows appear only when the Volley response is delivered back
        // on the main thread.
        RequestColectDatas();
        mBack = (ImageView) findViewById(R.id.btn_back_wodeshoucang);
        //返回


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //删除全部的操作
        View popView = LayoutInflater.from(this).inflate(R.layout.popwindow_delete_all_colect, null);
        mDeleteAllColect = (RelativeLayout) findViewById(R.id.iv_delete_all_colect);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-focusable popup lets touches keep reaching the activity and the list, which is why
        // the scroll, item-click, empty-view and onTouchEvent handlers each dismiss it themselves.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //点击删除全部的按钮操作
        mDeleteAllColect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a second tap on the delete-all button closes the popup instead of
                // showing it again.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(mDeleteAllColect);
                }

            }
        });


        //点击全部删除的时候
        popView.findViewById(R.id.rl_delete_mzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //确定删除
                RequestDeleteAllColect();
                // The local list is cleared and the empty view shown right away, without waiting
                // for the del_favourite_all reply. The screen therefore stays empty even if the
                // server answers with failure or the device is offline.
                list.clear();
                findViewById(R.id.rl_no_colect_vedio_data).setVisibility(View.VISIBLE);
                MyColectCourseAdapter myAdapter = new MyColectCourseAdapter(getApplicationContext(), list);
                myAdapter.notifyDataSetChanged();
                mColectListView.setAdapter(myAdapter);
            }
        });

        //当listview滑动的时候
        mColectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a fling, closes the popup.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        //listview的item点击操作
        mColectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //点击之后就把menu隐藏了

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                //当视频被删除了
                if (list.get(position).get("status").toString().equals("0")) {
                    if (toast == null) {
                        toast = Toast.makeText(getApplication(), "此视频已删除", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast.show();
                    }
                } else {
                    final Intent intent = new Intent(ActivityMyColect.this, Videostudy.class);
                    // POSTs the row's videoid as ID to get_video_path. The Intent is started only
                    // from the response, so a network error, handled by the empty error listener,
                    // leaves the tap with no visible effect.
                    StringRequest videoPathRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_video_path", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogUtils.d("TAG", "VideoStudy获取到的详情信息。。。。。。。。。。。" + s);
                            try {
                                JSONArray jsonArray = new JSONArray(s);

                                // The loop runs once, so only the first element of the reply array
                                // is used. An empty array makes getJSONObject(0) throw a
                                // JSONException, which is caught below, so nothing opens.
                                for (int i = 0; i < 1; i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String videoPath = jsonObject.getString("Videopath");

                                    //把视频地址，视频ID传到Videostudy页面去
                                    intent.putExtra(Const.VIDEOID, list.get(position).get("videoid").toString());
                                    intent.putExtra("path", videoPath);
                                    startActivity(intent);
                                }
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
                            Map<String, String> map = new HashMap<String, String>();
                            Log.d("id是：", String.valueOf(list));
                            // getParams runs when Volley builds the request body, which is after
                            // the click, so position is read from the list at that point.
                            map.put("ID", list.get(position).get("videoid").toString());  // 把这个视频的ID传过去
                            return map;
                        }
                    };
                    SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(videoPathRequest);
                }
            }
        });

        //长按删除收藏
        mColectListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Confirmation dialog that names the video. Only the positive button starts the
                // server delete, and the row is removed only after the server confirms it.
                CustomDialog.Builder builder = new CustomDialog.Builder(ActivityMyColect.this);
                builder.setMessage("您确定要删除[" + list.get(position).get("videoname").toString() + "]吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定删除
                        RequestDeleteColect(list.get(position).get("favouriteid").toString(), list.get(position).get("videoid").toString(), position);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                // Returning true consumes the long press, so the item-click handler does not also
                // fire and open the video.
                return true;
            }
        });
        mNoColectDatas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });


    }


    /***
     * 请求收藏
     */
    private void RequestColectDatas() {
        // When offline, nothing is sent, no message is shown, and the list keeps whatever it held
        // before.
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            StringRequest colectRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_favourite", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogUtils.d("TAG", "收藏     数据。。。。。。。。。。。" + s);
                    //没收藏
                    if ("[]".equals(s)) {
                        mNoColectDatas.setVisibility(View.VISIBLE);
                        list.clear();
                        MyColectCourseAdapter myAdapter = new MyColectCourseAdapter(getApplicationContext(), list);
                        myAdapter.notifyDataSetChanged();
                        mColectListView.setAdapter(myAdapter);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(s);

                            //先把之前的数据清空
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                Log.i("ERER", "I的值是432432：" + i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("videoid", jsonObject.getString("videoid"));
                                map.put("favouriteid", jsonObject.getString("favouriteid"));
                                map.put("isnice", jsonObject.getString("isnice"));
                                map.put("time", jsonObject.getString("time"));
                                map.put("videoname", jsonObject.getString("videoname"));
                                map.put("status", jsonObject.getString("status"));
                                // The server sends a relative thumbnail path. Prefixing
                                // Firstpage.IMAGE_URL turns it into a full URL for the adapter to
                                // load.
                                map.put("thumbnailpath", Firstpage.IMAGE_URL+jsonObject.getString("thumbnailpath"));
                                Log.d("REF", "取得的s收藏是。。。。。。。。。。。" + jsonObject.getString("isnice"));
                                list.add(map);
                                // A new adapter is set after every parsed item, so for N items the
                                // ListView is rebound N times and ends up showing all N rows.
                                MyColectCourseAdapter myAdapter = new MyColectCourseAdapter(getApplicationContext(), list);
                                myAdapter.notifyDataSetChanged();
                                mColectListView.setAdapter(myAdapter);
                            }
                            Log.d("TAG", "获取到的全部信息shipin视频。。。。。。。。。。。" + jsonArray);
                            Log.d("TAG", "");

                        } catch (Exception e) {
                            e.printStackTrace();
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
                    // The user id comes from ResultDB. start and size are always sent as 0 and
                    // 1000, and no later page is ever requested.
                    map.put("userid", ResultDB.getInstance(getApplicationContext()).getUserId());
                    map.put("start", "0");
                    map.put("size", "1000");
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(colectRequest);
        }
    }


    /***
     * 请求删除取消的收藏
     */
    private void RequestDeleteColect(final String fId, final String vId, final int position) {
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            StringRequest deleteRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/del_favourite_one", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Only the exact reply "1" counts as success. Any other body shows the failure
                    // toast and keeps the row.
                    if ("1".equals(s)) {
                        Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                        MyColectCourseAdapter myAdapter = new MyColectCourseAdapter(getApplicationContext(), list);
                        // Removes the row at the position captured at long-press time, then
                        // rebinds the ListView. If that was the last row, the empty-state view
                        // appears.
                        list.remove(list.get(position));
                        mColectListView.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                        LogUtils.d("LLIS", "收藏     数据。。。。。。。。。。。" + list.size());
                        if (list.size() == 0) {
                            mNoColectDatas.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("TAG", "收藏     数据。。。。。。。。。。。" + s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("favouriteid", fId);
                    map.put("videoid", vId);
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(deleteRequest);
        }
    }


    /***
     * 全部删除取消的收藏
     */
    private void RequestDeleteAllColect() {
        // Without a connection the request is skipped silently, even though the caller has already
        // emptied the screen.
        if (NetWorkUtils.isConnectedByState(getApplicationContext())) {
            StringRequest deleteAllRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/del_favourite_all", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The reply is only reported by a toast; list and views are left alone here
                    // because the click handler already cleared them.
                    if ("1".equals(s)) {
                        Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("TAG", "收藏     数据。。。。。。。。。。。" + s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // The user id here comes from Const.getUseId, while the fetch uses ResultDB's
                    // getUserId. Both must give the same id for delete-all to target the
                    // favourites that are listed.
                    map.put("userid", Const.getUseId(getApplicationContext()));
                    return map;
                }
            };
            SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(deleteAllRequest);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Only touches that no child view consumed reach this method, such as taps on bare screen.
        // A press there closes the popup and hides the soft keyboard through DialogUtil.
        if (action == MotionEvent.ACTION_DOWN) {
            Log.v("ACTION_DOWN", "ACTION_DOWN");
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            DialogUtil.hideSoftInput(this);
        } else if (action == MotionEvent.ACTION_UP) {
            Log.v("ACTION_UP", "ACTION_UP");
        } else if (action == MotionEvent.ACTION_MOVE) {
            Log.v("ACTION_MOVE", "ACTION_MOVE");
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events of that gesture
        // also arrive here.
        return true;
    }

    @Override
    protected void onResume() {
        // Refetches favourites every time the screen returns to the foreground. On first launch
        // this follows onCreate's own call, so two get_favourite requests go out, and whichever
        // reply arrives last decides the rows.
        RequestColectDatas();
        super.onResume();
    }
}
