/*
 * Builds a chat overlay in code: a column of message views stacked above a logo button at the
 * bottom left, plus an input bar holding a close button, a 20-character text field and a send
 * button. Tapping the logo, through ChatLogoClickListener, calls showInput, which reveals the bar,
 * focuses the field and forces the keyboard open. hideInput collapses the bar and dismisses the
 * keyboard. Callers add and remove message views through the message methods, and the listener
 * fields are package-visible so the click listener classes in this package can read them.
 */
package cn.com.zalrivik.venvy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.utils.DensityUtil;
import cn.com.zalrivik.venvy.utils.ResourceUtil;
import cn.com.zalrivik.venvy.view.MessageContainer;

public final class ChatInputView extends RelativeLayout {
    MessageListener messageListener;
    /**
     * Called after a logo tap has opened the input bar; when null, the tap only opens the bar.
     */
    ChatLogoListener chatLogoListener;
    Context mContext;
    /**
     * Holds the whole input bar; showInput and hideInput toggle only this container's visibility,
     * so it alone decides whether the bar shows.
     */
    FrameLayout inputContainer;
    private TextView closeButton;
    private TextView sendButton;
    EditText inputText;
    private MessageContainer messageContainer;

    public ChatInputView(Context context) {
        super(context);

        this.mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The overlay starts GONE, so a caller must make it visible before anything in it,
        // including the logo, can be seen.
        setVisibility(View.GONE);

        inputContainer = new FrameLayout(mContext);
        inputContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inputContainer.setVisibility(View.GONE);

        closeButton = new TextView(mContext);
        closeButton.setClickable(true);
        closeButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "venvy_iva_sdk_close_keyboard"));
        closeButton.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext,50), DensityUtil.dip2px(mContext,50)));
        closeButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                hideInput();
            }
        });

        sendButton = new TextView(mContext);
        sendButton.setClickable(true);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(Color.WHITE);
        sendButton.setTextSize(14);
        sendButton.setText("发送");
        final int chatViewStroke = Color.parseColor("#333333");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#333333"));
        drawable.setCornerRadius(10);
        drawable.setStroke(1, chatViewStroke);
        sendButton.setBackgroundDrawable(drawable);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 100), DensityUtil.dip2px(mContext, 40));
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.setMargins(0, DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 30), 0);
        sendButton.setLayoutParams(params);
        sendButton.setOnClickListener(new SendClickListener(this));

        inputText = new EditText(mContext) {
            @Override
            protected void onDetachedFromWindow() {
                // The field detaches before this view does, and once detached it is no longer the
                // view the keyboard serves, so the keyboard is dismissed here, while it still is.
                hideInput();
                super.onDetachedFromWindow();
            }
        };
        final GradientDrawable inputDrawable = new GradientDrawable();
        inputDrawable.setColor(Color.WHITE);
        inputDrawable.setCornerRadius(10);
        inputDrawable.setStroke(1, Color.WHITE);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from covering the screen with its full-screen
        // editor in landscape, so the overlay stays in view while typing.
        inputText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputText.setBackgroundDrawable(inputDrawable);
        inputText.setTextColor(Color.BLACK);
        inputText.setPadding(DensityUtil.dip2px(mContext, 10), 0, DensityUtil.dip2px(mContext, 10), 0);
        inputText.setHint("亲，来个云泡~(最多20个字)");
        // The LengthFilter caps the text at the 20 characters the hint announces; longer pasted
        // text is cut to fit.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        inputText.setHintTextColor(Color.parseColor("#BEBEBE"));
        inputText.setTextSize(14);
        FrameLayout.LayoutParams paramsInput = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext,40));
        // Worked layout, all through dip2px: the send button is 100 wide with a right margin of
        // 30, so it spans from 130 to 30 in from the right edge. The field's right margin of 135
        // leaves a gap of 5 before the button, and its left margin of 90 clears the 50-wide close
        // button at the top left.
        paramsInput.setMargins(DensityUtil.dip2px(mContext, 90), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext,135), 0);
        inputText.setLayoutParams(paramsInput);

        TextView chatLogoTextView = new TextView(mContext);
        // Only the last setId counts. The id ends up as 100, which is the value the message
        // container's ABOVE rule reads.
        chatLogoTextView.setId(7005);
        chatLogoTextView.setClickable(true);
        chatLogoTextView.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "venvy_iva_sdk_chat_logo")));
        chatLogoTextView.setGravity(Gravity.CENTER);
        chatLogoTextView.setId(100);
        chatLogoTextView.setOnClickListener(new ChatLogoClickListener(this));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The left margin of 30 is passed as raw pixels, while the bottom margin is converted with
        // dip2px.
        layoutParams.setMargins(30, 0, 0, DensityUtil.dip2px(mContext, 48));
        chatLogoTextView.setLayoutParams(layoutParams);

        messageContainer = new MessageContainer(mContext);
        messageContainer.setOrientation(MessageContainer.VERTICAL);
        messageContainer.setGravity(Gravity.BOTTOM);
        messageContainer.setMinimumWidth(80);
        messageContainer.setId(300);
        // Full height combined with the ABOVE rule makes the message column fill the space from
        // the top of this view down to the logo's top edge, aligned left.
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageParams.addRule(ALIGN_PARENT_LEFT);
        messageParams.addRule(ABOVE, chatLogoTextView.getId());
        messageParams.setMargins(DensityUtil.dip2px(mContext, 5), 0, 0, DensityUtil.dip2px(mContext,0));
        messageContainer.setLayoutParams(messageParams);

        // Children of the FrameLayout are added as close, field, send; where they overlap, later
        // children draw on top.
        inputContainer.addView(closeButton);
        inputContainer.addView(inputText);
        inputContainer.addView(sendButton);

        addView(messageContainer);
        addView(chatLogoTextView);
        // Added last, the input bar draws over the messages and the logo and is offered touches
        // before them; with MATCH_PARENT it spans the whole view.
        addView(inputContainer);
    }

    /**
     * Hides the bar and dismisses the keyboard. This is safe to call repeatedly and runs on
     * portrait change, the text field's detach and any touch on the view. The window token is
     * this view's own, which is the window of the text field the keyboard serves.
     */
    final void hideInput() {
        inputContainer.setVisibility(View.GONE);
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }

    // Shows the input bar, focuses the text field and forces the soft keyboard open.
    static void showInput(ChatInputView chatInput) {
        // The container is shown before the field asks for focus. The field is made focusable in
        // both modes so that requestFocus is not refused.
        chatInput.inputContainer.setVisibility(View.VISIBLE);
        chatInput.inputText.setFocusable(true);
        chatInput.inputText.setFocusableInTouchMode(true);
        chatInput.inputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) chatInput.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls ask for the keyboard. SHOW_FORCED keeps it open until it is hidden
        // explicitly, which hideInput does with hideSoftInputFromWindow.
        imm.showSoftInput(chatInput.inputText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public final void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public final void setChatLogoListener(ChatLogoListener chatLogoListener) {
        this.chatLogoListener = chatLogoListener;
    }

    /**
     * Each message method does nothing when the container is null, and add and remove also ignore
     * a null view instead of passing it on.
     */
    public final void clearMessages() {
        if (messageContainer != null) {
            messageContainer.removeAllMessages();
        }
    }

    public final void addMessageView(View view) {
        if (messageContainer != null && view != null) {
            messageContainer.addView(view);
        }
    }

    public final void removeMessageView(View view) {
        if (messageContainer != null && view != null) {
            messageContainer.removeMessage(view);
        }
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to portrait closes the bar; a switch to landscape leaves the bar and the
        // keyboard as they were.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideInput();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The test reads the text field's own visibility, not the container's. The event is always
        // passed on to the superclass afterwards.
        if (inputText != null && inputText.getVisibility() == VISIBLE) {
            hideInput();
        }
        return super.onTouchEvent(event);
    }
}
