/*
 * When the chat logo is tapped, opens the input bar with the keyboard, then calls the view's logo
 * listener if one is set.
 */
package cn.com.zalrivik.venvy.widget;

import android.view.View;

final class ChatLogoClickListener implements View.OnClickListener {
    final ChatInputView chatInput;

    ChatLogoClickListener(ChatInputView chatInput) {
        this.chatInput = chatInput;
    }

    public final void onClick(View v) {
        ChatInputView.showInput(this.chatInput);
        if (this.chatInput.chatLogoListener != null) {
            this.chatInput.chatLogoListener.onChatLogoClick();
        }
    }
}
