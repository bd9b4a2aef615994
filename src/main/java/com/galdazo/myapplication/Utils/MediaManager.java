package com.galdazo.myapplication.Utils;

import android.media.MediaPlayer;

/*
* 语音播放管理
* Pauses, resumes and releases the voice player with the screen's life cycle; each call does
* nothing when no player is held.
* */

public class MediaManager {
    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    private MediaManager() {
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }
}
