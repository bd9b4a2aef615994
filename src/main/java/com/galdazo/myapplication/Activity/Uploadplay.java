/*
 * Previews a video whose location arrives in the "path" extra. Pressing next passes that same
 * location on as the "url" extra to Uploaddata, then finishes this activity so back does not
 * return to the preview.
 */
package com.galdazo.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;

import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.VideoJjMediaContoller;

import com.galdazo.myapplication.R;

public class Uploadplay extends AppCompatActivity {

    private JjVideoView mVideoView;
    private Button next;
    private ImageButton back;
    private MediaController mediaController;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadplay);
        next = (Button) findViewById(R.id.next_btn);
        back = (ImageButton) findViewById(R.id.show_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Kept in a field because the next button's listener reads it later.
        url = intent.getStringExtra("path");
        Log.d("哈哈哈哈",url);
        //获取视频播放控件
        mVideoView = (JjVideoView) findViewById(R.id.upload_video);

        mVideoView.setMediaController(new VideoJjMediaContoller(this,true));


        //设置视频解码的AppKey
        mVideoView.setVideoJjAppKey("YOUR_APP_KEY");

        //设置页面名称（应用包名）
        mVideoView.setVideoJjPageName("com.galdazo.myapplication");

        //设置解码类型
        mVideoView.setVideoJjType(3);
        //设置播放流的url
        mVideoView.setResourceVideo(url);
        mVideoView.setMediaCodecEnabled(true);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Uploadplay.this,Uploaddata.class);
                intent1.putExtra("url",url);

                startActivity(intent1);

                // Finishing after the launch removes this preview from the back stack.
                finish();
            }
        });
    }
}
