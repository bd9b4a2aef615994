/*
 * Shows one recording host passed in through the launching Intent: its details and status fill the
 * text views, its stream plays in a JjVideoView, and the start, pause and stop buttons send
 * control commands to the server. Three string tags record whether each button is currently
 * blocked. setup() seeds them from the incoming status, and each successful command response
 * rewrites all three together with the button colours, status text and overlay icons. initView()
 * must run first because every other step in onCreate reads the views or the intent field it
 * fills. Back and configuration handling switch the screen between portrait and a landscape
 * full-screen view.
 */
package com.galdazo.myapplication.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.OnJjOpenSuccessListener;
import cn.com.video.venvy.param.VideoJjMediaContoller;
import cn.com.video.venvy.widget.TsetMediaContoller;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.SingleVolleyRequestQueue;
import com.galdazo.myapplication.Utils.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class Transcribevideo extends AppCompatActivity {

    private RelativeLayout transcribe_back;
    private RelativeLayout transcribe_top;
    private TextView transcribe_name;
    private TextView transcribe_type;
    private TextView transcribe_class;
    private TextView transcribe_ip;
    private TextView transcribe_mac;
    private TextView transcribe_note;
    private TextView transcribe_status;
    private Button full_screen;
    private Button pause;
    private Button stop;
    private Button start;
    private View load_view;
    private ImageView connectunusual;
    private ImageView ispause;
    private ImageView isstop;


    /**
     * Each tag is "1" when its button's action is unavailable and "0" otherwise. The click
     * listeners only open a confirmation dialog while their tag is not "1". Wherever a tag becomes
     * "1", its button text is set to the colour 0xffe1dfd4, and it goes back to black when the tag
     * returns to "0".
     */
    private String pause_tag = "0";
    private String stop_tag = "0";
    private String start_tag = "0";
    /**
     * Kept from initView so that the request parameter builders can read the "IP" extra when a
     * command is sent.
     */
    private Intent intent;

    /**
     * Bound and started in start(). The command responses later pause it or reset it.
     */
    private JjVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcribevideo);

        // Must come first, because the later calls use the views and the intent field assigned
        // here.
        initView();
        onback();
        fullScreen();
        start();
        setup();
        onclick();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen to portrait instead of leaving, so a second back
        // press is needed to close the screen.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            super.onBackPressed();
        }
    }


    /**
     * Wires the three command buttons, which all follow the same path. Each checks its tag, shows
     * a confirmation dialog, then POSTs RecType plus the host IP to control_0650. Only a
     * successful response updates all three tags and the display. Nothing changes before the
     * response arrives, so the dialog closes while the request is still pending.
     */
    private void onclick() {

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pause_tag.equals("1")){
                    // 2 = 录播主机暂停
                    CustomDialog.Builder builder = new CustomDialog.Builder(Transcribevideo.this);
                    builder.setMessage("确定要暂停该录播主机吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    int which) {
                                    // Built only after the user confirms; the success listener,
                                    // not this handler, changes the screen state.
                                    StringRequest pauseRequest = new StringRequest(com.android.volley.Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/control_0650", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Pausing leaves start and stop available, since their
                                            // tags go to "0" and their text to black. Pause itself
                                            // becomes blocked, so a second pause cannot be sent.
                                            mVideoView.pause();
                                            ispause.setVisibility(View.VISIBLE);
                                            pause.setTextColor(0xffe1dfd4);
                                            pause_tag = "1";
                                            start.setTextColor(Color.BLACK);
                                            stop.setTextColor(Color.BLACK);
                                            start_tag = "0";
                                            stop_tag = "0";

                                            transcribe_status.setText("已暂停");

                                        }
                                    }, new Response.ErrorListener() {
                                        // A failed request leaves the tags and display as they
                                        // were, so the button stays usable for another try.
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {

                                        }
                                    }){
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            // Volley reads these as form fields when it builds the
                                            // request body, so the ip comes from the launching
                                            // intent at send time.
                                            Map<String, String> map = new HashMap<>();
                                            map.put("RecType", "2");
                                            map.put("ip",intent.getStringExtra("IP"));
                                            return map;
                                        }
                                    };


                                    // The shared queue sends the request asynchronously; the
                                    // dialog is dismissed straight after, without waiting for the
                                    // reply.
                                    SingleVolleyRequestQueue.getInstance(Transcribevideo.this).addToRequestQueue(pauseRequest);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked after a stop, after setup found the host stopped, or when the connection
                // status was abnormal.
                if (!stop_tag.equals("1")){
                    // 3 = 录播主机停止
                    CustomDialog.Builder builder = new CustomDialog.Builder(Transcribevideo.this);
                    builder.setMessage("确定要停止该录播主机吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    int which) {

                                    StringRequest stopRequest = new StringRequest(com.android.volley.Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/control_0650", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // After a stop, both pause and stop are blocked and
                                            // only start stays open. The pause overlay is hidden
                                            // so that only the stop icon shows, and the player is
                                            // paused rather than reset.
                                            isstop.setVisibility(View.VISIBLE);
                                            ispause.setVisibility(View.INVISIBLE);
                                            mVideoView.pause();
                                            transcribe_status.setText("已停止");
                                            pause_tag = "1";
                                            stop_tag = "1";
                                            start_tag = "0";
                                            stop.setTextColor(0xffe1dfd4);
                                            pause.setTextColor(0xffe1dfd4);
                                            start.setTextColor(Color.BLACK);

                                        }
                                    }, new Response.ErrorListener() {
                                        // As with pause, a failed stop changes nothing on screen.
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {

                                        }
                                    }){
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = new HashMap<>();
                                            map.put("RecType", "3");
                                            map.put("ip",intent.getStringExtra("IP"));
                                            return map;
                                        }
                                    };


                                    SingleVolleyRequestQueue.getInstance(Transcribevideo.this).addToRequestQueue(stopRequest);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });


        // 逻辑 ：1、正在录播中的情况下，不需要进行任何操作，点击无任何反应，
        // 根据暂停 vs 停止：
        // 1、如果处于 已经停止的状态，调用接口start，重置播放状态
        // 2、如果处于 已经暂停的状态，调用接口start，重置播放状态
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked while the host is recording or after an abnormal connection status, as
                // the comment above describes.
                if (!start_tag.equals("1")){
                    // 1 = 录播主机启动
                    CustomDialog.Builder builder = new CustomDialog.Builder(Transcribevideo.this);
                    builder.setMessage("确定要启动该录播主机吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog,
                                                    int which) {

                                    StringRequest startRequest = new StringRequest(com.android.volley.Request.Method.POST,Firstpage.IMAGE_URL + "/manage.php/rpc/control_0650", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // A successful start clears both overlays, reopens
                                            // pause and stop, and blocks start. The player is
                                            // reset through setVideoJjResetState instead of the
                                            // pause() used by the other two commands.
                                            ispause.setVisibility(View.INVISIBLE);
                                            isstop.setVisibility(View.INVISIBLE);
                                            mVideoView.setVideoJjResetState();
                                            transcribe_status.setText("录播中");
                                            pause_tag = "0";
                                            stop_tag = "0";
                                            start_tag = "1";
                                            stop.setTextColor(Color.BLACK);
                                            pause.setTextColor(Color.BLACK);
                                            start.setTextColor(0xffe1dfd4);

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {

                                        }
                                    }){
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = new HashMap<>();
                                            map.put("RecType", "1");
                                            map.put("ip",intent.getStringExtra("IP"));
                                            return map;
                                        }
                                    };


                                    SingleVolleyRequestQueue.getInstance(Transcribevideo.this).addToRequestQueue(startRequest);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });

    }


    /**
     * Maps the "_STATUS" extra onto the initial display and tags. The checks are independent ifs
     * that compare exact strings. A status matching none of them leaves all three tags "0", so
     * every button stays enabled, and the status text keeps whatever the layout set.
     */
    private void setup() {

        // This local variable shadows the field; both hold getIntent().
        Intent intent = getIntent();
        transcribe_name.setText(intent.getStringExtra("NAME"));
        transcribe_class.setText(intent.getStringExtra("CLASSROOM_NAME"));
        transcribe_ip.setText(intent.getStringExtra("IP"));
        transcribe_mac.setText(intent.getStringExtra("MAC"));
        transcribe_type.setText(intent.getStringExtra("TYPE"));
        // An empty comment extra is shown as "无" instead of a blank field.
        if ((intent.getStringExtra("COMMENT")).equals("")){
            transcribe_note.setText("无");
        }else{
            transcribe_note.setText(intent.getStringExtra("COMMENT"));
        }

        // Recording: only start is blocked.
        if (intent.getStringExtra("_STATUS").equals("录播中")){
            transcribe_status.setText("录播中");
            start.setTextColor(0xffe1dfd4);
            start_tag = "1";
        }

        // Stopped: pause and stop are blocked, while start stays open so the host can be
        // restarted.
        if (intent.getStringExtra("_STATUS").equals("停止")){
            isstop.setVisibility(View.VISIBLE);
            transcribe_status.setText("已停止");
            pause.setTextColor(0xffe1dfd4);
            stop.setTextColor(0xffe1dfd4);
            pause_tag = "1";
            stop_tag = "1";
        }

        // Paused: only pause is blocked, so stop and start remain available.
        if (intent.getStringExtra("_STATUS").equals("已暂停")){
            ispause.setVisibility(View.VISIBLE);
            pause_tag = "1";
            pause.setTextColor(0xffe1dfd4);

            transcribe_status.setText("已暂停");
        }


        // Either unreachable status blocks all three buttons. Tags only change inside command
        // responses, and every command is gated by these tags, so the buttons stay blocked for as
        // long as this screen is open.
        if (intent.getStringExtra("_STATUS").equals("无法连接") || (intent.getStringExtra("_STATUS").equals("无法识别"))){
            transcribe_status.setText("连接异常");
            connectunusual.setVisibility(View.VISIBLE);
            pause.setTextColor(0xffe1dfd4);
            stop.setTextColor(0xffe1dfd4);
            start.setTextColor(0xffe1dfd4);
            pause_tag = "1";
            stop_tag = "1";
            start_tag = "1";
        }
    }

    /**
     * Opens the stream named by the "rtmp" extra and starts playback, after configuring the
     * decoder and attaching a TsetMediaContoller.
     */
    private void start() {
        mVideoView = (JjVideoView) findViewById(R.id.transcribe_video);
        String rtmp = getIntent().getStringExtra("rtmp");
        Log.d("开始时的数据",rtmp);

        //设置视频解码的AppKey
        mVideoView.setVideoJjAppKey("YOUR_APP_KEY");
        //设置页面名称（应用包名）
        mVideoView.setVideoJjPageName("com.galdazo.myapplication");
        //设置解码类型
        mVideoView.setVideoJjType(2);
        //设置播放流的url
        mVideoView.setResourceVideo(rtmp);
        //设置播放控制器
        mVideoView.setMediaController(new TsetMediaContoller(this));
        //开始本视频的显示
        mVideoView.start();
        // The loading indicator stays visible until the player reports that the stream opened.
        mVideoView.setOnJjOpenSuccess(new OnJjOpenSuccessListener() {
            @Override
            public void onJjOpenSuccess() {
                load_view.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The button found under the delete_transcribe_engine id acts as the full-screen control. It
     * requests landscape through the library, and onConfigurationChanged is the method that hides
     * the top bar in landscape.
     */
    private void fullScreen() {
        full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoJjMediaContoller.setScreenlandscape(Transcribevideo.this);
            }
        });

    }

    /**
     * The on-screen back area finishes the activity directly, even in landscape, unlike the system
     * back key handled in onBackPressed.
     */
    private void onback() {
        transcribe_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up all views and stores the launching intent for the command requests.
     */
    private void initView() {
        transcribe_back = (RelativeLayout) findViewById(R.id.transcribe_video_back);
        transcribe_top = (RelativeLayout) findViewById(R.id.transcribe_top);

        transcribe_name = (TextView) findViewById(R.id.transcribe_name);
        transcribe_type = (TextView) findViewById(R.id.transcribe_type);
        transcribe_class = (TextView) findViewById(R.id.transcribe_class);
        transcribe_ip = (TextView) findViewById(R.id.transcribe_IP);
        transcribe_mac = (TextView) findViewById(R.id.transcribe_net_address);
        transcribe_note = (TextView) findViewById(R.id.transcribe_note);
        transcribe_status = (TextView) findViewById(R.id.transcribe_condition);
        full_screen = (Button) findViewById(R.id.delete_transcribe_engine);
        pause = (Button) findViewById(R.id.transcribe_pause);
        stop = (Button) findViewById(R.id.transcribe_stop);
        start = (Button) findViewById(R.id.transcribe_start);
        load_view = findViewById(R.id.load_view_progressbar);
        connectunusual = (ImageView)findViewById(R.id.connect_unusual);
        ispause = (ImageView) findViewById(R.id.transcribe_is_pause);
        isstop = (ImageView) findViewById(R.id.transcribe_is_stop);

        intent = getIntent();
    }

    /**
     * Landscape hides the top bar and sets the fullscreen and no-limits flags. Any other
     * orientation shows the bar and leaves the window non-fullscreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Fullscreen and the hidden bar are applied first. The portrait branch below then undoes
        // both.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        transcribe_top.setVisibility(View.GONE);


        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            transcribe_top.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onConfigurationChanged(newConfig);
    }

}
