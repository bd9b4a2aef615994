/*
 * Plays a live course stream at the top of the screen and shows three swipeable panels below it
 * (discussion, members and teacher), with a comment box visible only on the discussion panel.
 * onCreate reads the stream path, live id and course name from the launching Intent, configures
 * the JjVideoView player before giving it the path and starting it, then builds the pager in
 * initView and sizes the tab underline in initTabLineWidth, in that order. Comments are posted
 * with Volley; a reply of "1" sends a broadcast to this page's own receiver and clears the input.
 * Leaving by the back key or the back arrow posts an exit request with the live id and user id,
 * and rotating to landscape hides the title and comment bars and goes full screen.
 */
package com.galdazo.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.OnJjBufferStartListener;
import cn.com.video.venvy.param.OnJjBufferingUpdateListener;
import cn.com.video.venvy.param.OnJjCompletionListener;
import cn.com.video.venvy.param.OnJjOnOpenFailedListener;
import cn.com.video.venvy.param.OnJjOpenSuccessListener;
import cn.com.video.venvy.widget.TsetMediaContoller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Adapter.FragmentAdapter;
import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.Fragment.FragmentOnLiveDiscuss;
import com.galdazo.myapplication.Fragment.FragmentOnLiveMember;
import com.galdazo.myapplication.Fragment.FragmentOnLiveTeacher;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.DialogUtil;
import com.galdazo.myapplication.Utils.HideIMEUtil;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MzxActivityCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播的内容页面
 */

public class ActivityOnLive extends AppCompatActivity {

    /**
     * Stream address from the Intent extra "path", handed to the player once in onCreate.
     */
    private String path;
    private LinearLayout mTabDiscuss;//评论
    private LinearLayout mTabMember;
    private LinearLayout mTabTeacher;
    private TextView mTabDiscussTv;//评论
    private TextView mTabMemberTv;
    private TextView mTabTeacherTv;
    private ImageView mTabLineIv;
    private ViewPager mPageVp;
    private FragmentAdapter mFragmentAdapter;

    private EditText mEtSendComment;//发布评论的输入框
    private ImageButton mBtnSendLiveComment;
    private MyReceiver myReceiver;//创建广播接收者对象

    private TextView mTvVideoTitle;
    /**
     * Static, so it keeps the id from the latest onCreate of any instance; both POST requests and
     * all three fragments take their live id from here.
     */
    private static String liveId;//拿到视频课程的id
    public String playMsgId;
    private static String mVidioId;//视频的id

    private RelativeLayout mBack;//返回按钮
    public static final String fragment1Tag = "fragment1";
    public static final String fragment2Tag = "fragment2";
    public static final String fragment3Tag = "fragment3";
    /**
     * Assigned only through setListView.
     */
    private static ListView commentList;//评论列表
    private static Handler handler;
    private View load_video;
    private static List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Copied from Firstpage.IMAGE_URL in onCreate. The comment request builds its address from
     * this field, while the exit request reads Firstpage.IMAGE_URL directly; both give the same
     * base once onCreate has run.
     */
    private static String urlIp;//基础的url地址
    /**
     * Read once in onCreate and sent as the userid form field in both POST requests.
     */
    private static String Userid;//用户的id
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * The same action string is used for the IntentFilter and for the Intent sent after a
     * successful comment, which is how that broadcast reaches MyReceiver.
     */
    private final static String ACTION = "com.czz.test.SENDBROADCAST";//广播接收者 的Action及其地址
    /**
     * Index of the selected page: 0 discussion, 1 members, 2 teacher. Written only in
     * onPageSelected. onPageScrolled reads it to tell which way a swipe goes, and
     * onConfigurationChanged reads it to decide whether the comment box comes back in portrait.
     */
    private int currentIndex;//设置当前 所在tab 中的位置
    /**
     * Display width in pixels, set in initTabLineWidth; it stays 0 until then.
     */
    private int screenWidth;

    private TextView liveVedioName;//直播的名称
    private RelativeLayout rlVideoTitle;//带标题的PlayView的父布局
    private RelativeLayout rlComment;//评论框的父布局
    private FragmentOnLiveDiscuss fragmentOnLiveDiscuss;
    private FragmentOnLiveMember fragmentOnLiveMember;
    private FragmentOnLiveTeacher fragmentOnLiveTeacher;


    private JjVideoView mVideoView;
    private int replay_tag = 0;//全屏和小屏切换的变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_live);

        // Adds this page to the app's activity collector; onDestroy takes it out again.
        MzxActivityCollector.addActivity(this);
        HideIMEUtil.wrap(this);

        //注册广播接收者
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);//只有持有相同的action的接受者才能收到此广播
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(myReceiver, filter);

        //获取上一级传入的数据
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        liveId = intent.getStringExtra("liveid");
        String name = intent.getStringExtra("coursename");

        // Loading overlay. Only the open-success callback hides it, so it stays on screen if
        // opening fails.
        load_video = findViewById(R.id.sdk_ijk_progress_bar_layout);
        urlIp = Firstpage.IMAGE_URL;//基础地址
        Userid = Const.getUseId(getApplication());

        liveVedioName = (TextView) findViewById(R.id.live_video_name);
        rlVideoTitle = (RelativeLayout) findViewById(R.id.relative_vedio_title);
        rlComment = (RelativeLayout) findViewById(R.id.rl_comment_sofeinput);

        mVideoView = (JjVideoView) findViewById(R.id.video);

        liveVedioName.setText(name);

        //设置视频的标题
        mVideoView.setVideoJjTitle(name);

        //需要放在open之前

        mVideoView.setMediaController(new TsetMediaContoller(this));
        mVideoView.setMediaCodecEnabled(true);

        //需要在设置位置视频地址之前设置
        mVideoView.setVideoJjAppKey("YOUR_APP_KEY");
        mVideoView.setVideoJjPageName("com.galdazo.myapplication");

        mVideoView.setVideoJjType(2);

        //视频地址
        mVideoView.setResourceVideo(path);
        // Called after all the setup calls above, matching the ordering notes on them; the
        // listeners below are attached afterwards.
        mVideoView.start();
        // 监听打开视频成功
        mVideoView.setOnJjOpenSuccess(new OnJjOpenSuccessListener() {
            @Override
            public void onJjOpenSuccess() {
                load_video.setVisibility(View.GONE);
                // 打开视频成功的监听设置
            }
        });

        //监听开始缓冲的值
        mVideoView.setOnJjBufferStart(new OnJjBufferStartListener() {
            @Override
            public void onJjBufferStartListener(int progress) {
                Log.e("Video++", "====================缓冲值=====" + progress);
            }
        });

        mVideoView.setOnJjBufferingUpdateListener(new OnJjBufferingUpdateListener() {
            @Override
            public void onJjBufferingUpdate(int percent) {
                // 获取当前缓冲率，percent用 100分制表示
            }
        });

        // 监听视频完成
        mVideoView.setOnJjCompletionListener(new OnJjCompletionListener() {
            @Override
            public void onJjCompletion() {
                // Puts the player back into its reset state when playback ends.
                mVideoView.setVideoJjResetState();
            }
        });


        // 打开视频异常监听,
        mVideoView.setOnJjOpenFailedListener(new OnJjOnOpenFailedListener() {
            @Override
            public boolean onJjOpenFailed(int what, int extra) {
                Log.e("Video++", "====================缓冲值=====22" + what + "失败" + extra);
                //返回true 在异常下面显示一个帮助信息，返回false不显示帮助信息
                return false;
            }
        });

        // initView must run before initTabLineWidth, because initView binds mTabLineIv, whose
        // layout params initTabLineWidth changes.
        initView();
        initTabLineWidth();


    }

    //设置评论的ListView
    public static void setListView(ListView listView) {
        // Keeps the given view in a static field, so it outlives this instance until it is
        // replaced.
        commentList = listView;
    }


    /**
     * 获取显示箭头图片的屏幕宽度
     */

    private void initTabLineWidth() {


        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;//获取屏幕的宽度

        // Assumes the underline's parent is a FrameLayout; the cast fails otherwise.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // This 70 px width is the same constant that the position formula in onPageScrolled
        // subtracts to centre the underline within a third of the screen, so the two must change
        // together.
        lp.width = 70;//通过控件的 layoutParams来动态 控制控件的展示
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * 点击手机的返回键，切换成竖屏
     */
    @Override
    public void onBackPressed() {
        // In landscape, the first back press only asks for portrait and keeps the page open. A
        // press in portrait posts the exit request and then lets the default back handling close
        // the activity.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            RequstExitLookLive();
            super.onBackPressed();
        }
    }

    /*
            屏幕翻转回调的监听方法
            */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clears the full-screen and no-limits flags first, so every change starts from the
        // portrait state; the landscape branch below adds them back. Without this, a return to
        // portrait would keep the status bar hidden.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Portrait shows the title bar again, and the comment box only on the discussion tab.
        rlVideoTitle.setVisibility(View.VISIBLE);
        rlComment.setVisibility(currentIndex == 0 ? View.VISIBLE : View.GONE);


        LogUtils.d("yingcangbuju", "开始隐藏");
        // Orientation is read from the activity's resources rather than from newConfig.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)//切换到横屏
        {

            LogUtils.d("yingcangbuju", "开始隐藏22");
            //最顶部的标题栏目的父布局
            rlVideoTitle.setVisibility(View.GONE);

            //底部的评论框的父布局
            rlComment.setVisibility(View.GONE);


            //横屏会隐藏状态栏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        super.onConfigurationChanged(newConfig);
    }

    //直播页面退出表单的提交

    public void RequstExitLookLive() {
        // The response is only logged and errors are dropped. Callers finish the activity right
        // after queuing this request and never wait for its reply.
        StringRequest requestExit = new StringRequest(Request.Method.POST, Firstpage.IMAGE_URL + "/manage.php/rpc/del_redis", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("livescommentss", "获取到的评论信息:" + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the form body, so these are the values of
                // the static fields at that moment.
                map.put("liveid", liveId);//课程id
                map.put("userid", Userid);
                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(requestExit);
    }

    /**
     * 直播表单的提交
     */

    public void SendLiveConment() {


        // Posts liveid, userid, the typed text and a fixed score of "0" as form fields.
        StringRequest sendCommentRequest = new StringRequest(Request.Method.POST, urlIp + "/manage.php/rpc/live_comments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LIveCom", "ActivityOnlive获取到的评论是：" + response);
                // Only a body of exactly "1" counts as success. Any other reply, or a network
                // error (which is ignored), leaves the typed text in the box.
                if ("1".equals(response)) {
                    //说明评论提交成功
                    //要刷新直播评论的提交列表
                    Intent intent = new Intent(ACTION);
                    // The Intent carries only ACTION, so any receiver registered for that action
                    // gets it, including this page's MyReceiver.
                    sendBroadcast(intent);
                    //并吧编辑框中的内容清空
                    mEtSendComment.setText("");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                Log.d("视频id", liveId + "和评论内容：" + mEtSendComment.getText().toString());
                //获取到当前评论课程的id值
                map.put("liveid", liveId);
                map.put("userid", Userid);
                // The text is read here, when Volley builds the request body, not when the button
                // is tapped.
                map.put("content", mEtSendComment.getText().toString());
                map.put("score", "0");

                return map;
            }
        };
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(sendCommentRequest);
    }


    private void initView() {


        mTvVideoTitle = ((TextView) findViewById(R.id.tv_video_title));//拿到视频的标题
        mBack = ((RelativeLayout) findViewById(R.id.rl_back));

        mEtSendComment = (EditText) findViewById(R.id.et_live_comment_content);
        mBtnSendLiveComment = (ImageButton) findViewById(R.id.btn_send_live_comment_go);
        //为提交评论按钮设置一个点击事件
        mBtnSendLiveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //表单的提交
                SendLiveConment();

            }
        });

        mEtSendComment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the EditText's own handling, so focus and
                // the keyboard behave as usual.
                return false;
            }
        });
        mEtSendComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The Send key posts the comment like the send button.
                    SendLiveConment();
                    return true;
                }
                // Other editor actions fall through to the default handling.
                return false;
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Queues the exit request and finishes at once without waiting for a reply.
                RequstExitLookLive();
                finish();
            }
        });
        //设置点击事件

        // 通过findViewById的方式 绑定文本  刚开始都是 黑色
        mTabTeacherTv = (TextView) this.findViewById(R.id.id_contacts_tv);
        mTabMemberTv = (TextView) this.findViewById(R.id.id_chat_tv);
        mTabDiscussTv = (TextView) this.findViewById(R.id.id_friend_tv);

        //绑定下划线
        mTabLineIv = (ImageView) this.findViewById(R.id.id_tab_line_iv);
        //绑定控件
        mPageVp = (ViewPager) this.findViewById(R.id.id_page_vp);
        // With three pages, a limit of 3 keeps every fragment alive while the user swipes between
        // them.
        mPageVp.setOffscreenPageLimit(3);   //其他两个预加载


        //绑定最外层布局的 线性布局
        mTabDiscuss = (LinearLayout) this.findViewById(R.id.id_tab_movie_mode_ll);
        mTabMember = (LinearLayout) this.findViewById(R.id.id_tab_camera_ll);
        mTabTeacher = (LinearLayout) this.findViewById(R.id.id_tab_setting_ll);
        // Each tab click also sets the comment box itself, because ViewPager does not call
        // onPageSelected when the requested page is already current.
        mTabDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发现布局显示出来
                rlComment.setVisibility(View.VISIBLE);
                //设置ViewPage的显示的position 也就联动了下划线的改变
                mPageVp.setCurrentItem(0);

            }
        });

        mTabMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlComment.setVisibility(View.GONE);
                //设置ViewPage的显示的position 也就联动了下划线的改变
                mPageVp.setCurrentItem(1);

            }
        });
        mTabTeacher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //“我”布局，隐藏发布评论
                rlComment.setVisibility(View.GONE);
                //设置ViewPage的显示的position 也就联动了下划线的改变
                mPageVp.setCurrentItem(2);

            }
        });
        //初始化类

        fragmentOnLiveDiscuss = FragmentOnLiveDiscuss.newInstance(liveId);
        fragmentOnLiveMember = FragmentOnLiveMember.newInstance(liveId);
        fragmentOnLiveTeacher = FragmentOnLiveTeacher.newInstance(liveId);
        // List order fixes page order: 0 discussion, 1 member, 2 teacher. It matches the click
        // handlers and the switch in onPageSelected.
        mFragmentList.add(fragmentOnLiveDiscuss);
        mFragmentList.add(fragmentOnLiveMember);
        mFragmentList.add(fragmentOnLiveTeacher);

        //创建适配器来，为pageViewPage 填冲内容
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        // The change listener is added only after this call, so no onPageSelected fires for the
        // first page and currentIndex keeps its default of 0.
        mPageVp.setCurrentItem(0);

        // 当前页变化时的监听器
        mPageVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTabLineIv.getLayoutParams();
                //positionOffset其实就是 当前偏移量的百分比，小于1大于0
                //positionOffsetPixels其实就是偏移量的像素
                Log.e("offset:", positionOffset + "");

                // Each branch starts at the centred spot within a third, (w/3 - 70)/2, adds
                // currentIndex thirds, and then moves by positionOffset thirds. It moves forward
                // when position equals currentIndex, and back by (1 - offset) when position is
                // currentIndex - 1. With w = 1080 the centring term is 145, so on page 0 at offset
                // 0.5 the margin is 180 + 145 = 325. Going from page 1 back toward 0 at offset
                // 0.5, it is -180 + 145 + 360 = 325, the same point.
                if (currentIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + (screenWidth * 1.0 / 3
                            - 70) / 2 + currentIndex * (screenWidth / 3));
                } else if (currentIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + (screenWidth * 1.0 / 3
                            - 70) / 2 + currentIndex * (screenWidth / 3));

                } else if (currentIndex == 1 && position == 1) {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + (screenWidth * 1.0 / 3
                            - 70) / 2 + currentIndex * (screenWidth / 3));
                } else if (currentIndex == 2 && position == 1) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + (screenWidth * 1.0 /
                            3 - 70) / 2 + currentIndex * (screenWidth / 3));

                }
                // Pairs that match no branch leave leftMargin as it was; the params are still
                // reapplied.
                mTabLineIv.setLayoutParams(lp);
            }

            //选中的页面的页面位置
            @Override
            public void onPageSelected(int position) {
                // Clears all three colours first, so only the newly selected tab ends up blue.
                resetTextView();//重置所有的 颜色为 黑色
                // Position 0 colours mTabDiscussTv (评论) and position 1 mTabMemberTv, as the click
                // handlers tie mTabDiscuss to page 0; keep the view ids and page order matched if
                // tabs change.
                switch (position) {
                    case 0:
                        rlComment.setVisibility(View.VISIBLE);
                        mTabDiscussTv.setTextColor(getResources().getColor(R.color.bluetheme));
                        break;
                    case 1:
                        rlComment.setVisibility(View.GONE);
                        mTabMemberTv.setTextColor(getResources().getColor(R.color.bluetheme));
                        break;
                    case 2:
                        rlComment.setVisibility(View.GONE);
                        mTabTeacherTv.setTextColor(getResources().getColor(R.color.bluetheme));
                        break;
                }
                // Updated after the switch, so the cases above never read it; onPageScrolled
                // compares it with position on the next swipe.
                currentIndex = position;  //记录上一次位置
            }

        });

    }


    // 每次点击下面的文本，都重置为黑色，然后选中文本变为主题蓝色
    private void resetTextView() {
        mTabMemberTv.setTextColor(Color.BLACK);
        mTabDiscussTv.setTextColor(Color.BLACK);
        mTabTeacherTv.setTextColor(Color.BLACK);


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 点击屏幕自动隐藏软件盘
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击隐藏软盘
        DialogUtil.hideSoftInput(ActivityOnLive.this);
        // Activity.onTouchEvent only receives touches that no child view handled, so taps consumed
        // by a child view do not hide the keyboard here.
        return super.onTouchEvent(event);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; skipping it would leave the receiver
        // registered after the activity is gone.
        unregisterReceiver(myReceiver);//销毁广播接收者
        // Takes this page back out of the collector that onCreate added it to.
        MzxActivityCollector.removeActivity(this);

    }


    /**
     * 广播接收器
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each ACTION broadcast and only logs the static list and handler; it changes
            // no state.
            Log.d("commentAdapterActivity", "获取到的广播:" + String.valueOf(list) + "汉德勒：" + String.valueOf(handler));

        }
    }
}
