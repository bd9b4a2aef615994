package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds the chat message views added to a ChatInputView, stacked in the order they were added.
 */
public class MessageContainer extends LinearLayout {
    public MessageContainer(Context context) {
        super(context);
    }

    public void removeAllMessages() {
        removeAllViews();
    }

    public void removeMessage(View message) {
        removeView(message);
    }
}
