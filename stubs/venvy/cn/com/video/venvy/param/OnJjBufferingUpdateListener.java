// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.param;

/** Called when buffering starts or ends, with the buffered percentage (0-100). */
public interface OnJjBufferingUpdateListener {
    void onJjBufferingUpdate(int percent);
}
