package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A chat message view for a ChatInputView's message container: it shows contentView, and
 * showMillis later HideViewRunnable marks it hidden, tells the listener and makes the content
 * INVISIBLE, so the message keeps its place in the stack until its user removes it.
 */
public class AutoHideView extends FrameLayout {
    boolean isHidden;
    View contentView;
    private final OnHideListener onHideListener;

    public interface OnHideListener {
        void onHide(AutoHideView view);
    }

    public AutoHideView(Context context, View contentView, long showMillis, OnHideListener onHideListener) {
        super(context);
        this.contentView = contentView;
        this.onHideListener = onHideListener;
        addView(contentView);
        postDelayed(new HideViewRunnable(this), showMillis);
    }

    static void notifyHide(AutoHideView view) {
        if (view.onHideListener != null) {
            view.onHideListener.onHide(view);
        }
    }
}
