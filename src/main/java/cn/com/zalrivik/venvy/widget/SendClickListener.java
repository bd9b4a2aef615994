/*
 * Handles taps on a ChatInputView's send control by reading the typed text and passing non-blank
 * text to the message listener, if one is set. It then clears the field and closes the input bar
 * through hideInput, so a sent message never stays in the field.
 */
package cn.com.zalrivik.venvy.widget;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final ChatInputView chatInput;

    SendClickListener(ChatInputView chatInput) {
        this.chatInput = chatInput;
    }

    public final void onClick(View v) {
        String message = this.chatInput.inputText.getText().toString();
        // Nothing typed (or only spaces): the bar stays open and nothing is sent.
        if (message.trim().length() == 0) {
            return;
        }
        if (this.chatInput.messageListener != null) {
            this.chatInput.messageListener.onSendMessage(message);
        }
        this.chatInput.inputText.setText("");
        this.chatInput.hideInput();
    }
}
