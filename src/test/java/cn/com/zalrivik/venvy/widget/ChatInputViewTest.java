package cn.com.zalrivik.venvy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chat widget's job: the logo opens the input bar, send hands the text on and closes it, added messages stand in its container. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputViewTest {

    @Test
    public void logoOpensTheBarSendHandsTheTextOnAndMessagesStandInTheContainer() {
        ChatInputView chat = new ChatInputView(RuntimeEnvironment.getApplication());
        final List<String> sent = new ArrayList<>();
        chat.setMessageListener(new MessageListener() {
            @Override
            public void onSendMessage(String message) {
                sent.add(message);
            }
        });
        chat.findViewById(100).performClick();
        assertEquals(View.VISIBLE, chat.inputContainer.getVisibility());

        TextView send = (TextView) chat.inputContainer.getChildAt(2);
        send.performClick();
        assertEquals("a blank message is not sent", 0, sent.size());
        chat.inputText.setText("大家好");
        send.performClick();
        assertEquals("[大家好]", sent.toString());
        assertEquals(View.GONE, chat.inputContainer.getVisibility());
        assertEquals("", chat.inputText.getText().toString());

        TextView message = new TextView(RuntimeEnvironment.getApplication());
        chat.addMessageView(message);
        android.view.ViewGroup container = (android.view.ViewGroup) chat.findViewById(300);
        assertSame(message, container.getChildAt(0));
        chat.removeMessageView(message);
        assertEquals(0, container.getChildCount());
    }
}
