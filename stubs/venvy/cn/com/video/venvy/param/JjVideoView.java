// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.param;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player view. start(), pause(), getCurrentPosition() and setMediaController(MediaController)
 * are VideoView's own; every controller of the SDK is a MediaController. The OnJj* listeners are
 * called from VideoView's callbacks, which come after prepareAsync, so listeners set after
 * setResourceVideo/start still hear the open.
 */
public class JjVideoView extends VideoView {
    private String path;
    private OnJjOpenSuccessListener openSuccessListener;
    private OnJjBufferStartListener bufferStartListener;
    private OnJjBufferingUpdateListener bufferingUpdateListener;
    private OnJjCompletionListener completionListener;
    private OnJjOnOpenFailedListener openFailedListener;

    public JjVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (openSuccessListener != null) {
                    openSuccessListener.onJjOpenSuccess();
                }
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && bufferStartListener != null) {
                    bufferStartListener.onJjBufferStartListener(getBufferPercentage());
                }
                if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                        && bufferingUpdateListener != null) {
                    bufferingUpdateListener.onJjBufferingUpdate(getBufferPercentage());
                }
                return false;
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onJjCompletion();
                }
            }
        });
        // Returning false lets VideoView show its "can't play" dialog (the SDK's help message).
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return openFailedListener != null && !openFailedListener.onJjOpenFailed(what, extra);
            }
        });
    }

    /** Key of the SDK account; the stand-in plays without one. */
    public void setVideoJjAppKey(String appKey) {
    }

    /** Package name the SDK account is bound to; unused by the stand-in. */
    public void setVideoJjPageName(String pageName) {
    }

    /** Decoder type of the SDK (2 live stream, 3 file); VideoView picks its own. */
    public void setVideoJjType(int type) {
    }

    /** Hardware decoding switch of the SDK; VideoView decodes as the platform does. */
    public void setMediaCodecEnabled(boolean enabled) {
    }

    /** Title the SDK's controller shows; MediaController shows no title. */
    public void setVideoJjTitle(String title) {
    }

    /** Opens url (a stream address or a file path) and plays it as soon as it is ready. */
    public void setResourceVideo(String url) {
        path = url;
        setVideoPath(url);
        start();
    }

    /** Opens the current video again from its start and plays it. */
    public void setVideoJjResetState() {
        setResourceVideo(path);
    }

    /** Moves to ms milliseconds; before the video is ready, VideoView seeks once it is. */
    public void setVideoJjSeekToTime(long ms) {
        seekTo((int) ms);
    }

    public void setOnJjOpenSuccess(OnJjOpenSuccessListener listener) {
        openSuccessListener = listener;
    }

    public void setOnJjBufferStart(OnJjBufferStartListener listener) {
        bufferStartListener = listener;
    }

    public void setOnJjBufferingUpdateListener(OnJjBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnJjCompletionListener(OnJjCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnJjOpenFailedListener(OnJjOnOpenFailedListener listener) {
        openFailedListener = listener;
    }
}
