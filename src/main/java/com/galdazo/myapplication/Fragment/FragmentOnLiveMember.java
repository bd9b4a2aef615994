/*
 * Shows the members of a live session in a list and refreshes it by polling the server.
 * onCreateView builds a main-thread Handler, a Runnable that reposts itself every 2000 ms before
 * each request, and an adapter bound to the shared list field. The first run is posted from
 * onCreateView, and onDestroy removes the pending one. Each response clears and refills that list
 * in place, then sends a message so the Handler switches between the list and the empty panel and
 * notifies the adapter.
 */
package com.galdazo.myapplication.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import org.json.JSONObject;

public class FragmentOnLiveMember extends Fragment {
    private ListView liveMenberListView;
    private Membertadapter memberAdapter;
    private String urlIp;
    /**
     * Message code sent when the server answers "[]" or "0"; it hides the list and shows the empty
     * panel.
     */
    private static final int NODATA = 956;
    private static final int MEMBERLIST = 999;
    private RelativeLayout noMenber;
    private static final int PRAISEREF = 999;
    private String mVidioId;
    private static final int REFDATA = 845;
    /**
     * Owned by the fragment and shared by reference with the adapter. requstLiveMumber rewrites it
     * in place, so the adapter must hold this same instance for notifyDataSetChanged to show the
     * new rows.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();


    //    正在直播的成员
    public static FragmentOnLiveMember newInstance(String id) {
        // The id travels in the arguments Bundle so it survives fragment re-creation; onCreateView
        // reads it back under the same Const.VIDEOID key.
        Bundle args = new Bundle();
        args.putString(Const.VIDEOID, id);
        FragmentOnLiveMember fragment = new FragmentOnLiveMember();
        fragment.setArguments(args);
        return fragment;

    }

    private Handler handler, pollHandler;
    private Runnable runnable;
    /**
     * Read only once, in onCreateView, where it decides whether the polling Runnable is built;
     * onDestroy sets it false.
     */
    private boolean isRunThread = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.on_live_mumber, container, false);
        // Created on the main thread, so handleMessage runs there and may touch views; the Volley
        // callback sends it the message codes handled below.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MEMBERLIST:
                        LogUtils.d("chengyuanliebiao23456", list.size() + "changdu");
                        noMenber.setVisibility(View.GONE);
                        liveMenberListView.setVisibility(View.VISIBLE);
                        // The adapter is set on the first poll result; later ones only notify it,
                        // so the list keeps its scroll position.
                        if (liveMenberListView.getAdapter() == null) {
                            liveMenberListView.setAdapter(memberAdapter);
                        }
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 888:

                        if (memberAdapter != null) {
                            memberAdapter.notifyDataSetChanged();
                        }
                        break;
                    case NODATA:
                        // The list is hidden with INVISIBLE rather than GONE, so it keeps its
                        // layout space while the empty panel shows.
                        noMenber.setVisibility(View.VISIBLE);
                        liveMenberListView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // A separate Handler used only for the timer, so removeCallbacks in onDestroy cancels
        // polling without touching the message handler.
        pollHandler = new Handler();
        if (isRunThread) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("taolunzhibozhixing", list.size() + "changdu");
                    // Rescheduling before the request keeps a steady 2000 ms cadence whatever the
                    // request takes: a run at 2 s queues the next for 4 s even if its response
                    // arrives later.
                    pollHandler.postDelayed(runnable, 2000);
                    requstLiveMumber();
                }
            };


        }
        urlIp = Firstpage.IMAGE_URL;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVidioId = bundle.getString(Const.VIDEOID);
            Log.d("mVidioId", "这是讨论界面的ID" + mVidioId);
        }

        // Built before the first poll fires, because the MEMBERLIST case calls
        // notifyDataSetChanged on it.
        memberAdapter = new Membertadapter(getActivity(), list);
        liveMenberListView = (ListView) view.findViewById(R.id.live_menber_list);
        noMenber = (RelativeLayout) view.findViewById(R.id.rl_no_menber);

        // 启动定时器

        pollHandler.postDelayed(runnable, 2000);

        return view;
    }

    private void requstLiveMumber() {

        // POSTs liveid to the comments_member endpoint under the image base URL. Volley delivers
        // both callbacks on the main thread, so list is only changed on that thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/comments_member", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("chengyuanliebiao22", "获取到的评论信息:" + s);
                // Both the literal "[]" and "0" count as no members; any other body is parsed as a
                // JSON array.
                if ("[]".equals(s) || "0".equals(s)) {
                    handler.sendEmptyMessage(NODATA);
                } else {

                    try {
                        Log.d("chengyuanliebiao33", "获取到的评论信息:" + s);
                        Log.d("chengyuanliebiao44", "获取到的评论信息:" + s);

                        JSONArray jsonArray = new JSONArray(s);
                        // Cleared only after the body has parsed as an array, so a non-JSON body
                        // leaves the previous rows in place.
                        list.clear();
                        Log.d("chengyuanliebiao55", "获取到的评论信息:" + s);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Log.d("chengyuanliebiao66", "获取到的评论信息:" + s);
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Log.d("chengyuanliebiao77", "获取到的评论信息:" + s);

                            map.put("userid", jsonObject.getString("id"));
                            Log.d("chengyuanliebiao88", "获取到的评论信息:" + s);

                            // Avatar paths arrive relative. For example, "/a.png" is stored as
                            // Firstpage.IMAGE_URL + "/a.png", which the adapter passes to Picasso
                            // unchanged.
                            map.put("avatar_path", Firstpage.IMAGE_URL + jsonObject.getString("avatar_path"));

                            map.put("username", jsonObject.getString("username"));
                            map.put("role_id", jsonObject.getString("role_id"));

                            Log.d("chengyuanliebiao99", "获取到的评论信息:" + s);


                            list.add(map);
                            LogUtils.d("chengyuanliebiao98", list.size() + jsonObject.getString("username"));
                        }
                        LogUtils.d("chengyuanliebiao966", "成员列表：" + String.valueOf(list));
                        Message msg = new Message();
                        msg.what = MEMBERLIST;
                        // The handler reads the list field, not msg.obj, so obj only carries the
                        // same reference.
                        msg.obj = list;
                        handler.sendMessage(msg);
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
                Map<String, String> map = new HashMap<>();
                // mVidioId is read when Volley builds the request body; it is null if the
                // arguments carried no id.
                map.put("liveid", mVidioId);
                return map;
            }
        };

        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    //    讨论区成员列表适配器
    class Membertadapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> mdata;

        /**
         * Keeps the list reference itself, so the fragment's in-place updates are what getCount
         * and getView see.
         */
        public Membertadapter(Context context, List<Map<String, Object>> mdata) {
            layoutInflater = LayoutInflater.from(context);
            this.mdata = mdata;
        }

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from mdata by position. getItem and getItemId return fixed
            // values, so callers get no row data from them.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            commentViewHolder holder = null;

            // View-holder pattern: the three child views are looked up once per new row and reused
            // through the tag when the ListView recycles a row.
            if (convertView == null) {
                holder = new commentViewHolder();
                convertView = layoutInflater.inflate(R.layout.member_item, null);
                holder.memberIcon = (ImageView) convertView.findViewById(R.id.menber_icon);
                holder.memberName = (TextView) convertView.findViewById(R.id.menber_name);
                holder.memberRole = (TextView) convertView.findViewById(R.id.member_role);


                convertView.setTag(holder);
            } else {
                holder = (commentViewHolder) convertView.getTag();

            }


            // 成员列表头像
            Picasso.with(getActivity()).load(mdata.get(position).get("avatar_path").toString()).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {

                    // The source is recycled only when a new rounded bitmap was made, since
                    // Picasso expects the input to be recycled whenever a different bitmap is
                    // returned.
                    Bitmap roundBitmap = BitmapUtil.getRoundBitmap(source);
                    if (roundBitmap != null) {
                        source.recycle();
                    }
                    return roundBitmap;
                }

                @Override
                public String key() {
                    // Picasso adds this key to the URL in its cache key, so rounded results are
                    // cached apart from untransformed loads of the same image.
                    return "square()";
                }
            }).into(holder.memberIcon);


            holder.memberName.setText(mdata.get(position).get("username").toString());
            // Maps role_id values 1 to 6 to fixed labels, with 1 and 2 sharing one label. For any
            // other value no setText runs, and the view keeps whatever text it already had.
            String roleName = mdata.get(position).get("role_id").toString();
            if ("1".equals(roleName)) {
                holder.memberRole.setText("超级管理员");
            }

            if ("2".equals(roleName)) {
                holder.memberRole.setText("超级管理员");
            }
            if ("3".equals(roleName)) {

                holder.memberRole.setText("前台管理员");
            }
            if ("4".equals(roleName)) {
                holder.memberRole.setText("学生");
            }
            if ("5".equals(roleName)) {
                holder.memberRole.setText("家长");
            }
            if ("6".equals(roleName)) {
                holder.memberRole.setText("教师");
            }

            LogUtils.d("HuoquChengyuan", "成员列表：" + mdata.get(position).get("username").toString() + mdata.get(position).get("role_id").toString());
            return convertView;

        }
    }


    /**
     * Holds the three child views of one member_item row and is stored as that row's tag.
     */
    public class commentViewHolder {
        private ImageView memberIcon;
        private TextView memberName;//成员名字
        private TextView memberRole;


    }

    @Override
    public void onDestroy() {
        isRunThread = false;
        // Removing the pending run ends polling, because the Runnable reschedules itself only when
        // it runs.
        pollHandler.removeCallbacks(runnable);// 停止定时器
        super.onDestroy();
    }

}
