/*
 * Voice-recording overlay built on a Dialog that is created on the first showDialog call and
 * reused after that. The state methods only swap the icon, the volume bar's visibility and the
 * label. They act only while the dialog is showing, except stateLengthShort, which opens the
 * dialog itself. updateVolumeLevel moves the bar and dismissDialog hides the dialog.
 */
package com.galdazo.myapplication.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdazo.myapplication.R;

/*
* 录音时显示的对话框
* 录音中（图标 + 音量）、松开取消、录音时间过短 三种状态
* */

public class AudioRecordDialog {
    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ProgressBar mVoice;
    private TextView mLabel;

    public AudioRecordDialog(Context context) {
        mContext = context;
    }

    //显示对话框，初始为录音中状态
    public void showDialog() {
        // The views are looked up once, together with the dialog, and reused on later shows.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_audio_record);
            mIcon = (ImageView) mDialog.findViewById(R.id.audio_record_icon);
            mVoice = (ProgressBar) mDialog.findViewById(R.id.audio_record_voice);
            mLabel = (TextView) mDialog.findViewById(R.id.audio_record_label);
        }
        // The bar is reset to its lowest level on every show, so a level from the last recording
        // does not linger.
        mVoice.setProgress(1);
        mDialog.show();
        // Called after show() because stateRecording does nothing unless the dialog is showing.
        stateRecording();
    }

    //录音中
    public void stateRecording() {
        // Calls made before showDialog or after dismissDialog are ignored.
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setImageResource(R.drawable.audio_record_recorder);
            mVoice.setVisibility(View.VISIBLE);
            mLabel.setText("手指上滑，取消发送");
        }
    }

    //松开手指取消
    public void stateWantCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setImageResource(R.drawable.audio_record_cancel);
            mVoice.setVisibility(View.GONE);
            mLabel.setText("松开手指，取消发送");
        }
    }

    // The button shows this hint also when it is released before recording started, so the dialog
    // is shown here if it is not up yet; the button dismisses it later.
    public void stateLengthShort() {
        if (mDialog == null || !mDialog.isShowing()) {
            showDialog();
        }
        // These lines run with the dialog showing, because the check above opens it when needed.
        mIcon.setImageResource(R.drawable.audio_record_short);
        mVoice.setVisibility(View.GONE);
        mLabel.setText("录音时间过短");
    }

    //音量等级 1..7
    public void updateVolumeLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            mVoice.setProgress(level);
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
