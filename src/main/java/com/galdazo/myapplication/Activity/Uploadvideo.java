/*
 * Starts in one of two modes, chosen by the "whichact" extra. Mode "1" opens the system video
 * picker, and its result, once turned into a file path, starts Uploadplay, after which this screen
 * finishes. Mode "2" registers MyReceiver for the service's progress broadcast, then starts
 * UploadVedioService with the upload extras copied across. The progress bar then follows each
 * broadcast until onDestroy unregisters the receiver. Any other value opens neither the picker nor
 * an upload.
 */
package com.galdazo.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdazo.myapplication.R;
import com.galdazo.myapplication.service.UploadVedioService;

/**
 * Upload hub. Started with "whichact" "1" (from the me page) it lets the user pick a video on the
 * device and opens Uploadplay with its file path as "path". Started with "whichact" "2" (from
 * Uploaddata) it hands the upload extras to UploadVedioService and shows the progress that the
 * service broadcasts.
 */
public class Uploadvideo extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult tell the picker's result apart from any other
     * result.
     */
    private static final int PICK_VIDEO = 1;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Stays null in mode "1", which is how onDestroy knows whether anything was registered.
     */
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadvideo);
        progressBar = (ProgressBar) findViewById(R.id.uploadvideo_progress);
        progressText = (TextView) findViewById(R.id.uploadvideo_text);
        ImageButton back = (ImageButton) findViewById(R.id.uploadvideo_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String whichact = getIntent().getStringExtra("whichact");
        if ("1".equals(whichact)) {
            // A recreated screen keeps the picker it already opened.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_VIDEO);
            }
        } else if ("2".equals(whichact)) {
            //注册广播接收者，接收上传进度
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter(UploadVedioService.ACTION_UPDATE);
            // Registered before the service starts, so the first progress broadcast is not missed.
            registerReceiver(receiver, filter);
            progressText.setText("正在上传 0%");
            // A recreated screen does not start the same upload a second time.
            if (savedInstanceState == null) {
                Intent data = getIntent();
                Intent intent = new Intent(this, UploadVedioService.class);
                // The START_UPLOAD action is how the service tells this request from its other
                // intents.
                intent.setAction(UploadVedioService.START_UPLOAD);
                intent.putExtra("videoname", data.getStringExtra("videoname"));
                intent.putExtra("profile", data.getStringExtra("profile"));
                intent.putExtra("keywords", data.getStringExtra("keywords"));
                intent.putExtra("isnice", data.getStringExtra("isnice"));
                intent.putExtra("category", data.getStringExtra("category"));
                intent.putExtra("attribute", data.getStringExtra("attribute"));
                intent.putExtra("authority", data.getStringExtra("authority"));
                // Each extra is copied by name, so a key the caller left out arrives at the
                // service as null.
                intent.putExtra("path", data.getStringExtra("path"));
                startService(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO) {
            // A cancelled pick, or one with no data URI, skips Uploadplay but still reaches finish
            // below.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                String path = getVideoPath(data.getData());
                // A null path, when the URI cannot be resolved to a file, also skips Uploadplay
                // silently.
                if (path != null) {
                    Intent intent = new Intent(Uploadvideo.this, Uploadplay.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            }
            // Runs for every picker result, so this screen never stays behind Uploadplay or after
            // a cancel.
            finish();
        }
    }

    //获得所选视频的文件路径
    private String getVideoPath(Uri uri) {
        // A file URI already holds the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Content URIs are resolved through the media store's DATA column, and only the first row
        // is read.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The column value itself may be null, and that null is returned.
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only mode "2" registered a receiver, so the check avoids unregistering one that was
        // never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 上传进度的广播接收器："progress" 是 0 到 100 的百分数
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "progress" counts as 0.
            int progress = intent.getIntExtra("progress", 0);
            progressBar.setProgress(progress);
            // Exactly 100 shows the finished text. Any other value, such as 42, shows "正在上传 42%".
            if (progress == 100) {
                progressText.setText("上传完成");
            } else {
                progressText.setText("正在上传 " + progress + "%");
            }
        }
    }
}
