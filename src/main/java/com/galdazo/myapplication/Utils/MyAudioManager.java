package com.galdazo.myapplication.Utils;

import android.content.Context;
import android.media.MediaRecorder;

import com.galdazo.myapplication.Const.Const;

import java.io.File;
import java.io.IOException;

/*
* 录音管理
* Records with MediaRecorder (AMR) into the directory it is given. The file is named
* <videoId>_<userId>_<time in ms>.amr: the voice upload sends nothing but the file, under its full
* path, so its name is what tells the server which video and which user the comment belongs to.
* */

public class MyAudioManager {
    private MediaRecorder mMediaRecorder;
    private String mDir;
    private Context mContext;
    private String mVideoId;
    private String mCurrentFilePath;
    private boolean isPrepared;
    private AudioStateChangeListener mListener;

    /**
     * 录音准备完毕的回调
     */
    public interface AudioStateChangeListener {
        void wellPrepared();
    }

    private MyAudioManager(String dir, Context context, String videoId) {
        mDir = dir;
        mContext = context.getApplicationContext();
        mVideoId = videoId;
    }

    // Each record button gets a manager bound to its own directory, video id and listener, so a
    // Videostudy left in the back stack keeps recording for its own video into its own dialog.
    public static MyAudioManager getInstance(String dir, Context context, String videoId) {
        return new MyAudioManager(dir, context, videoId);
    }

    public void setOnAudioStateChangeListener(AudioStateChangeListener listener) {
        mListener = listener;
    }

    //开始录音，成功后回调 wellPrepared()
    public void prepareAudio() {
        isPrepared = false;
        File dir = new File(mDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = mVideoId + "_" + Const.getUseId(mContext) + "_"
                + System.currentTimeMillis() + ".amr";
        File file = new File(dir, fileName);
        mCurrentFilePath = file.getAbsolutePath();
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (IOException | RuntimeException e) {
            // No microphone, no permission or no writable directory: nothing is recorded and
            // wellPrepared is not called, so the button treats the press as too short.
            e.printStackTrace();
            cancel();
        }
    }

    //音量等级 1..maxLevel
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // getMaxAmplitude is 0..32767 since the previous call
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    //结束录音，保留文件
    public void release() {
        isPrepared = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when recording never started or got no data
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    //取消录音，删除文件
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentPath() {
        return mCurrentFilePath;
    }
}
