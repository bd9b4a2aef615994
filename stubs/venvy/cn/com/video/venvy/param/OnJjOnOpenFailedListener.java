// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.param;

/**
 * Called when the video cannot be played. Return true to show the player's help message
 * (VideoView's error dialog), false to show nothing.
 */
public interface OnJjOnOpenFailedListener {
    boolean onJjOpenFailed(int what, int extra);
}
