package cn.com.zalrivik.venvy.widget;

// Receives the text typed in a ChatInputView when send is tapped.
public interface MessageListener {
    void onSendMessage(String message);
}
