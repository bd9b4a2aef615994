/*
 * Runs the excerpt tab of a video screen: a header with the video's name and thumbnail that plays
 * the full video, and a list of clips that play in the activity's player. initview fetches the
 * header from videocut1, and getlist fetches the clips from videocut2 and installs an adapter.
 * Tapping a clip highlights it and asks VIRTUAL_cut for its path. For a virtual clip, the player
 * seeks to the clip's start, and a one-second poller on clipHandler pauses it at the clip's end.
 * clipHandler holds at most that one poller, because every new selection, the full-video label and
 * onDestroy clear it first. All three requests take the video id from the activity's intent.
 */
package com.galdazo.vedio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.video.venvy.param.JjVideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragmentexcerpt extends Fragment {
    /**
     * noExcept and exceptContent are looked up but not used again in this class.
     */
    private RelativeLayout noExcept;
    private LinearLayout exceptContent;
    /**
     * Looked up from the activity each time a video is loaded, because the player belongs to the
     * host activity's layout, not this fragment's.
     */
    private JjVideoView mVideoView;
    private String urlIp;
    private TextView text_complete;
    private ListView listView;
    private TextView text;
    private ImageView img;
    /**
     * Carries only the end-of-clip poller, so removeCallbacksAndMessages(null) stops clip playback
     * tracking without touching anything else.
     */
    private Handler clipHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.except,container,false);
        Log.d("TAG","这是节选界面");
        urlIp = Firstpage.IMAGE_URL;
        noExcept = (RelativeLayout) view.findViewById(R.id.rl_no_except);
        exceptContent = (LinearLayout) view.findViewById(R.id.ll_except_content);
        listView = (ListView) view.findViewById(R.id.list_excerpt);
         // text and text_complete are bound to the same all_text view, so the header title and the
         // full-video label are one TextView.
         text=(TextView) view.findViewById(R.id.all_text);
         img=(ImageView) view.findViewById(R.id.all_img);
      //介绍与完整视频
        text_complete=(TextView) view.findViewById(R.id.all_text);
        // Both requests are sent right away and may finish in either order; each one updates only
        // its own views.
        initview();
        getlist();
        text_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full video's path comes from the host activity's intent extra "path", not
                // from any response.
                String path=getActivity().getIntent().getStringExtra("path");
                mVideoView = (JjVideoView) getActivity().findViewById(R.id.video);
                mVideoView.setVideoJjResetState();
                mVideoView.setResourceVideo(path);
                text_complete.setTextColor(Color.parseColor("#05ABBF"));
                // Stops the poller of a virtual clip so the full video is not paused at that
                // clip's end time.
                clipHandler.removeCallbacksAndMessages(null);
                // Reloading the list builds a new adapter whose highlight starts unset, so the
                // earlier clip's colour is cleared as well.
                getlist();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // The end-of-clip poller holds the player; it ends with the screen.
        clipHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Fetches the clip list for the intent's video id and, on success, replaces the list view's
     * adapter and click listener. Each call works on its own new list, so earlier results are not
     * merged in.
     */
    private void getlist() {
        final List<Map<String,Object>> list=new ArrayList<>();
        StringRequest clipsRequest = new StringRequest(
                Request.Method.POST, urlIp+"/manage.php/rpc/videocut2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The fragment may have been detached while the request was in flight; the
                        // views and context below need it attached.
                        if (getActivity() == null) return;
                        Log.d("TAG","视频节选获取到的详情信息。。。。。。。。。。。"+s);
                        // An empty array from the server leaves the list view with whatever
                        // adapter it already had.
                        if(!"[]".equals(s)) {
                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // Values are stored as the raw JSON types; the click path
                                    // later turns the id and IS_VIRTUAL into strings with
                                    // toString().
                                    map.put("video_cut_id", object.get("video_cut_id"));
                                    map.put("CUT_NAME", object.get("CUT_NAME"));
                                    Log.d("节选名字", object.get("CUT_NAME").toString());
                                    map.put("CUT_IMAGE", object.get("CUT_IMAGE"));
                                    Log.d("节选图片", object.get("CUT_IMAGE").toString());
                                    map.put("IS_VIRTUAL", object.get("IS_VIRTUAL"));
                                    Log.d("is-vir案发地点",object.getString("IS_VIRTUAL"));

                                    list.add(map);
                                }

                                // A new adapter is created for each response; it keeps a reference
                                // to this list rather than a copy, so positions in the adapter and
                                // in the list match.
                                final Myadapter adapter = new Myadapter(getActivity(), list);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                        // Selecting a clip takes the highlight colour off the
                                        // full-video label.
                                        text_complete.setTextColor(Color.parseColor("#000000"));
                                        // click() stores the position and already calls
                                        // notifyDataSetChanged, so the next line triggers a second
                                        // redraw.
                                        adapter.click(position);
                                        adapter.notifyDataSetChanged();
                                        // The body acts only when i equals position, so exactly
                                        // one VIRTUAL_cut request is sent per tap.
                                        for (int i = 0; i <= position; i++) {
                                            if (position == i) {
                                                StringRequest clipRequest = new StringRequest(
                                                        Request.Method.POST, urlIp + "/manage.php/rpc/VIRTUAL_cut",
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String s) {
                                                                if (getActivity() == null) return;
                                                                Log.d("TAG", "VIRTUAL_cut获取到的详情信息。。。。。。。。。。。" + s);
                                                                try {
                                                                    JSONArray jsonArray = new JSONArray(s);
                                                                    // Only the first element of the response is used; an
                                                                    // empty array throws JSONException, which is logged
                                                                    // and nothing is played.
                                                                    JSONObject object = jsonArray.getJSONObject(0);
                                                                    String path = object.getString("CUT_PATH");
                                                                    Log.d("sdf", path);
                                                                    // The clip path replaces whatever the player had
                                                                    // loaded; resetting its state first lets it accept a
                                                                    // new resource.
                                                                    mVideoView = (JjVideoView) getActivity().findViewById(R.id.video);
                                                                    mVideoView.setVideoJjResetState();
                                                                    mVideoView.setResourceVideo(path);
                                                                    // The previous clip's poller is removed before a new
                                                                    // one may be posted, so at most one is running.
                                                                    clipHandler.removeCallbacksAndMessages(null);
                                                                    // The flag comes from the clip list loaded by
                                                                    // getlist, not from this response; only the string
                                                                    // "1" makes a clip virtual and seekable.
                                                                    String IS_VIRTUAL=list.get(position).get("IS_VIRTUAL").toString();
                                                                    Log.d("是否为虚拟切片",IS_VIRTUAL);
                                                                    // A non-virtual clip just plays its own path from
                                                                    // the start, with no seek and no end-time pause.
                                                                    if(IS_VIRTUAL.equals("1")){
                                                                        Log.d("开始时间：",object.getString("START_TIME"));
                                                                        String startTime=object.getString("START_TIME");
                                                                        final String endtime=object.getString("END_TIME");
                                                                        // START_TIME and END_TIME are seconds and the player
                                                                        // works in milliseconds. For example, START_TIME
                                                                        // "90" seeks to 90000 ms, and END_TIME "120" pauses
                                                                        // once the position reaches 120000 ms. A non-numeric
                                                                        // value throws NumberFormatException, which the
                                                                        // JSONException catch does not handle.
                                                                        mVideoView.setVideoJjSeekToTime(Long.parseLong(startTime)*1000);
                                                                        mVideoView.start();
                                                                        // Polls once a second and pauses when playback
                                                                        // reaches END_TIME; the poller of an earlier clip
                                                                        // is removed first.
                                                                        Runnable runnable = new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // handler自带方法实现定时器
                                                                                long a = mVideoView.getCurrentPosition();
                                                                                Log.d("tag","当前时间："+a);
                                                                                // The check runs every tick; after the pause the
                                                                                // runnable keeps re-posting itself once a second
                                                                                // until it is removed by another selection, the
                                                                                // full-video label, or onDestroy.
                                                                                if (a>=Long.parseLong(endtime)*1000){
                                                                                    mVideoView.pause();
                                                                                }
                                                                                clipHandler.postDelayed(this, 1000);
                                                                            }
                                                                        };
                                                                        // The first check comes one second after start(), so
                                                                        // the real stop point can be up to about a second
                                                                        // past END_TIME.
                                                                        clipHandler.postDelayed(runnable, 1000);// 打开定时器，执行操作

                                                                    }
                                                                    Log.d("TAG", "IS_VIRTUAL信息。。。。。。。。。。。" + list.get(position).get("IS_VIRTUAL").toString());
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError volleyError) {

                                                            }
                                                        }
                                                ) {
                                                    @Override
                                                    protected Map<String, String> getParams() throws AuthFailureError {
                                                        Map<String, String> map = new HashMap<>();
                                                        // position is captured from the tap; the list is not
                                                        // changed after the adapter is set, so the index
                                                        // stays valid.
                                                        Log.d("节选ID", list.get(position).get("video_cut_id").toString());
                                                        map.put("video_cut_id", list.get(position).get("video_cut_id").toString());
                                                        return map;
                                                    }
                                                };
                                                // Volley delivers the response on the main thread,
                                                // which is why the listener can touch the player and
                                                // clipHandler directly.
                                                SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(clipRequest);
                                            }
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // getParams runs when Volley builds the request, not when it is queued, and it
                // needs the fragment attached so that getActivity() is not null.
                Intent intent = getActivity().getIntent();
                String id1 = intent.getStringExtra(Const.VIDEOID);
                Log.d("视频id是：",id1);
                map.put("ID", id1);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(clipsRequest);
    }

    /**
     * Fetches the video's name and thumbnail for the header shown above the clip list.
     */
    private void initview() {
        //介绍与完整视频
        StringRequest videoRequest = new StringRequest(
                Request.Method.POST, urlIp+"/manage.php/rpc/videocut1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("TAG","VideoStudy获取到的详情信息。。。。。。。。。。。"+s);
                        try {
                            JSONArray jsonArray=new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final JSONObject object = jsonArray.getJSONObject(i);
                                // For each array element the title is overwritten, so with several
                                // elements the last one's name is what stays shown.
                                text.setText(object.get("videoname").toString());

                                ViewTreeObserver vto2 = img.getViewTreeObserver();
                                // The image is sized only after layout, when img has a real width
                                // and height; resizing to zero dimensions before layout would fail
                                // in Picasso.
                                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // The listener removes itself on its first call so the
                                        // thumbnail is loaded once, not on every later layout
                                        // pass.
                                        img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        try {
                                            Picasso.with(getActivity()).load(Firstpage.IMAGE_URL+object.getString("thumbnailpath")).resize(img.getWidth(),img.getHeight()).into(img);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            // A malformed body or a missing videoname key is logged and leaves the
                            // header as inflated.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String , String > map = new HashMap<>();
                // The same intent extra is used as in getlist, so the header and the clip list
                // always refer to the same video.
                Intent intent = getActivity().getIntent();
                String id = intent.getStringExtra(Const.VIDEOID);
                Log.d("视频id是：",id);
                map.put("ID",id);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(videoRequest);
    }


    /**
     * Shows clip names and thumbnails and highlights the one row whose position equals
     * markPosition.
     */
    public class Myadapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<Map<String,Object>> mData;
        /**
         * Starts at 100, so none of the first 100 rows is highlighted until click() sets the
         * tapped position.
         */
        private int markPosition = 100;

        public Myadapter(Context context,List<Map<String,Object>> data){
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        @Override
        public int getCount() {
            // The row count follows the backing list passed to the constructor.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers here use the position and the shared list directly, so neither getItem nor
            // getItemId carries data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
             final ViewHolder holder;
            // Rows are recycled: a new view gets its holder stored as the tag, and a reused view
            // gives its holder back, so the finds run once per view.
            if (convertView == null)
            {
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.excerpt_item, null);
                holder.img_excerpt =(ImageView) convertView.findViewById(R.id.img_excerpt);
                holder.text_excerpt =(TextView) convertView.findViewById(R.id.text_excerpt);
                holder.text_excerpt.setTextColor(Color.parseColor("#000000"));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // Both branches set the colour because a recycled row may still show the highlight of
            // an earlier position.
            if (position == markPosition){
                Log.d("颜色",String.valueOf(position));
                Log.d("颜色",String.valueOf(markPosition));
                holder. text_excerpt.setTextColor(Color.parseColor("#05ABBF"));
            }else {
                holder. text_excerpt.setTextColor(Color.parseColor("#000000"));
            }

            final ViewHolder holder1 = holder;
            // Each getView call registers a one-shot listener that loads the thumbnail sized to
            // the image view once it has been laid out.
            ViewTreeObserver vto2 =holder1.img_excerpt.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before loading, so a later layout pass does not load
                    // the same thumbnail again.
                    holder1.img_excerpt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Picasso.with(getActivity())
                            .load(Firstpage.IMAGE_URL+mData.get(position).get("CUT_IMAGE"))
                            .resize(holder1.img_excerpt.getWidth(), holder1.img_excerpt.getHeight())
                            .into( holder1.img_excerpt);
                    Log.d("HEI","适配器中获取到的   。。。高度是："+holder1.img_excerpt.getHeight()+","+holder1.img_excerpt.getWidth());
                }
            });

            // The cast expects CUT_NAME to have been stored as a JSON string; any other type
            // stored there would throw ClassCastException.
            holder.text_excerpt.setText((String)mData.get(position).get("CUT_NAME"));
            return  convertView;
        }

        /**
         * Records the tapped row and redraws the list so that only that row gets the highlight
         * colour.
         */
        public void click(int position){
            this.markPosition = position;
            Log.d("颜色",String.valueOf(markPosition));
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's image and text views in the row's tag so getView can skip repeated
     * findViewById calls.
     */
    public final class ViewHolder{
        public ImageView img_excerpt;
        public TextView text_excerpt;
    }
}
