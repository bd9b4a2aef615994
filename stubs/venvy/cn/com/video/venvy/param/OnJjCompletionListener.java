// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.param;

/** Called when playback reaches the end. */
public interface OnJjCompletionListener {
    void onJjCompletion();
}
