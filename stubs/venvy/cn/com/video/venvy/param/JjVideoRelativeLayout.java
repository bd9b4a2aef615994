// Stand-in for the video player SDK (cn.com.video.venvy), which cannot be had: a plain
// replacement built on android.widget.VideoView / MediaController, with only what the app calls.
package cn.com.video.venvy.param;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** The layout that holds the player. */
public class JjVideoRelativeLayout extends RelativeLayout {
    public JjVideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Brings view (the screen's root layout) to the front of its parent. */
    public void setJjToFront(View view) {
        view.bringToFront();
    }
}
