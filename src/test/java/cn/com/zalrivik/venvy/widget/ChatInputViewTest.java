package cn.com.zalrivik.venvy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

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

    @Test
    @Config(shadows = TokenKeepingInputMethodManager.class)
    public void removedWithTheBarOpenItHidesTheKeyboardOfItsWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatInputView chat = new ChatInputView(activity);
        activity.setContentView(chat);
        chat.setVisibility(View.VISIBLE);
        chat.findViewById(100).performClick();
        IBinder window = chat.getWindowToken();
        assertNotNull(window);
        TokenKeepingInputMethodManager.hidden = null;
        ((ViewGroup) chat.getParent()).removeView(chat);
        assertSame(window, TokenKeepingInputMethodManager.hidden);
    }

    /** Keeps the window token of the last hide request (a null token hides nothing on a device). */
    @Implements(InputMethodManager.class)
    public static class TokenKeepingInputMethodManager extends ShadowInputMethodManager {
        static IBinder hidden;

        @Implementation
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags) {
            hidden = windowToken;
            return super.hideSoftInputFromWindow(windowToken, flags);
        }
    }
}
