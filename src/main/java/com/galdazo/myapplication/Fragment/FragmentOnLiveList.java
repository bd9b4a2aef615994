/*
 * Shows the live courses now running as a list, or an empty-state layout when there are none.
 * onCreateView binds the views, builds a main-thread Handler and calls getlivelist, which POSTs to
 * the server through the shared Volley queue. The JSON reply is copied into list2, and a Handler
 * message either shows the no-live layout or attaches a Liveadapter over that same list. Tapping a
 * row requests that course's play path, queues a viewing record for the user, then opens
 * ActivityOnLive with the course name, live id and path. Liveadapter binds each row, loading the
 * thumbnail and a rounded teacher avatar with Picasso.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Activity.ActivityOnLive;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播课程列表
 */

public class FragmentOnLiveList extends Fragment{
    /**
     * List that holds the live courses; it is hidden when the NODATA message arrives.
     */
    private ListView liveOnList;
    /**
     * Empty-state layout, made visible on NODATA and set to GONE on LIVELIST.
     */
    private RelativeLayout noLive;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Rows parsed from the getnowlives reply, one map per course. The adapter, the click listener
     * and every request's getParams read this same instance, so clearing or refilling it changes
     * what all of them see.
     */
    List<Map<String, Object>>  list2 = new ArrayList();
    /**
     * Created only when LIVELIST is handled, so it stays null until the first non-empty reply and
     * the 888 branch checks for that.
     */
    private Liveadapter myadapter;
    /**
     * Created in onCreateView with no Looper argument, so it is bound to the main thread's looper
     * and its handleMessage may touch views.
     */
    private Handler handler;
    private String mVidioId;
    private String count;
    private static final int REFDATA = 845;
    private static final int LIVELIST = 999;
    /**
     * Base address for the rpc endpoints, copied from Firstpage.IMAGE_URL when the view is
     * created; getlivelist must run after this assignment.
     */
    private String urlIp;
    private static final int PRAISEREF = 999;
    //没有评论
    private static final int NODATA = 956;
    /**
     * Inflates the layout and creates the handler before getlivelist runs, so a fast reply always
     * finds the handler and both views ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_live_list, container, false);
        urlIp = Firstpage.IMAGE_URL;
        //设置适配器,及数据
        handler = new Handler(){
            // Runs the UI part of each network result; the message code decides which view is
            // shown.
            @Override
            public void handleMessage(Message msg) {
                // A reply can arrive after the fragment has been detached; getActivity() is then
                // null, so the message is dropped instead of building an adapter with no context.
                if (getActivity() == null) return;
                switch (msg.what){
//                    如果没有直播隐藏listview
                    case NODATA:
                        noLive.setVisibility(View.VISIBLE);
                        liveOnList.setVisibility(View.INVISIBLE);
                        break;
                    case LIVELIST:
                        noLive.setVisibility(View.GONE);
                        // The adapter keeps a reference to list2 rather than a copy, so a later
                        // 888 message is enough to show changes made to that list.
                        myadapter = new Liveadapter(getActivity(),list2);
                        liveOnList.setAdapter(myadapter);
                        break;
                    // Only refreshes an adapter that already exists; if it arrives before any
                    // LIVELIST it does nothing.
                    case 888:
                        //数据刷新适配器
                        if (myadapter!=null){
                            myadapter.notifyDataSetChanged();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
//        设置直播列表
        liveOnList = (ListView) view.findViewById(R.id.lv_live_list);
        //没有直播时显示的布局
        noLive = (RelativeLayout) view.findViewById(R.id.rl_no_on_live_list);
        //从接口获取数据
        getlivelist();
        return view;
    }

    /**
     * Requests up to 1000 live courses from offset 0 and fills list2 from the reply. Volley calls
     * the listeners on the main thread; the error listener is empty, so a failed request leaves
     * the list and the views unchanged.
     */
    private void getlivelist(){
        //获取现在在线直播列表
        StringRequest requestOnliveList = new StringRequest(com.android.volley.Request.Method.POST,urlIp+"/manage.php/rpc/getnowlives",new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("获取现在的直播列表","VideoStudy获取到的详情信息。。。。。。。。。。。"+s);
                try {
                    // The reply must be a JSON array of course objects; any other text throws here
                    // and lands in the outer catch, so no message is sent.
                    JSONArray jsonArray = new JSONArray(s);
                    // Clearing first means a repeated reply replaces the rows instead of adding
                    // them again.
                    list2.clear();
                    for(int i=0;i<jsonArray.length();i++){
                        Map<String, Object> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws if any of these keys is missing; the rows built so far
                        // stay in list2 but no message is sent, so nothing new is shown.
                        map.put("id",jsonObject.getString("id"));
                        map.put("coursename",jsonObject.getString("coursename"));
                        Log.i("ERER",("课程名称："+jsonObject.getString("coursename")));
                        map.put("username",jsonObject.getString("username"));
                        Log.d("TAG","老师名称"+jsonObject.getString("username"));
                        map.put("starttime",jsonObject.getString("starttime"));
                        Log.d("TAG","开始时间"+jsonObject.getString("starttime"));
                        map.put("endtime",jsonObject.getString("endtime"));
                        // The server field see_number is stored as see_num, the key the adapter
                        // reads.
                        map.put("see_num",jsonObject.getString("see_number"));
                        Log.d("TAG","老师名称"+jsonObject.getString("endtime"));
                        // Image paths come back relative and are prefixed with the base address;
                        // for example, a thumbnail_path of /a.jpg becomes IMAGE_URL + "/a.jpg".
                        String bg =  Firstpage.IMAGE_URL+jsonObject.getString("thumbnail_path");
                        String teacherpic = Firstpage.IMAGE_URL+jsonObject.getString("avatar_path");
                        map.put("thumbnail_path",bg);
                        map.put("avatar_path",teacherpic);
                        list2.add(map);
                    }
                    // An empty array gives NODATA and the empty-state layout; one or more rows
                    // give LIVELIST and a new adapter.
                    handler.sendEmptyMessage(jsonArray.length() == 0 ? NODATA : LIVELIST);
                    // Set again after every successful parse; it replaces the earlier listener, so
                    // there is only ever one.
                    liveOnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Built before any request and captured by the reply listener, which
                            // adds the extras and starts it only once the play data arrives.
                            Intent intent = new Intent(getActivity(), ActivityOnLive.class);
                            // The body runs once, when i reaches position, so each tap queues
                            // exactly one play request for the tapped row.
                            for (int i=0;i<=position;i++){
                                if (position==i) {
                                    // First of two chained requests. Its reply carries the play
                                    // path, and only when that reply arrives is the viewing record
                                    // queued.
                                    StringRequest playRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/nowlivesplay", new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String s) {
                                                    // Records that this user opened the live course. Its
                                                    // result does not gate anything: the intent below is
                                                    // started whether or not this request succeeds.
                                                    StringRequest recordRequest = new StringRequest(com.android.volley.Request.Method.POST, urlIp + "/manage.php/rpc/remember_live", new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String s) {
                                                            Log.d("直播记录","记录成功");
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                        }
                                                    }) {
                                                        @Override
                                                        protected Map<String, String> getParams() throws AuthFailureError {
                                                            Map<String, String> map = new HashMap<>();
                                                            Log.d("sdfsdf",String.valueOf(list2));
                                                            // getParams runs when Volley builds the request
                                                            // body, so it reads list2 as it is at that moment,
                                                            // not as it was when the row was tapped.
                                                            map.put("liveid",list2.get(position).get("id").toString());
                                                            map.put("userid", Const.getUseId(getActivity()));
                                                            return map;
                                                        }
                                                    };
                                                    //将请求添加到调度器中
                                                    SingleVolleyRequestQueue.getInstance(getContext()).addToRequestQueue(recordRequest);
                                                    Log.d("TAG", "nowlivesplay获取到的详情信息。。。。。。。。。。。" + s);
                                                    try {
                                                        JSONArray jsonArray = new JSONArray(s);
                                                        Map<String, Object> map = new HashMap<>();
                                                        // Only the first object of the reply is used; an
                                                        // empty array throws JSONException here, which is
                                                        // caught below, and the activity is not started.
                                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                        String pl = jsonObject.getString("play");
                                                        Log.d("sf", jsonObject.getString("coursename"));
                                                        Log.d("sdf", pl);
                                                        intent.putExtra("coursename", jsonObject.getString("coursename"));
                                                        // The live id comes from the local row, not from the
                                                        // play reply, so it matches the id sent as the ID
                                                        // parameter.
                                                        intent.putExtra("liveid", list2.get(position).get("id").toString());
                                                        intent.putExtra("path", pl);
                                                        // Reached only when both play and coursename are
                                                        // present in the reply.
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
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String, String> map = new HashMap<>();
                                                    Log.d("sdfsdf",String.valueOf(list2));
                                                    // The play endpoint takes the course id under the
                                                    // upper-case key ID, unlike the liveid key used for
                                                    // the viewing record.
                                                    map.put("ID",list2.get(position).get("id").toString());
                                                    return map;
                                                }
                                            };
                                    //将请求添加到调度器中
                                    SingleVolleyRequestQueue.getInstance(getContext()).addToRequestQueue(playRequest);
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    // Catches any error in parsing or building the rows; the user then keeps
                    // whatever was shown before.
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
                Map<String, String> map = new HashMap<>();
                // Paging parameters: start at offset 0 and ask for up to 1000 courses in one page.
                map.put("start","0");
                map.put("size","1000");
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(requestOnliveList);
    }



    /**
     * 添加直播课程的数据的方法
     * @return 返回一个直播课程数据的集合
     */
    public List<Map<String, Object>> getdata() {
        // Builds ten rows that all share one drawable and the same fixed text, under keys
        // (live_img, live_name, live_teacher, live_time) that differ from those Liveadapter reads.
        List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("live_img", R.mipmap.demand_image);
            map.put("live_name", "李华老师语文课教你写小说");
            map.put("live_teacher", "李华哥哥");//老师名字
            map.put("live_time", "11:50-12:00");//直播时长
            mdata.add(map);
        }
        return mdata;
    }
    //动态设置listview的高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Adds up the measured height of every row so the ListView can be sized to show all rows
        // without scrolling.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A new row view is made for each item (convertView null) and measured on its own, so
            // the adapter's full getView runs for every position.
            View listItem = listAdapter.getView(i, null, listView);
            // An unspecified measure spec lets each row report its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider between each pair of rows; for example, 3 rows of 100 px
        // with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
//        listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        // The cast above requires the list's parent to supply MarginLayoutParams; setting the
        // params again triggers a new layout with the computed height.
        listView.setLayoutParams(params);
    }
    /**
     * Caches one row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public ImageView liveBg;//背景图片
        public ImageView liveTeacherIcon;
        public TextView liveClassName;
        public TextView liveTeacherName;
        public TextView liveEndTime;
        public TextView liveStartTime;
        public TextView liveSeePeople;
    }

    /**
     * Binds each map in mdata to a liveitem row. The keys it reads are the ones getlivelist
     * writes, and a missing key would throw in toString.
     */
    public class Liveadapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private List<Map<String, Object>> mdata = null;
        public Liveadapter(Context context , List<Map<String, Object>> mdata){
            this.mInflater = LayoutInflater.from(context);
            this.mdata = mdata;
        }
        @Override
        public int getCount() {
            // The row count tracks the shared list, so changes to list2 appear after
            // notifyDataSetChanged.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // holder stored in the tag; otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.liveitem, null);
                holder.liveBg = (ImageView) convertView.findViewById(R.id.live_img);
                holder.liveTeacherIcon = (ImageView) convertView.findViewById(R.id.iv_live_teacher_icon);
                holder.liveClassName = (TextView) convertView.findViewById(R.id.tv_live_class_name);
                holder.liveTeacherName = (TextView)convertView.findViewById(R.id.tv_live_teacher_name);
                holder.liveEndTime = (TextView) convertView.findViewById(R.id.live_end_time);
                holder.liveStartTime = (TextView) convertView.findViewById(R.id.live_star_time);
                holder.liveSeePeople = (TextView) convertView.findViewById(R.id.live_see_people);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            LogUtils.d("liveStartTime7","开始设置");
            // The thumbnail is resized to the ImageView's laid-out size, which is zero before
            // layout, so loading waits for the next global layout pass.
            ViewTreeObserver vto2 = holder.liveBg.getViewTreeObserver();
            final ViewHolder finalHolder = holder;
            vto2.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it loads only once per registration;
                    // each getView call registers a new one.
                    finalHolder.liveBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // position is captured when the row is bound; if the row is recycled before
                    // layout, this load still uses that earlier position.
                    Picasso.with(getContext()).load(mdata.get(position).get("thumbnail_path").toString()).resize(finalHolder.liveBg.getWidth(),finalHolder.liveBg.getHeight()).into(finalHolder.liveBg);
                }
            });
            // Loads the teacher's avatar cropped to 40×40 px; Picasso runs its own resize and crop
            // before custom transformations, so the round bitmap is cut from the cropped image.
            Picasso.with(getContext()).load(mdata.get(position).get("avatar_path").toString()).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap bitmap) {
                    Bitmap newBitmap = BitmapUtil.getRoundBitmap(bitmap);

                    // The source bitmap is recycled only when a rounded copy was made, so the
                    // bitmap that is returned is never one that has been recycled.
                    if (newBitmap!= null) {
                        bitmap.recycle();
                    }
                    return newBitmap;
                }

                @Override
                public String key() {
                    // Picasso adds this key to its cache key, so rounded avatars are cached apart
                    // from plain images of the same address.
                    return "square()";
                }
            }).resize(40,40).centerCrop().into(holder.liveTeacherIcon);
            LogUtils.d("liveStartTime1", mdata.get(position).get("avatar_path").toString());
            // Text fields are set on every bind, including recycled rows, so no row keeps text
            // left over from another position.
            holder.liveClassName.setText(mdata.get(position).get("coursename").toString());
            LogUtils.d("liveStartTime2", mdata.get(position).get("coursename").toString());
            holder.liveTeacherName.setText(mdata.get(position).get("username").toString());
            LogUtils.d("liveStartTime3", mdata.get(position).get("username").toString());
            holder.liveStartTime.setText(mdata.get(position).get("starttime").toString());
            LogUtils.d("liveStartTime4", mdata.get(position).get("starttime").toString());
            holder.liveEndTime.setText(mdata.get(position).get("endtime").toString());
            LogUtils.d("liveStartTime5", mdata.get(position).get("endtime").toString());
            holder.liveSeePeople.setText(mdata.get(position).get("see_num").toString());
            LogUtils.d("liveStartTime6", mdata.get(position).get("see_num").toString());
            return convertView;
        }
    }
}
