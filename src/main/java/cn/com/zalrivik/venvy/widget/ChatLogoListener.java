package cn.com.zalrivik.venvy.widget;

// Told when the chat logo of a ChatInputView is tapped, after the input bar has opened.
public interface ChatLogoListener {
    void onChatLogoClick();
}
