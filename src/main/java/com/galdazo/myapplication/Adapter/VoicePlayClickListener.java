/*
 * Plays one voice clip when its icon is clicked, and stops it on a second click. Static isPlaying
 * and currentPlayListener are shared by every instance, so starting one clip first stops whichever
 * listener is playing. The hosting activity must be a Videostudy, whose playMsgId field records
 * the message now playing. stopPlayVoice restores the icon and notifies the adapter so the list
 * redraws.
 */
package com.galdazo.myapplication.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Videostudy;

/*
* 更换聊天图标
* 语音播放图标
*
* */

public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Passed to playVoice as the file path, and compared with playMsgId to tell whether this
     * listener's clip is the one playing.
     */
    private String message;
    ImageView iv_read_status;
    /**
     * Shared by every instance: true from a successful start until stopPlayVoice runs.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;

    /**
     * Set only by showAnimation, so stopPlayVoice needs playVoice to have reached that step first.
     */
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    ImageView voiceIconView;

    private BaseAdapter adapter;

    Activity activity;

    public VoicePlayClickListener(String message, ImageView v,
                                  BaseAdapter adapter, Activity activity) {
        this.message = message;
        this.adapter = adapter;
        this.voiceIconView = v;
        this.activity = activity;

    }

    //更换图标
    public void stopPlayVoice() {
        // Relies on voiceAnimation having been set by an earlier successful playVoice.
        voiceAnimation.stop();
        voiceIconView
                .setImageResource(R.mipmap.volume_ripple);
        // stop play voice
        if (mediaPlayer != null) {
            // The null check keeps this from releasing a player that the completion callback has
            // already released and cleared.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        ((Videostudy)activity).playMsgId = null;
        adapter.notifyDataSetChanged();
    }

    public void playVoice(String filePath) {
        Log.d("yuyinshezhi444", "开始播放444");
        ((Videostudy)activity).playMsgId = message;
        AudioManager audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);

        // An existing player is reset so it can take a new data source; otherwise a new one is
        // made.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        // Output goes through the ring stream, with speakerphone turned on and the mode set to
        // normal first.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);



        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so start below runs only after the file has been loaded.
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is released and nulled before stopPlayVoice, so that
                            // method skips its own stop and release.
                            mediaPlayer.release();
                            mediaPlayer = null;
                            stopPlayVoice(); // stop animation
                        }

                    });
            // These shared fields are set only after prepare succeeds; an exception in
            // setDataSource or prepare is caught and leaves them unchanged and shows no animation.
            isPlaying = true;
            currentPlayListener = this;
            Log.d("yuyinshezhi666", "开始播放66");
            mediaPlayer.start();

            showAnimation();
        } catch (Exception e) {

        }
    }

    // show the voice play animation 语音播放动画
    private void showAnimation() {
        // play voice, and start animation
        voiceIconView.setImageResource(R.drawable.anim_play_audio);
        // The anim_play_audio resource must be an animation drawable, or this cast fails.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        Log.d("kaishibofang", "开始播放");
        // A click on the clip that is already playing only stops it. A click on another clip stops
        // the current one and then starts this one.
        if (isPlaying) {
            if (((Videostudy)activity).playMsgId != null
                    && ((Videostudy)activity).playMsgId.equals(message)) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }

        playVoice(message);
    }


}
