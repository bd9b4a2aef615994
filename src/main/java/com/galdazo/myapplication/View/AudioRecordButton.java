/*
 * Implements a hold-to-record button. A long press asks MyAudioManager to prepare, and its
 * wellPrepared callback posts a message that shows the AudioRecordDialog, marks recording and
 * starts a thread that ticks elapsed time and volume every 100 ms. Touch moves switch between
 * recording and want-cancel by how far the finger leaves the button. Release either discards a
 * too-short take, cancels, or releases the recorder and reports time and file path to the
 * AudioRecordFinishListener. The handler carries all dialog updates from the worker thread and the
 * audio callback, and resetState after each release stops the ticking loop.
 */
package com.galdazo.myapplication.View;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.AudioRecordDialog;
import com.galdazo.myapplication.Utils.LogUtils;
import com.galdazo.myapplication.Utils.MyAudioManager;
import com.galdazo.myapplication.Videostudy;

public class AudioRecordButton extends Button {
    /**
     * The three button states; changeState switches the text and dialog look between them.
     */
    private static final int STATE_NORMAL = 1; //默认状态
    private static final int STATE_RECORDING = 2; //录音ing
    private static final int STATE_WANT_CANCEL = 3; //取消录音

    /**
     * Pixels the finger may stray above or below the button before a move counts as want-cancel;
     * horizontally there is no such slack.
     */
    private static final int DISTANCE_CANCEL_Y = 50;   //取消距离判断

    private AudioRecordDialog dialogManager;
    private MyAudioManager audioManager;
    /**
     * Sent from wellPrepared once the recorder is ready; the handler then shows the dialog and
     * starts timing.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOLUME_CHANGED = 0x111;  //获取音量状态码
    private static final int MSG_DIALOG_DISMISS = 0x112;    //取消录音效果


    private int currentState = STATE_NORMAL;
    private boolean isRecording = false;    //已经开始录音了吗
    /**
     * Seconds recorded so far, raised by 0.1 on each tick of the volume thread and zeroed in
     * resetState.
     */
    private float mTime;


    /**
     * Set only by the long press, so a tap that never becomes a long press is ignored on release.
     */
    private boolean isReady = false;
    private AudioRecordFinishListener audioRecordFinishListener;
    private String mVoicePath;

    /**
     * Runs on its own thread while isRecording is true: every 100 ms it adds 0.1 s to mTime and
     * asks the handler to refresh the volume; resetState clearing isRecording ends the loop.
     */
    private Runnable getVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            while(isRecording){
                try {
                    Thread.sleep(100);
                    mTime+=0.1f;
                    mHandler.sendEmptyMessage(MSG_VOLUME_CHANGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with the no-arg constructor, so it is bound to the looper of the thread that creates
     * the button; messages from the audio callback and the volume thread are handled there, where
     * the dialog can be touched.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_AUDIO_PREPARED:
                    dialogManager.showDialog();
                    // isRecording must be true before the thread starts, otherwise its while loop
                    // would exit at once.
                    isRecording = true;
                    new Thread(getVolumeRunnable).start();
                    break;
                case MSG_VOLUME_CHANGED:
                    dialogManager.updateVolumeLevel(audioManager.getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DISMISS:
                    dialogManager.dismissDialog();
                    break;
            }
        }
    };




    public AudioRecordButton(Context context) {
        this(context, null);
    }


    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new AudioRecordDialog(context);
        context.getSharedPreferences("videoIdVoice", Context.MODE_PRIVATE);
        // The video id is read once, when the button is built, and handed to the audio manager.
        String videoId = Videostudy.mVidioId;
        LogUtils.d("videoId2","路径是什么？" + videoId);
        // Recordings go to the mzx_comment_audios folder on external storage.
        String dir = Environment.getExternalStorageDirectory() + "/mzx_comment_audios" + "/";
        LogUtils.d("AUDIODIR","获取到的录音路径是1:" + dir);
        audioManager = MyAudioManager.getInstance(dir, context, videoId);
        LogUtils.d("AUDIODIR","获取到的录音路径是2:" + dir);
        audioManager.setOnAudioStateChangeListener(new MyOnAudioStateChangeListener());
        LogUtils.d("AUDIODIR","获取到的录音路径是3:" + dir);
        // The long press starts preparation; returning false does not mark the long press as
        // handled.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isReady = true;
                audioManager.prepareAudio();
                return false;
            }
        });
    }


    /**
     * 回调函数，当录音完毕以后调用
     */
    public interface AudioRecordFinishListener
    {
        void onFinish(float time, String path);
    }


    public void setAudioRecordFinishListener(AudioRecordFinishListener audioRecordFinishListener) {
        LogUtils.d("TIME34243","fahfkjshfsdjk");
        this.audioRecordFinishListener = audioRecordFinishListener;
    }

    /**
     * Every branch ends by passing the event to Button's own handling, which is what detects the
     * long press that sets isReady.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action)
        {
            //ACTION_DOWN在onLongClick之前触发，所以设置一个变量判断一下长按的时间长短
            case MotionEvent.ACTION_DOWN:
                LogUtils.d("yidong","按下");
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d("yidong","开始移动" + isRecording);
                // Cancel tracking only matters once the recorder is prepared; before that, moves
                // are ignored.
                if (isRecording) {
                    if (wantCancel(x, y))
                    {
                        changeState(STATE_WANT_CANCEL);
                        dialogManager.stateWantCancel();
                    } else {
                        changeState(STATE_RECORDING);
                        dialogManager.stateRecording();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d("yidong","抬起");
                // Released before any long press: nothing was prepared, so only the state is
                // reset.
                if (!isReady) {
                    resetState();
                    return super.onTouchEvent(event);
                }
                // Example: released after five ticks, mTime is about 0.5, below 0.6, so the take
                // is cancelled and the too-short notice stays for 1300 ms until the delayed
                // dismiss message closes it. A release after the long press but before
                // wellPrepared also lands here.
                if (!isRecording || mTime < 0.6) {
                    //未在录音或录音时间太短
                    dialogManager.stateLengthShort();
                    audioManager.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);
                } else if (currentState == STATE_RECORDING) {
                    dialogManager.dismissDialog();
                    audioManager.release();
                    if (audioRecordFinishListener!= null) {
                        audioRecordFinishListener.onFinish(mTime, audioManager.getCurrentPath());
                        LogUtils.d("TIME",mTime +"");
                    }
                } else if (currentState == STATE_WANT_CANCEL) {
                    dialogManager.dismissDialog();
                    audioManager.cancel();
                }
                // Reset after every handled release so the volume loop stops and mTime starts from
                // zero next time.
                resetState();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void resetState() {
        isRecording = false;
        isReady = false;
        changeState(STATE_NORMAL);
        mTime = 0;
    }

    /**
     * Example with a 200×100 button: x = -5 or 210 cancels; y = -60 cancels, while y = -40 or 140
     * does not, since the vertical limits are -50 and 150.
     */
    private boolean wantCancel(int x, int y) {
        if (x< 0 || x > getWidth()) {
            return true;
        }
        //超过按钮的上边和下边
        if (y < -DISTANCE_CANCEL_Y || y > getHeight() + DISTANCE_CANCEL_Y) {
            return true;
        }
        return false;
    }

    /**
     * 设置状态
     */
    private void changeState(int state) {
        // Does nothing when the state is unchanged, so repeated move events do not redo the same
        // UI update.
        if (currentState != state) {
            currentState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText(R.string.btn_recorder_normal);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText(R.string.btn_recorder_recording);
                    // The dialog is only touched once recording has started, because ACTION_DOWN
                    // also enters this state before any dialog is shown.
                    if (isRecording)
                    {
                        dialogManager.stateRecording();
                    }
                    break;
                case STATE_WANT_CANCEL:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText(R.string.btn_recorder_want_cancel);
                    dialogManager.stateWantCancel();
                    break;
            }
        }
    }

    public void setVoicePath(String path)
    {
        mVoicePath = path;
        LogUtils.d("TRANPATH","传过来的路径是：" + path);
    }
    public String getVoicePath()
    {
        return mVoicePath;
    }

    /**
     * 准备完毕后获取录音
     */
    class MyOnAudioStateChangeListener implements MyAudioManager.AudioStateChangeListener
    {
        @Override
        public void wellPrepared()
        {
            LogUtils.d("AUDIODIR","获取到的录音路径是4:");
            // Posts rather than acting directly, so the dialog work runs on the handler's thread.
            mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }

}
