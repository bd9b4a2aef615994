package cn.com.zalrivik.venvy.view;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final AutoHideView owner;

    HideViewRunnable(AutoHideView owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.isHidden = true;
        AutoHideView.notifyHide(this.owner);
        // The flag and the hide callback run before the view is hidden, so a listener sees
        // isHidden already true. INVISIBLE keeps the content's layout space.
        this.owner.contentView.setVisibility(View.INVISIBLE);
    }
}
