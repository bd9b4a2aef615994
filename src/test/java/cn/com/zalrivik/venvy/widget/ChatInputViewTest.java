/*
 * Drives ChatInputView under Robolectric. The first test works it unattached: it clicks the view
 * with id 100 to open the input bar, sends through the third child of the bar into a recording
 * MessageListener, and adds and removes a message in the container with id 300. The second test
 * attaches the widget to an activity's window, opens the bar, then removes the widget from its
 * parent. A shadowed InputMethodManager records whether a hide request came while the served view
 * still carried the window's token.
 */
package cn.com.zalrivik.venvy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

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
        // Id 100 is the child whose click opens the bar, so the container must turn VISIBLE before
        // send is reached.
        chat.findViewById(100).performClick();
        assertEquals(View.VISIBLE, chat.inputContainer.getVisibility());

        // The send button is found by position as the third child of the container, so reordering
        // that layout breaks this lookup.
        TextView send = (TextView) chat.inputContainer.getChildAt(2);
        // An empty field must not reach the listener, so the recorded list stays at size 0.
        send.performClick();
        assertEquals("a blank message is not sent", 0, sent.size());
        chat.inputText.setText("大家好");
        // With text present, exactly one entry reaches the listener, and afterwards the bar is
        // GONE and the field is cleared.
        send.performClick();
        assertEquals("[大家好]", sent.toString());
        assertEquals(View.GONE, chat.inputContainer.getVisibility());
        assertEquals("", chat.inputText.getText().toString());

        TextView message = new TextView(RuntimeEnvironment.getApplication());
        chat.addMessageView(message);
        // Id 300 is the container that addMessageView fills; the added view is expected at index
        // 0, and removing it leaves no children.
        android.view.ViewGroup container = (android.view.ViewGroup) chat.findViewById(300);
        assertSame(message, container.getChildAt(0));
        chat.removeMessageView(message);
        assertEquals(0, container.getChildCount());
    }

    @Test
    @Config(shadows = ServedViewCheckingInputMethodManager.class)
    public void removedWithTheBarOpenItHidesTheKeyboardOfItsWindow() {
        // The window gets focus before the bar opens, so the focused field can become the view the
        // keyboard manager serves, which the shadow reads later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        ChatInputView chat = new ChatInputView(activity);
        activity.setContentView(chat);
        chat.setVisibility(View.VISIBLE);
        chat.findViewById(100).performClick();
        // A non-null token shows the widget is attached, so the removal below really detaches it
        // from a window.
        assertNotNull(chat.getWindowToken());
        // The flag is static, so it is cleared right before the removal to count only that hide
        // request.
        ServedViewCheckingInputMethodManager.hidden = false;
        ((ViewGroup) chat.getParent()).removeView(chat);
        // The flag is true only if hideSoftInputFromWindow ran while the served view still held
        // this window's token, that is, during detachment and not after it.
        assertTrue(ServedViewCheckingInputMethodManager.hidden);
    }

    /**
     * Tells whether a hide request would hide the keyboard on a device: there it hides only when
     * the view the keyboard serves is still in the window whose token is given.
     */
    @Implements(InputMethodManager.class)
    public static class ServedViewCheckingInputMethodManager extends ShadowInputMethodManager {
        /**
         * Static so the test can read it without reaching the shadow instance; each hide call
         * overwrites it.
         */
        static boolean hidden;
        @RealObject InputMethodManager real;

        @Implementation
        protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags) {
            // checkFocus makes the real manager update its served view from the current focus
            // before the private field is read.
            real.checkFocus();
            // mServedView is private to the framework class, so it is read by reflection.
            View served = ReflectionHelpers.getField(real, "mServedView");
            // A null served view, or one attached to another window or to none, counts as not
            // hidden.
            hidden = served != null && served.getWindowToken() == windowToken;
            // The call still goes on to the base shadow, so its own bookkeeping and return value
            // are unchanged.
            return super.hideSoftInputFromWindow(windowToken, flags);
        }
    }
}
