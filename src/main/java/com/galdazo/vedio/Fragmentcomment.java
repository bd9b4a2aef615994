/*
 * Shows the comment list for one video inside a Videostudy activity, and lets the user post text
 * comments, record and upload voice comments, and toggle praise on a comment. The first-page load,
 * RequstComment, posts to the videocomments endpoint, rebuilds the shared list of row maps and
 * sends a message to the main-thread handler. The message code decides whether the handler
 * attaches the adapter, notifies it, or also shows a toast. The adapter holds that same list
 * object, so refilling the list and notifying is what redraws the screen. Posting a comment, a
 * successful praise change, a successful upload and the broadcast each end by calling
 * RequstComment again.
 */
package com.galdazo.vedio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.VoicePlayClickListener;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.BitmapUtil;
import com.galdazo.myapplication.Utils.DialogUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MediaManager;
import com.galdazo.myapplication.Videostudy;
import com.galdazo.myapplication.View.AudioRecordButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both listener interfaces are implemented by the fragment itself. onRefresh reloads the first
 * page with REFRESHCODE, and onTouch only logs and never consumes the event.
 */
public class Fragmentcomment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {
    /**
     * Shared by reference with Commentadapter. RequstComment clears and refills it, and
     * RequstRefComment appends to it. Each map holds strings under Commentid, Content, date,
     * Praise, username, type, is_par, avatar_path, sound_path and isPlaying.
     */
    private List<Map<String, Object>> list = new ArrayList<>();        //评论容器,用于加载进listview
    private List<String> mDatas;
    private RotateAnimation animation2;                                 // 旋转动画
    private android.os.Handler handler;
    private ListView listcomment;
    private Commentadapter mAdapterItem;//评论的adapter
    private RelativeLayout mNoCommentData, mGoToComment;                     //暂时没有评论的整个布局,写有评论两字
    private boolean isVoicePlaying = false;
    private MyReceiver myReceiver;                                  //广播接收器
    private int praisecount;
    private boolean hadPraise;
    private int firstPostion;
    private String mVidioId;                                         //本课程视频的id
    private Activity activity;
    /**
     * Message codes for the handler. Code 0 attaches the adapter, REFRESHCODE notifies and toasts,
     * PRAISEREF and LOADMOREDATA only notify, and NOMOREREFDATA leaves the list as it is.
     */
    private static final int PRAISEREF = 999;
    private static final int NOMOREREFDATA = 845;
    private static final int LOADMOREDATA = 956;                     //加载更多
    private static final int REFRESHCODE = 888;                      //下拉刷新
    private boolean isPraise;                                        //是否点赞
    private boolean isSaveVoicePlaying;
    private String voiceFlag;
    /**
     * The key "voice" is set to "0" in onCreateView. getView reads it with toString, so the key
     * must exist before the first row is bound.
     */
    private Map voiceState = new HashMap<>();
    private List<Integer> voiceList = new ArrayList<>();
    private EditText mEtGoToComment;
    private EditText mEtCommentContent;
    private List<Map<String, Object>> mCommentId;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout mRlShowSofeInput;
    private ImageButton mIbSendComment, mSendComment, mChangeVoiceToText;
    /**
     * Any broadcast carrying this action makes MyReceiver reload the first page.
     */
    private static final String ACTION = "com.itc.test.SENDBROADCAST";
    private int firstPositoin = -1;
    /**
     * True while the text box is shown and the record button is hidden. The toggle button flips
     * it.
     */
    private boolean isSoftInputOpen = true;                          //键盘是否是打开的
    private AudioRecordButton mRecordButton;                          //录音键
    private RelativeLayout mTextComment;                             //文字评论编辑框
    private boolean isShengyinPlaying = false;
    private List<View> rotateAnimationsList2;
    private List<RotateAnimation> rotateAnimationsList;// 旋转动画
    private int playposition;
    private int lastVisibleItem;
    private int mPraiseBg;
    private int mVoiceBg;
    /**
     * The server base, copied from Firstpage.IMAGE_URL in onCreateView. Every request URL is built
     * from it, so it must be set before any request is queued.
     */
    private String urlIp;
    private AnimationDrawable animation;
    private View voiceAnim;
    /**
     * The start offset for RequstRefComment. It begins at 10, onRefresh sets it to 15, and each
     * appended page adds 10. RequstComment only logs it and always sends start 0.
     */
    private int count = 10;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Queues another first-page load once the view exists. Each RequstComment response clears
        // the list before adding rows, so repeated loads replace the rows rather than duplicate
        // them.
        super.onViewCreated(view, savedInstanceState);
        RequstComment(0);  //评论列表
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment, container, false);
        urlIp = Firstpage.IMAGE_URL;
        // Created here on the main thread, so it is bound to the main Looper. Volley response
        // callbacks also run on the main thread by default, so list edits and adapter updates stay
        // on one thread.
        handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        LogUtils.d("L>S22222", list.size() + "changdu");
                        // Only a first-page load sent with code 0 reaches this case. listcomment
                        // is assigned at the end of onCreateView, and the response is delivered
                        // through the main looper after onCreateView returns, so the field is set
                        // by then.
                        listcomment.setAdapter(mAdapterItem);

                        break;
                    case NOMOREREFDATA:
                        if (mAdapterItem != null) {
                        }
                        break;
                    case LOADMOREDATA:
                        if (mAdapterItem != null) {
                            mAdapterItem.notifyDataSetChanged();
                        }
                        break;

                    case REFRESHCODE:
                        if (mAdapterItem != null) {
                            LogUtils.d("RSUCC", "shuaxin刷刷胡");
                            // The refresh case also shows the success toast when the server
                            // returned an empty array, because RequstComment sends its code on
                            // that path too.
                            mAdapterItem.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case PRAISEREF:
                        if (mAdapterItem != null) {
                            mAdapterItem.notifyDataSetChanged();
                        }
                }
                super.handleMessage(msg);

            }
        };
        //注册广播接收器
        // A view made again (the fragment detached and attached) first drops the earlier view's
        // receiver.
        if (myReceiver != null) getActivity().unregisterReceiver(myReceiver);
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // Registered against the host activity, so onDestroy must unregister it through the same
        // activity.
        getActivity().registerReceiver(myReceiver, filter);
        // The arguments come from newInstance. mVidioId is read later inside each request's
        // getParams, not when the request is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVidioId = bundle.getString(Const.VIDEOID);
            Log.d("TAG", "这是pinglun界面的ID" + mVidioId);
        }
        // Queued before the adapter below exists. That is fine because the response is only
        // handled after this method returns.
        RequstComment(0);  //评论列表
        // The adapter is given the fragment's own list object, not a copy, so later clear and add
        // calls on list show up on the next notify.
        mAdapterItem = new Commentadapter(getActivity(), list);
        LogUtils.d("L>S", list.size() + "changdu");
        voiceState.put("voice", "0");
        mGoToComment = (RelativeLayout) view.findViewById(R.id.ll_go_to_comment); //进入编辑评论情况
        mNoCommentData = (RelativeLayout) view.findViewById(R.id.rl_no_comment);
        mRlShowSofeInput = (RelativeLayout) view.findViewById(R.id.rl_comment_sofeinput);  //显示键盘
        mIbSendComment = (ImageButton) view.findViewById(R.id.ib_send_comment);
        /***************录音**********************/
        mRecordButton = (AudioRecordButton) view.findViewById(R.id.btn_Record);
        // When recording ends, MyAudioRecordFinishListener uploads the file and reloads the list
        // on success.
        mRecordButton.setAudioRecordFinishListener(new MyAudioRecordFinishListener());
        /*****************发送评论*****************************/
        mSendComment = (ImageButton) view.findViewById(R.id.btn_send_comment_go);
        mTextComment = (RelativeLayout) view.findViewById(R.id.rl_text_comment);
        mChangeVoiceToText = (ImageButton) view.findViewById(R.id.ib_voice_text_change);
        mEtGoToComment = (EditText) view.findViewById(R.id.et_comment_go);
        //当输入框里面的值发生改变的时候
        mEtGoToComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.d("CHANGE", "变化后:" + s + ";" + start + ";" + before + ";" + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (TextUtils.isEmpty(editable))

                    return;
            }
        });
        //软键盘相关设置
        mRlShowSofeInput.setFocusable(true);
        mRlShowSofeInput.setFocusableInTouchMode(true);
        mRlShowSofeInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInputFromInputMethod(mRlShowSofeInput.getWindowToken(), 0);
        /******************软键盘和录音键改变******************************/
        mChangeVoiceToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first click, isSoftInputOpen is true: the record button appears, the text
                // box hides, the keyboard is dismissed and the icon switches to the keyboard
                // image. The next click reverses all of this.
                if (isSoftInputOpen) {
                    mRecordButton.setVisibility(View.VISIBLE);
                    mTextComment.setVisibility(View.INVISIBLE);
                /*去掉键盘*/
                    DialogUtil.hideSoftInput(getActivity());
                    mChangeVoiceToText.setBackgroundResource(R.mipmap.sofe_input_comment_icon);
                    isSoftInputOpen = false;
                } else {
                    mRecordButton.setVisibility(View.INVISIBLE);
                    mTextComment.setVisibility(View.VISIBLE);
                    mChangeVoiceToText.setBackgroundResource(R.mipmap.voice_comment_icon);
                    isSoftInputOpen = true;
                }
            }
        });
        /*发送评论*/
        mSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time into a final local. getParams runs later on
                // Volley's thread, so edits made after the click do not change what is sent.
                final String content = mEtGoToComment.getText().toString();
                // Empty text only shows a toast and sends nothing. Whitespace-only text is not
                // empty under TextUtils.isEmpty, so it is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "请输入评论内容！", Toast.LENGTH_SHORT).show();
                } else {
                    //评论
                    StringRequest commentRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/comments", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.d("COMMENT", "评论结果" + s);
                            // Any success body clears the input, hides the keyboard and reloads
                            // page 0, without checking what the server said.
                            mEtGoToComment.setText("");
                            /*去掉键盘*/
                            DialogUtil.hideSoftInput(getActivity());
                            RequstComment(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }) {
                        //这里设置的是请求体,就是要往服务器发什么数据过去
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("videoid", mVidioId);
                            map.put("content", content);
                            // Text comments always carry score "0".
                            map.put("score", "0");
                            // The time is formatted with the device's default time zone in the
                            // pattern year-month-day hour:minute, with no seconds.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            map.put("date", formatter.format(new Date(System.currentTimeMillis())));
                            map.put("userid", Const.getUseId(getActivity()));
                            return map;
                        }
                    };

                    SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(commentRequest);

                }
            }
        });
        // This is assigned last. Handler case 0 depends on it being set before any first-page
        // response arrives.
        listcomment = (ListView) view.findViewById(R.id.list_comment);
        return view;
    }

    //下拉刷新加载评论
    //实现下拉刷新的方法
    @Override
    public void onRefresh() {
        LogUtils.d("SWIREF", "onRefresh正在刷新。");
        // Sets the paging offset to 15 for later RequstRefComment calls. The reload itself still
        // fetches from start 0 with REFRESHCODE.
        count = 15;
        RequstComment(REFRESHCODE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int downY = 0, moveY = 0, upY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upY = (int) event.getRawY();
                break;
        }
        LogUtils.d("HUADONGJULISHN", "滑动距离是：" + (downY - moveY));
        // Returning false lets the touched view keep handling the event.
        return false;
    }

    /**
     * Appends one page starting at count instead of replacing the list. For example, with count 15
     * it sends start 15 and size 15, and after a non-empty reply count becomes 25.
     */
    private void RequstRefComment(final int what) {
        StringRequest nextPageRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/videocomments", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("NEWCONMENCONTENT", "获取到的评论信息。。。。。。。。。。。" + s);
                // The comparison is against the exact string "[]". Any other body, even an empty
                // array with spaces, goes to the JSON parse.
                if ("[]".equals(s)) {
                    handler.sendEmptyMessage(NOMOREREFDATA);
                } else {
                    mNoCommentData.setVisibility(View.INVISIBLE);
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            Log.i("ERER", "老师的名字是：" + object.getString("username"));
                            map.put("Commentid", object.getString("Commentid"));
                            map.put("Content", object.getString("Content"));
                            map.put("date", object.getString("date"));
                            map.put("Praise", object.getString("Praise"));
                            map.put("username", object.getString("username"));
                            map.put("type", object.getString("type"));
                            map.put("is_par", object.getString("is_par"));
                            // The server returns relative paths, which are prefixed with the base
                            // URL so Picasso and the voice player get full URLs.
                            map.put("avatar_path", Firstpage.IMAGE_URL + object.getString("avatar_path"));
                            map.put("sound_path", Firstpage.IMAGE_URL + object.getString("sound_path"));
                            // Every row starts as not playing.
                            map.put("isPlaying", "0");
                            list.add(map);
                            LogUtils.d("Succ", list.size() + "");
                        }
                        // The message carries the whole shared list. The handler itself only calls
                        // notifyDataSetChanged, because the adapter already holds this list.
                        Message message = new Message();
                        message.what = what;
                        message.obj = list;
                        handler.sendMessage(message);
                        count = count + 10;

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
                LogUtils.d("COUNT", "从第几个开始：" + count);
                map.put("ID", mVidioId);
                map.put("userid", Const.getUseId(getActivity()));
                map.put("start", count + "");
                map.put("size", "15");
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(nextPageRequest);
    }

    /**
     * Fetches the first 15 comments (start 0) and replaces the list with them. For example, if the
     * server returns three rows, the list is cleared, three maps are added, and a message with
     * code what goes to the handler, where code 0 attaches the adapter.
     */
    private void RequstComment(final int what) {
        StringRequest commentsRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/videocomments", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("NEWCONMENCONTENT", "获取到的评论信息。。。。。。。。。。。" + s);
                if ("[]".equals(s)) {
                    // On an empty reply the placeholder is shown and the list is not cleared. The
                    // code is still sent, so case 0 attaches the adapter and a refresh still gets
                    // its toast.
                    mNoCommentData.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(what);
                } else {
                    mNoCommentData.setVisibility(View.INVISIBLE);
                    try {
                        // The top-level array is parsed before clear. A body that is not a JSON
                        // array throws here and leaves the old rows in place.
                        JSONArray jsonArray = new JSONArray(s);
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            Log.i("ERER", "老师的名字是：" + object.getString("username"));
                            map.put("Commentid", object.getString("Commentid"));
                            map.put("Content", object.getString("Content"));
                            map.put("date", object.getString("date"));
                            map.put("Praise", object.getString("Praise"));
                            map.put("username", object.getString("username"));
                            map.put("type", object.getString("type"));
                            map.put("is_par", object.getString("is_par"));
                            map.put("avatar_path", Firstpage.IMAGE_URL + object.getString("avatar_path"));
                            map.put("sound_path", Firstpage.IMAGE_URL + object.getString("sound_path"));
                            map.put("isPlaying", "0");
                            list.add(map);
                            LogUtils.d("Succ", list.size() + "");
                        }
                        Message message = new Message();
                        message.what = what;
                        message.obj = list;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A row missing a field leaves the list cleared and cut short: show it.
                        handler.sendEmptyMessage(what);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) { }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                LogUtils.d("COUNT", "从第几个开始：" + count);
                map.put("ID", mVidioId);
                map.put("userid", Const.getUseId(getActivity()));
                map.put("start", "0");
                map.put("size", "15");
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(commentsRequest);
    }

    class Recorder {

        /**
         * The recording length as passed to onFinish, and the path of the recorded file on the
         * device.
         */
        float audioLength;
        String filePath;

        public Recorder(float audioLength, String filePath) {
            super();
            this.audioLength = audioLength;
            this.filePath = filePath;
        }

        public float getAudioLength() {
            return audioLength;
        }

        public void setAudioLength(float audioLength) {
            this.audioLength = audioLength;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

    }

    // 录音结束后在后台线程上传语音评论
    class MyAudioRecordFinishListener implements AudioRecordButton.AudioRecordFinishListener {

        @Override
        public void onFinish(float second, String filePath) {
            Recorder recorder = new Recorder(second, filePath);
            Log.d("VOICEPATH", "Activity中语音路径是：" + filePath);
            final File voiceFile = new File(filePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Fragmentcomment.this.uploadFile(voiceFile, urlIp + "/manage.php/rpc/comments_voice");
                }
            }).start();
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    class Commentadapter extends BaseAdapter {
        /**
         * Built once in the constructor from the context and reused for every row.
         */
        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> mdata;

        public Commentadapter(Context context, List<Map<String, Object>> data) {
            this.layoutInflater = LayoutInflater.from(context);
            this.mdata = data;
            // The constructor casts the context to Videostudy and stores it in the fragment's
            // activity field, so the fragment must be hosted by Videostudy or construction throws
            // ClassCastException.
            activity = (Videostudy) context;
        }

        @Override
        public int getCount() {
            // The count tracks the shared list, so a clear followed by adds shows the new rows
            // once the adapter is notified.
            return mdata.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final commentViewHolder holder;
            int praise = Integer.parseInt(mdata.get(mdata.size() - 1 - position).get("Praise").toString());
            praisecount = praise;
            isPraise = Const.isPraise(getActivity(), (position + mVidioId));
            isSaveVoicePlaying = Const.isVoicePlaying(getActivity(), (position + mVidioId));
            voiceFlag = voiceState.get("voice").toString();
            // A standard view-holder pattern. A view is inflated only when no recycled one is
            // passed in, and the holder's widget references ride on the view's tag.
            if (convertView == null) {
                holder = new commentViewHolder(position);
                convertView = layoutInflater.inflate(R.layout.commentitem, null);
                holder.student_img = (ImageView) convertView.findViewById(R.id.student_img);
                holder.student_name = (TextView) convertView.findViewById(R.id.student_name);
                holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.like_img = (ImageView) convertView.findViewById(R.id.ib_praise);
                holder.like_people = (TextView) convertView.findViewById(R.id.like_people);
                holder.text_comment = (TextView) convertView.findViewById(R.id.text_comment);
                holder.framelayoutVoice = (FrameLayout) convertView.findViewById(R.id.layout_voice);
                holder.voiceAnimImage = (ImageView) convertView.findViewById(R.id.voiceAnim);
                convertView.setTag(holder);
            } else {
                holder = (commentViewHolder) convertView.getTag();
            }
            //播放语音  下载得到音频在播放
            holder.framelayoutVoice.setOnClickListener(
                    new VoicePlayClickListener(
                            mdata.get(position).get("sound_path").toString(),holder.voiceAnimImage, this,activity)) ;
            // The row shows the running animation only when the activity's playMsgId equals this
            // row's sound_path and the static isPlaying flag is set. Any other row gets the still
            // icon, so a recycled view does not keep a stale animation.
            if (((Videostudy) activity).playMsgId != null
                    && ((Videostudy) activity).playMsgId.equals(mdata.get(position).get("sound_path").toString())
                    && VoicePlayClickListener.isPlaying) {
                Log.d("yuyinxinxi", "语音信息："+((Videostudy) activity).playMsgId +"和1"+((Videostudy) activity).playMsgId+ "和2" + mdata.get(position).get("sound_path").toString()+ "和3" + VoicePlayClickListener.isPlaying);
                holder.voiceAnimImage.setImageResource(R.drawable.anim_play_audio);
                AnimationDrawable voiceAnimation = (AnimationDrawable) holder.voiceAnimImage.getDrawable();
                voiceAnimation.start();
            } else {
                Log.d("yuyinxinxi222", "语音信息："+((Videostudy) activity).playMsgId +"和1"+((Videostudy) activity).playMsgId+ "和2" + mdata.get(position).get("sound_path").toString()+ "和3" + VoicePlayClickListener.isPlaying);
                holder.voiceAnimImage.setImageResource(R.mipmap.volume_ripple);
            }
            //是否点赞
            LogUtils.d("ISPP", "是否已经点赞：" + "1".equals(mdata.get(position).get("is_par")));
            // An is_par value of "1" means the current user has already praised this comment,
            // which selects the pressed icon.
            if ("1".equals(mdata.get(position).get("is_par").toString())) {
                holder.like_img.setBackgroundResource(R.mipmap.play_but_like_down_praise);
            } else {
                holder.like_img.setBackgroundResource(R.mipmap.play_but_like_up_praise);
            }
            //是否有语音
            if ("1".equals(mdata.get(position).get("type").toString())) {
                LogUtils.d("VOCE", "语音：" + ("1".equals(mdata.get(position).get("type").toString())));
                // A type of "1" marks a text comment: the voice frame is hidden and the text is
                // shown. Any other type shows the voice frame instead.
                holder.framelayoutVoice.setVisibility(View.INVISIBLE);
                holder.text_comment.setVisibility(View.VISIBLE);
            } else {
                LogUtils.d("VOCE", "语音：" + ("1".equals(mdata.get(position).get("type").toString())));
                holder.framelayoutVoice.setVisibility(View.VISIBLE);
                holder.text_comment.setVisibility(View.INVISIBLE);
            }
            // The avatar is loaded asynchronously into the row's image.
            Picasso.with(getActivity())
                    .load(mdata.get(position).get("avatar_path").toString())
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // When a rounded copy is returned, the source is recycled, as Picasso
                            // expects when a transform returns a different bitmap. A null result
                            // leaves the source alone.
                            Bitmap newBitmap = BitmapUtil.getRoundBitmap(source);
                            if (newBitmap != null) {
                                source.recycle();
                            }
                            return newBitmap;
                        }
                        @Override
                        public String key() {
                            // Picasso uses this key as part of its cache key, so every load that
                            // uses this transform shares the same key text.
                            return "square()";
                        }
                    })
                    .into(holder.student_img);
            holder.student_name.setText(mdata.get(position).get("username").toString());
            holder.comment_time.setText(mdata.get(position).get("date").toString());
            holder.text_comment.setText(mdata.get(position).get("Content").toString());
            LogUtils.d("VOCE", mdata.size() + "语音：" + ("1".equals(mdata.get(position).get("type").toString())));
            // Praise is parsed as an int before display, so a non-numeric value throws
            // NumberFormatException while the row is being bound.
            holder.like_people.setText("" + Integer.parseInt(mdata.get(position).get("Praise").toString()));
            //点赞
            holder.like_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //已点赞时取消点赞
                    if ("1".equals(mdata.get(position).get("is_par").toString())) {
                        StringRequest unpraiseRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/delpraise", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("PRAISERESULT", "点赞结果是222。。。。。。。。。。。" + s);
                                // Only the reply "1" counts as success. The icon is switched at
                                // once, and a PRAISEREF reload then brings the server's count and
                                // is_par into the list.
                                if ("1".equals(s)) {
                                    holder.like_img.setBackgroundResource(R.mipmap.play_but_like_up_praise);
                                    RequstComment(PRAISEREF);
                                }
                                try {
                                    JSONArray jsonArray = new JSONArray(s);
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
                                Map<String, String> map = new HashMap<>();
                                Log.d("PRAISEIDID", "点赞的id。。。。。。。。。。。" + mdata.get(position).get("Commentid").toString());
                                // The comment id, user id and video id identify which praise to
                                // remove.
                                map.put("Commentid", mdata.get(position).get("Commentid").toString());
                                map.put("userid", Const.getUseId(getActivity()));
                                map.put("videoid", mVidioId);
                                return map;
                            }
                        };
                        // Praise requests go through the shared request queue, as the other
                        // requests here do.
                        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(unpraiseRequest);
                    } else {
                        // This mirrors the removal branch but posts to praise. On the reply "1" it
                        // shows the pressed icon and reloads.
                        StringRequest praiseRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/praise", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("PRAISERESULT", "点赞结果是222。。。。。。。。。。。" + s);
                                if ("1".equals(s)) {
                                    holder.like_img.setBackgroundResource(R.mipmap.play_but_like_down_praise);
                                    RequstComment(PRAISEREF);
                                }
                                try {
                                    JSONArray jsonArray = new JSONArray(s);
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
                                Map<String, String> map = new HashMap<>();
                                Log.d("PRAISEIDID", "点赞的id。。。。。。。。。。。" + mdata.get(position).get("Commentid").toString());
                                map.put("Commentid", mdata.get(position).get("Commentid").toString());
                                map.put("userid", Const.getUseId(getActivity()));
                                map.put("videoid", mVidioId);
                                return map;
                            }
                        };
                        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(praiseRequest);

                    }
                }
            });
            return convertView;
        }
    }

    protected void resetViewHolder(commentViewHolder viewHolder) {
        viewHolder.voiceAnimImage.setBackgroundResource(net.ossrs.yasea.R.mipmap.ic_launcher);
    }

    /*广播接收*/
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("commentAdapter145", "获取到的广播:" + list + "汉德勒：" + handler + "原来：");
            LogUtils.d("commentAdapter14533", "获取到的广播:");
            // Reloads the first page with PRAISEREF, so the rows are replaced and the adapter is
            // notified without a toast.
            RequstComment(PRAISEREF);
        }

    }

    /*点赞*/
    private void RequstPraise(final int position) {
        // Sends only the comment id, taken from the list at this position in list order.
        StringRequest praiseRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/praise", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("PRAISE", "点赞返回结果是。。。。。。。。。。。" + s);
                try {
                    JSONArray jsonArray = new JSONArray(s);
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
                Map<String, String> map = new HashMap<>();
                map.put("Commentid", list.get(position).get("Commentid").toString());
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(getActivity()).addToRequestQueue(praiseRequest);
    }

    /**
     * Builds a single-part multipart/form-data body by hand and posts it with HttpURLConnection.
     * The body is the opening boundary line, the part headers, a blank line, the raw file bytes,
     * CRLF, and the closing boundary.
     */
    private boolean uploadFile(File file, String RequestURL) {
        // A random UUID per upload keeps the boundary text unlikely to occur inside the audio
        // bytes.
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识   随机生成
        String PREFIX = "--";
        String LINE_END = "\r\n";
        try {

            //create request header
            //multipart/form-data

            String CONTENT_TYPE = "multipart/form-data"; //内容类型

            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 8000 ms, which raises an IOException that
            // is caught below.
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            conn.setDoInput(true); //允许输入流
            conn.setDoOutput(true); //允许输出流
            conn.setUseCaches(false); //不允许使用缓存
            conn.setRequestMethod("POST"); //请求方式
            conn.setRequestProperty("Charset", "UTF-8");  //设置编码
            conn.setRequestProperty("connection", "keep-alive");
            // The boundary declared in this header must match the one written in the body, or the
            // server cannot split the parts.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            if (file != null) {
                /** * 当文件不为空时执行上传 */
                OutputStream outputSteam = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputSteam);

                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /** *  * 这里重点注意：  *name里面的值为服务器端需要的key 只有这个key 才可以得到对应的文件  */
                sb.append("Content-Disposition: form-data; name=\"CommentSound\"; filename=\"" + file.getAbsolutePath() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=UTF-8" + LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // The file is copied in 1024-byte chunks. read returns -1 at end of file, which
                // ends the loop.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                dos.write(LINE_END.getBytes());
                // The closing boundary is the boundary with "--" both before and after it,
                // followed by CRLF.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();
                /** * 获取响应码 200=成功 */
                int res = conn.getResponseCode();
                Log.e("response", "上传响应吗response code:" + res + "文件名：" + file.getAbsolutePath());
                if (res == 200) {
                    // Runs on the upload thread. RequstComment only queues a Volley request, and
                    // the response is handled on the main thread.
                    RequstComment(0);  //评论列表
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False is returned for a null file, any status other than 200, or a caught exception.
        return false;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class commentViewHolder {
        private TextView text_comment;
        private ImageView like_img;
        private ImageView voiceAnimImage;
        private TextView student_name;
        private TextView comment_time;                     //评论时间
        private TextView like_people;                      //点赞人数
        private ImageView student_img;                     //评论的人头像
        private FrameLayout framelayoutVoice;
        /**
         * This is the position the row had when its view was first inflated. Recycling keeps the
         * holder, so the stored value does not follow later bindings.
         */
        private Integer position;

        public commentViewHolder(Integer position) {
            this.position = position;
        }

        public int getP() {
            return position;
        }
    }

    //用于在fragment显示第二个Activity（视频）时传递信息
    public static Fragmentcomment newInstance(String videoid) {
        // The id is stored under Const.VIDEOID, the key onCreateView reads back into mVidioId.
        Bundle args = new Bundle();
        args.putString(Const.VIDEOID, videoid);
        Fragmentcomment fragment = new Fragmentcomment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        isPraise = false;
        mPraiseBg = R.mipmap.play_but_like_up;
        // Unregisters the receiver registered in onCreateView, then releases the shared
        // MediaManager player after the fragment's own teardown.
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
        super.onDestroy();

        MediaManager.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused while the fragment is not in the foreground and resumed in onResume.
        MediaManager.pause();
    }

    @Override
    public void onResume() {
        // Reloads the first page on every resume, so returning to this screen shows a fresh list.
        // On first display this adds another load after those queued in onCreateView and
        // onViewCreated.
        RequstComment(0);
        super.onResume();
        MediaManager.resume();
    }
}
