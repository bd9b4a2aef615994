/*
 * A started service that uploads one video with its metadata as a multipart POST and reports
 * progress by broadcast. onStartCommand copies the START_UPLOAD intent's extras into fields and
 * runs uploadVideo on a new thread. uploadVideo fills the shared parameter map, posts the file
 * through OkHttpUtils and broadcasts ACTION_UPDATE with a 0–100 progress, at most about once a
 * second plus once at completion. DownloadThread, started by the handler on message 111, repeats
 * the same upload with the teacher id it is given and broadcasts every progress step.
 */
package com.galdazo.myapplication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.galdazo.myapplication.Const.Const;
import com.galdazo.myapplication.Firstpage;
import com.galdazo.myapplication.Utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class UploadVedioService extends Service {
    private String videonameFromUpload;
    private String profile;
    private String keywords;
    private String isnice;
    private String category;
    private String attribute;
    private String authority;
    private String path;
    private File file;
    /**
     * One map reused by every upload; each put overwrites the same keys.
     */
    private Map<String, String> mapUploadParams = new HashMap<>();
    private OkHttpUtils okHttpUtils;
    private String teacherId;

    /**
     * 上传视频的时候，发送的系列标识广播
     */
    public static final String START_UPLOAD = "START_UPLOAD";
    /**
     * Action of the progress broadcast; its int extra "progress" holds the percent.
     */
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_FINISHED = "ACTION_FINISHED";
    public static final String UPLOAD_COMPELET = "ACTION_UPDATE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as Android passes when restarting a sticky service, or any other action,
        // is ignored.
        if (intent != null && START_UPLOAD.equals(intent.getAction())) {
             videonameFromUpload = intent.getStringExtra("videoname");
             profile = intent.getStringExtra("profile");
             keywords = intent.getStringExtra("keywords");
             isnice = intent.getStringExtra("isnice");
             category = intent.getStringExtra("category");
             attribute = intent.getStringExtra("attribute");
             authority = intent.getStringExtra("authority");
             path = intent.getStringExtra("path");
            // The teacher id is looked up on each start, not kept from an earlier one.
            teacherId= Const.getUseId(this);
            LogUtils.d("shangchuanshipin服务","服务服务服务："+videonameFromUpload+"-"+profile+"-"+keywords+"-"+isnice+category+"-"+attribute+"-"+authority+"-"+path);

            // The runnable passes the fields' values as they are when it runs, not when it is
            // created.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadVideo(videonameFromUpload, profile, keywords, isnice, category, attribute, authority, path);
                }
            }).start();

        }
        // Returns whatever the base Service gives, so restart behavior follows its default.
        return super.onStartCommand(intent, flags, startId);
    }

    public UploadVedioService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handled on the looper of the thread that creates the service; message 111 starts a
     * DownloadThread with the current teacherId.
     */
    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    LogUtils.d("线程下载","服务服务服务：");
                    new DownloadThread(teacherId).start();
                    break;
            }
        }
    };

    class DownloadThread extends Thread {

        private String teacherid;

        public DownloadThread(String teacherid) {
            this.teacherid = teacherid;
        }

        @Override
        public void run() {
            // Reads path and the other metadata from the service fields, so it uploads whatever
            // the last start command stored.
            file = new File(path);
            mapUploadParams.put("videoname", videonameFromUpload);
            mapUploadParams.put("profile", profile);
            mapUploadParams.put("keywords", keywords);
            mapUploadParams.put("authority", authority);
            mapUploadParams.put("isnice", isnice);
            mapUploadParams.put("category", category);
            // A missing attribute, or the literal text "null", is sent as an empty string.
            if ("null".equals(attribute) || attribute == null) {
                mapUploadParams.put("attribute", "");
            } else {
                mapUploadParams.put("attribute", attribute);
            }
            mapUploadParams.put("teacherid", teacherid);
            Log.d("path——zhibo", path + "和" + file);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .build();

            okHttpUtils = OkHttpUtils.getInstance();
            // Multipart POST: the file goes under form field mamg, named after the video plus
            // .mp4, and the map entries go as plain fields.
            OkHttpUtils.post()
                    .addFile("mamg", videonameFromUpload + ".mp4", file)
                    .params(mapUploadParams)
                    .url(Firstpage.IMAGE_URL + "/manage.php/rpc/upload_video")
                    .tag("1")
                    .build()
                    .execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response) throws Exception {
                            Log.d("哈哈", response.toString());
                            return null;
                        }

                        @Override
                        public void inProgress(float progress) {
                            Log.d("上传进度", String.valueOf(progress));
                            Intent intent = new Intent(ACTION_UPDATE);
                            // Progress is a 0–1 fraction; (int)(progress * 100) truncates, so
                            // 0.437 becomes 43.
                            intent.putExtra("progress", (int) (progress * 100));
                            sendBroadcast(intent);
                            // Here every progress step is broadcast, and reaching exactly 1 also
                            // shows a completion toast.
                            if (progress == 1) {
                                Toast.makeText(getApplication(), "上传完成", Toast.LENGTH_SHORT).show();
                            }
                            super.inProgress(progress);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response) {

                        }


                    });

        }

    }
    /**
     * Set when the service object is built and shared by all uploads, so the first throttled
     * broadcast waits until over a second has passed since then.
     */
    long lastProgressTime = System.currentTimeMillis();

    private void uploadVideo(String videonameFromUpload, String profile, String keywords,
                             String isnice, String category, String attribute, String authority, String path) {

        file = new File(path);
        mapUploadParams.put("videoname", videonameFromUpload);
        mapUploadParams.put("profile", profile);
        mapUploadParams.put("keywords", keywords);
        mapUploadParams.put("authority", authority);
        mapUploadParams.put("isnice", isnice);
        mapUploadParams.put("category", category);
        // Same attribute rule as in DownloadThread.
        if ("null".equals(attribute) || attribute == null) {
            mapUploadParams.put("attribute", "");
        } else {
            mapUploadParams.put("attribute", attribute);
        }
        mapUploadParams.put("teacherid", Const.getUseId(this));
        Log.d("path——zhibo", path + "和" + file);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        okHttpUtils = OkHttpUtils.getInstance();
        OkHttpUtils.post()
                .addFile("mamg", videonameFromUpload + ".mp4", file)
                .params(mapUploadParams)
                .url(Firstpage.IMAGE_URL + "/manage.php/rpc/upload_video")
                .tag("1")
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        Log.d("哈哈", response.toString());
                        return null;
                    }

                    @Override
                    public void inProgress(float progress) {
                        // Throttle: a step is broadcast only if more than 1000 ms passed since the
                        // last one; steps 300 ms and 900 ms after a send are dropped, one at 1200
                        // ms goes out.
                        if (System.currentTimeMillis() - lastProgressTime > 1000) {
                            lastProgressTime = System.currentTimeMillis();
                            Log.d("上传进度", String.valueOf(progress));
                            Intent intent = new Intent(ACTION_UPDATE);
                            intent.putExtra("progress", (int) (progress * 100));
                            sendBroadcast(intent);
                        }
                        // The final step is sent regardless of the throttle so receivers always
                        // see 100; if the throttle also fired, 100 is broadcast twice.
                        if (progress == 1.0) {
                            Log.d("上传进度发送完成", String.valueOf(progress));
                            Intent intent = new Intent(ACTION_UPDATE);
                            intent.putExtra("progress", (int) (progress * 100));
                            sendBroadcast(intent);


                        }

                        super.inProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Failure only shows a toast; no broadcast is sent for it.
                        Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response) {

                    }
                });

    }


}
