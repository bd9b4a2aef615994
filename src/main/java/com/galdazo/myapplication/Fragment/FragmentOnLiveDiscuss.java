/*
 * Shows the comment list of one live stream, whose id comes from the fragment arguments.
 * onCreateView sets up the Handler, the adapter and a broadcast receiver, then fetches the
 * comments. Each fetch, first or triggered by a broadcast, refills the shared list in place and
 * sends the Handler a code. The Handler either shows the list and notifies the adapter, or hides
 * the list and shows the empty view. The receiver registered on the activity in onCreateView is
 * unregistered in onDestroyView.
 */
package com.galdazo.myapplication.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.galdazo.myapplication.Utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播的讨论页面：显示直播的评论列表。
 * 直播页面提交评论成功后发出广播 com.czz.test.SENDBROADCAST，收到后重新获取评论列表。
 */
public class FragmentOnLiveDiscuss extends Fragment {
    private ListView liveCommentListView;
    private RelativeLayout noComment;
    /**
     * Holds the same list object as the field list, so refilling list is what the adapter draws.
     */
    private LiveCommentAdapter commentAdapter;
    private String urlIp;
    private String mVidioId;
    /**
     * These two values only need to differ from each other. The Handler switches on them to pick
     * which view is shown.
     */
    private static final int COMMENTLIST = 999;
    private static final int NODATA = 956;
    /**
     * Must match the action the live page sends after a comment is posted. Otherwise this list
     * never refreshes.
     */
    private final static String ACTION = "com.czz.test.SENDBROADCAST";//直播页面提交评论后的广播
    private CommentReceiver commentReceiver;
    /**
     * Created in onCreateView without a looper argument, so it is bound to the main thread's
     * looper.
     */
    private Handler handler;
    /**
     * Cleared and refilled in place on each fetch, never replaced, because the adapter keeps this
     * reference.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    //获取直播页面传递的ID
    public static FragmentOnLiveDiscuss newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(Const.VIDEOID, id);
        FragmentOnLiveDiscuss fragment = new FragmentOnLiveDiscuss();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.on_live_disscuss, container, false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case COMMENTLIST:
                        // A non-empty fetch shows the list and hides the no-comment view, then
                        // redraws from the refreshed list.
                        noComment.setVisibility(View.GONE);
                        liveCommentListView.setVisibility(View.VISIBLE);
                        commentAdapter.notifyDataSetChanged();
                        break;
                    case NODATA:
                        // INVISIBLE keeps the list's space in the layout while the empty view
                        // shows.
                        noComment.setVisibility(View.VISIBLE);
                        liveCommentListView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Read from Firstpage every time the view is created, then reused for every request of
        // this view.
        urlIp = Firstpage.IMAGE_URL;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the id stays null, and that null is what getParams sends as
            // liveid.
            mVidioId = bundle.getString(Const.VIDEOID);
            Log.d("mVidioId", "这是讨论界面的ID" + mVidioId);
        }

        liveCommentListView = (ListView) view.findViewById(R.id.list_comment);
        noComment = (RelativeLayout) view.findViewById(R.id.rl_no_comment);
        // Built with the field list itself, so later changes to it show after
        // notifyDataSetChanged.
        commentAdapter = new LiveCommentAdapter(getActivity(), list);
        liveCommentListView.setAdapter(commentAdapter);

        //注册广播接收者，评论提交成功后刷新列表
        commentReceiver = new CommentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // Registered on the activity, not the fragment, so it must be unregistered in
        // onDestroyView to match this call.
        getActivity().registerReceiver(commentReceiver, filter);

        // Runs after the adapter and handler exist, because the response callback uses both.
        requstLiveComments();
        return view;
    }

    /**
     * 获取直播的评论列表
     */
    private void requstLiveComments() {
        // Each call queues a new POST, so a run of broadcasts can put several fetches in flight,
        // each of which rebuilds the list.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/get_live_comments", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("livecommentlist", "获取到的直播评论:" + s);
                // Only the exact text "[]" counts as empty. Any other text goes to the parser,
                // where an empty array still clears the list but then shows the list view.
                if ("[]".equals(s)) {
                    list.clear();
                    // The adapter is told of the cleared list before the Handler hides it, so the
                    // old rows are not drawn again.
                    commentAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(NODATA);
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        // Cleared only after the JSONArray is parsed, so text that is not a JSON
                        // array leaves the previous comments in place.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // getString throws when a key is missing, which stops the loop and
                            // sends no message.
                            map.put("username", jsonObject.getString("username"));
                            map.put("content", jsonObject.getString("content"));
                            map.put("time", jsonObject.getString("time"));
                            list.add(map);
                        }
                        LogUtils.d("livecommentlist", "评论条数：" + list.size());
                        // The Handler does the view switch and the adapter notify, keeping both in
                        // one place for this fetch and for the empty case.
                        handler.sendEmptyMessage(COMMENTLIST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped, so the list keeps whatever the last successful fetch
            // left.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Read when Volley builds the body, so the value set in onCreateView is the one
                // sent.
                map.put("liveid", mVidioId);
                return map;
            }
        };

        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    //直播评论列表适配器
    class LiveCommentAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> mdata;

        public LiveCommentAdapter(Context context, List<Map<String, Object>> mdata) {
            layoutInflater = LayoutInflater.from(context);
            this.mdata = mdata;
        }

        @Override
        public int getCount() {
            // Tracks the shared list's current size, so the row count changes as soon as the list
            // is refilled.
            return mdata.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound straight from mdata in getView, so no item object or id is handed
            // out.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = layoutInflater.inflate(R.layout.on_live_disscuss_item, parent, false);
                holder.commentName = (TextView) convertView.findViewById(R.id.tv_live_comment_name);
                holder.commentTime = (TextView) convertView.findViewById(R.id.tv_live_comment_time);
                holder.commentContent = (TextView) convertView.findViewById(R.id.tv_live_comment_content);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // Each map value is a String put there by the response parser, so toString returns it
            // unchanged.
            holder.commentName.setText(mdata.get(position).get("username").toString());
            holder.commentTime.setText(mdata.get(position).get("time").toString());
            holder.commentContent.setText(mdata.get(position).get("content").toString());
            return convertView;
        }
    }

    /**
     * Cached in each row's tag so that rebinding a recycled row skips the three lookups.
     */
    class CommentViewHolder {
        private TextView commentName;
        private TextView commentTime;
        private TextView commentContent;
    }

    /**
     * 广播接收器：评论提交成功后重新获取评论列表
     */
    class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("livecommentlist", "收到评论提交的广播");
            // Every broadcast triggers a full fetch that replaces the list, not an append of the
            // new comment.
            requstLiveComments();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super, while getActivity still returns the activity the receiver was
        // registered on.
        getActivity().unregisterReceiver(commentReceiver);//注销广播接收者
        super.onDestroyView();
    }
}
