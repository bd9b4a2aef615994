// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.param;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.MediaController;

/** Controller bar for recorded videos (play/pause, seek bar). */
public class VideoJjMediaContoller extends MediaController {
    /** useFastForward: show the rewind and fast-forward buttons. */
    public VideoJjMediaContoller(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    /** Turns the screen of activity to landscape (full-screen playback). */
    public static void setScreenlandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
