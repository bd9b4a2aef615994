/*
 * Shows one live course in a video view, with a list of current live courses from the server under
 * it. onCreate stores the server base in urlIp and asks initview to load the list. It then plays
 * the URL in the starting intent's "path" extra, titled by its "coursename" extra. A tap on a row
 * posts that row's id to get a play URL and logs the view with a second request. It then writes
 * the URL and name back into this activity's intent and restarts the activity, so the new onCreate
 * plays the chosen stream. Liveadapter turns the parsed maps into rows, holding each row's views
 * in a ViewHolder.
 */
package com.galdazo.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.video.venvy.param.JjVideoRelativeLayout;
import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.widget.MsetMediaContoller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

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
 * 直播课
 */
public class livestudy extends Activity {
    private TextView textView;          //课程名字
    private ListView down_listView;     //直播课列表
    private JjVideoView mVideoView;     //视频播放
    private String videoId;             //视频id
    private String path;                //视频地址
    private List<Map<String, Object>> list;
    private String urlIp;
    private List<Map<String, Object>> list2 = new ArrayList<>();// 新建数据集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livevideo);//加载布局
        // Must be set before initview below, which builds all three request URLs from this base.
        urlIp = Firstpage.IMAGE_URL;
        // Registered here and removed in onDestroy, so the collector holds this screen only while
        // it lives.
        MzxActivityCollector.addActivity(this);
        down_listView =  (ListView)findViewById(R.id.list_live_video);
        textView = (TextView)findViewById(R.id.live_video_name);
        // Only queues the list request; rows appear later, when Volley delivers the response on
        // the main thread.
        initview();
        mVideoView = (JjVideoView)findViewById(R.id.jjlive_video);
        MsetMediaContoller mc = new MsetMediaContoller(this);
        mVideoView.setMediaController(mc);//控制条
        mVideoView.setVideoJjAppKey("YOUR_JJ_APP_KEY");//设置一个用户标识
        mVideoView.setVideoJjPageName("com.galdazo.myapplication");//设置包名
        mVideoView.setVideoJjType(2);
        mVideoView.setMediaCodecEnabled(true);//视频硬解析功能
        Intent intent = getIntent();
        // After a restart from a row tap, this holds the play URL that the click handler wrote
        // into this same intent.
        path=intent.getStringExtra("path");
        String name = intent.getStringExtra("coursename");
        textView.setText(name);
        mVideoView.setVideoJjTitle(name);
        mVideoView.setResourceVideo(path);                             //设置视频地址
        LinearLayout mLayout = (LinearLayout)findViewById(R.id.root);
        JjVideoRelativeLayout mJjVideoRelativeLayout = (JjVideoRelativeLayout)findViewById(R.id.jjlayout);
        mJjVideoRelativeLayout.setJjToFront(mLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 检查屏幕方向
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Every configuration change first switches on fullscreen and no-limits layout. The
        // portrait branch below runs after this and takes both flags off again, so only
        // landscape ends up fullscreen.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Anything that is not landscape, including an undefined orientation, counts as portrait
        // here and clears both flags again.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {//横屏为2，竖屏为1
            WindowManager.LayoutParams attrs2 = getWindow().getAttributes();
            attrs2.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs2);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In landscape the first back press only turns the screen to portrait; only a press in
        // portrait leaves the activity.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏为2，竖屏为1
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped here so the stream does not keep running after the screen is gone.
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }
        MzxActivityCollector.removeActivity(this);

    }

    /**
     * Posts for the current live courses and, inside the response, fills listl, installs the
     * adapter and sets the row click handler. The adapter and the click requests all read that
     * same list by row position.
     */
    private void initview() {
        // Final so the nested listeners can capture it; it is filled only when the list response
        // arrives.
        final List<Map<String, Object>> listl = new ArrayList<>();
        StringRequest listRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/getnowlives", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The body must be a JSON array of objects. A missing field makes getString
                    // throw, and the catch at the end skips setAdapter, so the list stays empty.
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i1);
                        map.put("id", jsonObject.getString("id"));
                        map.put("coursename", jsonObject.getString("coursename"));
                        Log.i("ERER", "课程名称：" + jsonObject.getString("coursename"));
                        map.put("username", jsonObject.getString("username"));
                        Log.d("TAG", "老师名称" + jsonObject.getString("username"));
                        map.put("starttime", jsonObject.getString("starttime"));
                        Log.d("TAG", "开始时间" + jsonObject.getString("starttime"));
                        map.put("endtime", jsonObject.getString("endtime"));
                        // The server field see_number is stored under see_num, the key that
                        // getView reads.
                        map.put("see_num", jsonObject.getString("see_number"));
                        Log.d("TAG", "老师名称" + jsonObject.getString("endtime"));
                        // Image paths are joined to the server base; for example, a base B and a
                        // path /a.jpg give B/a.jpg.
                        String thumbnailPath = Firstpage.IMAGE_URL + jsonObject.getString("thumbnail_path");
                        String avatarPath = Firstpage.IMAGE_URL + jsonObject.getString("avatar_path");
                        map.put("thumbnail_path",thumbnailPath );
                        map.put("avatar_path",avatarPath);
                        listl.add(map);
                    }
                    // The adapter keeps this same list, so a clicked position maps straight to the
                    // matching map in listl.
                    down_listView.setAdapter(new Liveadapter(getApplication(), listl));
                    down_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                            // The body acts only when a reaches i, so each tap sends one play
                            // request, for the tapped row.
                            for (int a = 0; a <= i; a++) {
                                if (i == a) {
                                    StringRequest playRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/nowlivesplay", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            // The view record is queued before the reply is
                                            // parsed, so it is sent even when the parsing below
                                            // fails.
                                            StringRequest recordRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/remember_live", new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String s) {
                                                    LogUtils.d("直播记录","记录成功");
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                }
                                            }) {
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    // The formatted time is only logged; the record
                                                    // sends just the live id and the user id.
                                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                                    String str = formatter.format(curDate);
                                                    LogUtils.d("时间是",str);
                                                    Map<String, String> map = new HashMap<>();
                                                    Log.d("sdfsdf", String.valueOf(listl));
                                                    // Reads the tapped row i from the list captured by
                                                    // the list response handler.
                                                    map.put("liveid",listl.get(i).get("id").toString());
                                                    map.put("userid", Const.getUseId(getApplication()));
                                                    return map;
                                                }
                                            };
                                            SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(recordRequest);

                                            try {
                                                // Only the first element is used. An empty array
                                                // makes getJSONObject(0) throw, and the tap then
                                                // changes nothing.
                                                JSONArray jsonArray = new JSONArray(s);
                                                Map<String, Object> map = new HashMap<>();
                                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                String play = jsonObject.getString("play");
                                                // getIntent returns the intent that started this
                                                // activity, so the new extras reach the next
                                                // onCreate when it is started again.
                                                Intent intent = getIntent();
                                                intent.putExtra("path", play);
                                                intent.putExtra("coursename", jsonObject.getString("coursename"));
                                                // finish runs first, so the restarted copy takes
                                                // this one's place instead of stacking above it.
                                                finish();
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        // A failed play request is dropped, so the tap has no
                                        // visible effect.
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = new HashMap<>();
                                            // The play endpoint takes the row id under the key ID,
                                            // while the record request sends it as liveid.
                                            map.put("ID", listl.get(i).get("id").toString());
                                            return map;
                                        }
                                    };
                                    SingleVolleyRequestQueue.getInstance(getApplication()).addToRequestQueue(playRequest);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network failure is dropped without a message, and the list stays empty.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Offset 0 and size 10 fetch only the first ten live courses; no later page is
                // requested.
                map.put("start", "0");
                map.put("size", "10");
                return map;
            }
        };
        // The request runs on the app-wide queue. Its response handler builds the list.
        SingleVolleyRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(listRequest);

    }

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public ImageView liveBg;
        public ImageView liveTeacherIcon;
        public TextView  liveClassName;
        public TextView  liveTeacherName;
        public TextView  liveStartTime;
        public TextView  liveEndTime;
        public TextView  liveSeePeople;
    }

    /**
     * Binds each map in the shared list to a liveitem row; the count comes from the list and rows
     * are read by position.
     */
    public class Liveadapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mdata;

        public Liveadapter(Context context, List<Map<String, Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mdata = data;

        }

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final  ViewHolder  viewHolder;
            // A null view means there is no row to recycle, so one is inflated and its holder is
            // stored; otherwise the holder comes from the tag.
            if (view==null){
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.liveitem,null);
                viewHolder.liveBg = (ImageView)view.findViewById(R.id.live_img);
                viewHolder.liveTeacherIcon = (ImageView)view.findViewById(R.id.iv_live_teacher_icon);
                viewHolder.liveClassName = (TextView)view.findViewById(R.id.tv_live_class_name);
                viewHolder.liveTeacherName = (TextView)view.findViewById(R.id.tv_live_teacher_name);
                viewHolder.liveStartTime = (TextView)view.findViewById(R.id.live_star_time);
                viewHolder.liveEndTime = (TextView)view.findViewById(R.id.live_end_time);
                viewHolder.liveSeePeople = (TextView)view.findViewById(R.id.live_see_people);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The thumbnail waits for a layout pass because the image view's width and height are
            // zero before it, and resize needs its real size.
            viewHolder.liveBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so this load runs once rather than on
                    // every later layout.
                    viewHolder.liveBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Picasso.with(getApplicationContext())
                            .load(mdata.get(position).get("thumbnail_path").toString())
                            .resize(viewHolder.liveBg.getWidth(),viewHolder.liveBg.getHeight())//重新设置图片大小
                            .into(viewHolder.liveBg);
                }
            });


            // The avatar is center-cropped to 40 by 40 and rounded by the transformation below.
            Picasso.with(getApplicationContext())
                    .load(mdata.get(position)
                            .get("avatar_path").toString())
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap bitmap) {
                                    // Picasso expects the input to be recycled when a new bitmap
                                    // is returned; the input is kept when getRoundBitmap gives
                                    // null.
                                    Bitmap roundBitmap = BitmapUtil.getRoundBitmap(bitmap);
                                    if (roundBitmap != null){
                                        bitmap.recycle();
                                    }
                                    return roundBitmap;
                                }

                                @Override
                                public String key() {
                                    // Picasso uses this string to tell cached transformed images
                                    // apart, so it has to differ from other transformations' keys.
                                    return "square()";
                                }
                            })
                    .resize(40,40)
                    .centerCrop()
                    .into(viewHolder.liveTeacherIcon);


            // Every key read here was filled by initview's parser, so each get finds a value
            // before toString.
            viewHolder.liveClassName.setText(mdata.get(position).get("coursename").toString());
            viewHolder.liveTeacherName.setText(mdata.get(position).get("username").toString());
            viewHolder.liveStartTime.setText(mdata.get(position).get("starttime").toString());
            viewHolder.liveEndTime.setText(mdata.get(position).get("endtime").toString());
            viewHolder.liveSeePeople.setText(mdata.get(position).get("see_num").toString());
            return view;
        }
    }
}
