// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.widget;

import android.content.Context;
import android.widget.MediaController;

/** Controller bar for live streams: play/pause, no rewind or fast-forward buttons. */
public class TsetMediaContoller extends MediaController {
    public TsetMediaContoller(Context context) {
        super(context, false);
    }
}
