/*
 * Plays a video excerpt full screen from the intent's CUT_PATH, titled by CUT_NAME. When
 * IS_VIRTUAL is "1", it plays only a window of a longer video: it seeks to START_TIME seconds, and
 * a handler checks the position each second and pauses once END_TIME is reached. Reaching the end
 * of the video closes the screen, and onDestroy clears any checks the handler still has pending.
 */
package com.galdazo.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.OnJjCompletionListener;
import cn.com.video.venvy.param.VideoJjMediaContoller;

import java.util.List;
import java.util.Map;

public class videoexcerpt extends Activity {
    private TextView textView;//课程名字
    private JjVideoView mVideoView;
    private String path;
    private String videoId;
    private List<Map<String,Object>> list;
    int counter=1;
    /**
     * Shared by the poll in onCreate and the cleanup in onDestroy; created on the main thread, so
     * the poll runs there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        setContentView(R.layout.videoexcerpt);//加载视频布局
        textView = (TextView)findViewById(R.id.video_excerpt_name);
        mVideoView = (JjVideoView)findViewById(R.id.video_excerpt);
        VideoJjMediaContoller mc = new VideoJjMediaContoller(this,true);
        mVideoView.setMediaController(mc);//控制条

        mVideoView.setVideoJjAppKey("YOUR_JJ_APP_KEY");//设置一个用户标识
        mVideoView.setVideoJjPageName("com.example.myapplication");//设置包名
        mVideoView.setVideoJjType(3);
        Intent intent = getIntent();
        path=intent.getStringExtra("CUT_PATH");
        String name = intent.getStringExtra("CUT_NAME");
        String isVirtual = intent.getStringExtra("IS_VIRTUAL");
        textView.setText(name);
        mVideoView.setResourceVideo(path);                             //设置视频地址
        // Only "1" sets up the time window; any other value plays the file from its start.
        if(isVirtual.equals("1")){
            String startTime = intent.getStringExtra("START_TIME");
            String endtime = intent.getStringExtra("END_TIME");
            // Times arrive in seconds and are converted to milliseconds; for example, START_TIME
            // "30" seeks to 30000 ms.
            mVideoView.setVideoJjSeekToTime(Long.parseLong(startTime) * 1000);//视频开始时间
            mVideoView.start();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //获取当前时间
                    long currentPosition = mVideoView.getCurrentPosition();
                    Log.d("tag","当前时间："+currentPosition);

                    // Reposted before the check, so the poll repeats each second until the removal
                    // below cancels this posting. For example, END_TIME "90" pauses at the first
                    // tick at or past 90000 ms.
                    handler.postDelayed(this, 1000);//设置一个指定间隔时钟
                    if (currentPosition>=(Long.parseLong(endtime) * 1000)){
                        mVideoView.pause();
                        handler.removeCallbacks(this);
                }
            }
            };
            // The first check runs one second after playback starts.
            handler.postDelayed(runnable, 1000);//设置一个指定时长的延时

        }
        mVideoView.setOnJjCompletionListener(new OnJjCompletionListener() {
            @Override
            public void onJjCompletion() {
                videoexcerpt.this.finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The end-time poller ends with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
