/*
 * A chat-style input bar that switches between typing (an EditText with a send or vote button) and
 * press-and-hold voice recording through an Mp3Recorder. A press requests audio and storage
 * permission and then records to a new UUID-named .mp3 in the audio cache directory. The
 * recorder's callbacks drive a popup attached to the nearest FrameLayout ancestor. On STOP, the
 * file path and duration go to InputListener.onSendAudio unless the finger was released more than
 * 120dp vertically from where it went down. The touch handler and the recorder callbacks share
 * touching, cancelRecord and audioPath. The hosting context must be a BaseActivity, because the
 * touch handler casts it.
 */
package com.zennora.mask.comm.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.InputUtils;
import com.zennora.mask.comm.util.MediaUtil;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mp3recorderlib.IAudioRecorder;
import com.zennora.mp3recorderlib.RecordConfig;
import com.zennora.mp3recorderlib.mp3.Mp3Recorder;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.UUID;

public class MediaInputLayout extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener,
        IAudioRecorder.RecordListener {

    /**
     * 键盘输入
     */
    public static final int MODE_TEXT = 1;
    /**
     * 语音输入
     */
    public static final int MODE_VOICE = 2;

    /**
     * 输入监听器
     */
    public interface InputListener {

        /**
         * 点赞
         */
        boolean onVoteClick(boolean vote);

        /**
         * 发送文字
         */
        boolean onSendText(String text);

        /**
         * 发送语音
         */
        boolean onSendAudio(String path, long duration);

        /**
         * 开始录音
         */
        void onRecordStart();

        /**
         * 结束录音
         */
        void onRecordFinish();

    }

    /**
     * Optional; every call is null-checked, and the boolean results of onVoteClick and onSendText
     * decide whether this view commits its own UI change.
     */
    private InputListener listener;
    /**
     * Holds MODE_TEXT or MODE_VOICE; only showText and showVoice assign it, and the constructor
     * starts in voice mode.
     */
    private int mode;

    private ImageView textView;
    private ImageView voiceView;
    private EditText editView;
    private ImageView voteView;
    private TextView sendView;
    private TextView recordView;

    /**
     * Local vote state; it changes only through toggleVote.
     */
    private boolean hasVote;

    private IAudioRecorder audioRecorder;
    /**
     * Re-read from the recorder's extras on every state callback and reset to null after STOP, so
     * it is non-null only while a recording is running.
     */
    private String audioPath = null;

    private View popupView;
    private ImageView arrowView;
    private AudioWaveView audioWaveView;
    private TextView tipsView;
    /**
     * Raw screen Y of the press, compared against later move and release positions.
     */
    private int downY;
    /**
     * True between ACTION_DOWN and ACTION_UP or CANCEL; lets the START callback notice a release
     * that came before recording began.
     */
    private boolean touching = false;
    private boolean cancelRecord = false;

    /**
     * 120dp in pixels, computed once in the constructor; for example, 240px at density 2.
     */
    private int CANCEL_DISTANCE;

    /**
     * Every constructor inflates the layout and creates the recorder.
     */
    public MediaInputLayout(Context context) {
        this(context, null);
    }

    public MediaInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Child views must be inflated and found before listeners are registered and before
        // showVoice toggles their visibility.
        super(context, attrs, defStyleAttr);
        CANCEL_DISTANCE = (int) ScreenUtils.dip2px(context, 120);
        LayoutInflater.from(context).inflate(R.layout.comm_input, this);
        textView = findViewById(R.id.comm_input_text);
        voiceView = findViewById(R.id.comm_input_voice);
        recordView = findViewById(R.id.comm_input_record);
        editView = findViewById(R.id.comm_input_edit);
        voteView = findViewById(R.id.comm_input_vote);
        sendView = findViewById(R.id.comm_input_send);

        // 注册事件
        textView.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        recordView.setOnTouchListener(this);
        voteView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        editView.addTextChangedListener(this);

        // 初始状态
        recordView.setText(getResources().getString(R.string.record_touch_start));
        showVoice();

        // 音频录制器
        audioRecorder = new Mp3Recorder();
        audioRecorder.setMode(RecordConfig.MODE_CONTINUATION);
        // The recorder reports start, stop, and audio buffers back to this view through the
        // RecordListener callbacks below.
        audioRecorder.setRecordListener(this);
    }

    public int getMode() {
        return mode;
    }

    /**
     * 文字输入模式下，若输入框有焦点，则清除焦点并隐藏软键盘
     *
     * @return 是否清除了焦点
     */
    public boolean clearTextFocus() {
        // In voice mode the edit field is hidden, so there is no focus to clear.
        if (mode != MODE_TEXT) {
            return false;
        }

        if (!editView.hasFocus()) {
            return false;
        } else {
            editView.clearFocus();
            InputUtils.hideSoftInput(getContext(), editView);
            return true;
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == textView) {
            showText();
        } else if (v == voiceView) {
            showVoice();
        } else if (v == voteView) {
            // The vote toggles only if a listener exists and accepts the new value; without a
            // listener a click changes nothing.
            boolean voted = !hasVote;
            if (listener != null && listener.onVoteClick(voted)) {
                toggleVote(voted);
            }
        } else if (v == sendView) {
            Editable text = editView.getText();
            // Empty text is ignored, and the field is cleared only when the listener returns true,
            // so rejected text stays for another try.
            if ((text != null) && (text.length() > 0)) {
                if (listener != null && listener.onSendText(text.toString())) {
                    editView.setText("");
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true to consume the whole gesture; otherwise the record button would not
        // receive MOVE and UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getRawY();
                touching = true;
                cancelRecord = false;

                // 检查权限
                final RxPermissions rxPermissions = new RxPermissions((Activity) getContext());
                ((BaseActivity) getContext())
                        .register(rxPermissions
                                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            startRecord();
                                        } else {
                                            BaseActivity activity = (BaseActivity) getContext();
                                            if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
                                                activity.getViewDelegate().showMessage(MsgType.NORMAL, activity.getString(R.string.permission_audio));
                                            } else if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                activity.getViewDelegate().showMessage(MsgType.NORMAL, activity.getString(R.string.permission_storage));
                                            }
                                        }
                                    }
                                }));
                break;

            case MotionEvent.ACTION_MOVE:
                // Until the recorder has reported a path, finger movement does not touch the
                // popup.
                if (audioPath != null) {
                    int moveY = (int) event.getRawY();
                    // Example: with a 240px threshold, dragging 250px shows the cancel state, and
                    // dragging back to 100px restores the wave.
                    if (Math.abs(downY - moveY) > CANCEL_DISTANCE) {
                        showPopup(true);
                    } else {
                        showPopup(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                int upY = (int) event.getRawY();
                // The cancel decision uses only the release point, so sliding back inside the
                // threshold before lifting still sends the recording.
                if (Math.abs(downY - upY) > CANCEL_DISTANCE) {
                    cancelRecord = true;
                }
                // Stop is requested on every release, including one that comes before recording
                // has started.
                audioRecorder.stop();
                break;
        }
        return true;
    }

    @Override
    public void onRecordState(IAudioRecorder.RecordListener.State state, Bundle extra) {
        audioPath = extra.getString("path");
        AppLog.d("logrec", "state:" + state);
        AppLog.d("logrec", "path:" + audioPath);
        AppLog.d("logrec", "duration:" + audioRecorder.getDuration());

        switch (state) {
            case START:
                if (listener != null) {
                    listener.onRecordStart();
                }
                recordView.setText(getResources().getString(R.string.record_touch_finish));
                showPopup(false);
                // If the finger was lifted while the permission request or start was still
                // pending, the new recording is stopped at once, and the STOP branch then decides
                // whether to send.
                if (!touching) {
                    audioRecorder.stop();
                }
                break;
            case STOP:
                // Audio is sent only with a positive duration, a non-empty path and no cancel;
                // every other case goes to cancelRecord, which still reports onRecordFinish.
                if (audioRecorder.getDuration() > 0 && (!TextUtils.isEmpty(audioPath)) && !cancelRecord) {
                    stopRecord();
                } else {
                    cancelRecord();
                }
                // Cleared after stopRecord has used it, so later ACTION_MOVE events no longer
                // redraw the popup.
                audioPath = null;
                break;
        }
    }

    @Override
    public void onRecordVolume(int dBVolume) {

    }

    @Override
    public void onRecordDelete(Bundle extra) {
    }

    @Override
    public void onRecordBuffer(short[] shorts, int readSize) {
        // Relies on showPopup, called at START, having inflated audioWaveView; each PCM chunk is
        // pushed to the wave animation.
        audioWaveView.transform().setBuffer(shorts, readSize, 6500).start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit re-evaluates whether send or vote is shown.
        checkVote();
    }

    public void showText() {
        mode = MODE_TEXT;
        textView.setVisibility(View.INVISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.INVISIBLE);
        editView.setVisibility(View.VISIBLE);
        checkVote();

        // Switching to text also opens the keyboard on the edit field; showVoice hides it again.
        InputUtils.showSoftInput(getContext(), editView);
    }

    public void showVoice() {
        mode = MODE_VOICE;
        textView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.INVISIBLE);
        recordView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.INVISIBLE);
        checkVote();

        InputUtils.hideSoftInput(getContext(), editView);
    }

    /**
     * Public, so the host can set the initial vote state or apply a confirmed change; the icon
     * follows the flag.
     */
    public void toggleVote(boolean vote) {
        this.hasVote = vote;
        voteView.setImageResource(hasVote ? R.drawable.comm_input_flower_select : R.drawable.comm_input_flower_unselect);
    }

    /**
     * 文字模式且有输入内容时显示发送按钮，否则显示点赞按钮
     */
    private void checkVote() {
        // Send is shown only in text mode with non-empty text; every other case falls through to
        // showing vote.
        if (mode == MODE_TEXT) {
            Editable e = editView.getText();
            if (e != null && e.length() > 0) {
                sendView.setVisibility(View.VISIBLE);
                voteView.setVisibility(View.INVISIBLE);
                return;
            }
        }

        sendView.setVisibility(View.INVISIBLE);
        voteView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示录音窗口
     */
    private void showPopup(boolean cancel) {
        // The search starts at this view's parent, so the popup overlays the nearest FrameLayout
        // ancestor; with none, no popup appears and recording still proceeds.
        FrameLayout parent = findParent(getParent());
        if (parent == null) {
            return;
        }

        // Inflated once and reused; inflate with a parent attaches it immediately, and later calls
        // only re-add it after hidePopup detached it.
        if (popupView == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            popupView = mInflater.inflate(R.layout.comm_input_popup, parent).findViewById(R.id.comm_input_popup);
            arrowView = popupView.findViewById(R.id.comm_input_popup_arrow);
            audioWaveView = popupView.findViewById(R.id.comm_input_popup_wave);
            tipsView = popupView.findViewById(R.id.comm_input_popup_tips);
        }

        //把View添加到父布局上
        if (popupView.getParent() == null) {
            parent.addView(popupView);
        }

        // Cancel state shows the arrow with highlighted tips and hides the wave; the normal state
        // does the reverse and clears the background.
        if (cancel) {
            arrowView.setVisibility(View.VISIBLE);
            audioWaveView.setVisibility(View.INVISIBLE);
            tipsView.setText(getResources().getString(R.string.record_cancel));
            tipsView.setBackground(getResources().getDrawable(R.drawable.comm_input_popup_tips_bg));
        } else {
            arrowView.setVisibility(View.INVISIBLE);
            audioWaveView.setVisibility(View.VISIBLE);
            tipsView.setText(getResources().getString(R.string.record_tips));
            tipsView.setBackground(null);
        }
    }

    private FrameLayout findParent(ViewParent view) {
        while (view != null) {
            if (view instanceof FrameLayout) {
                return (FrameLayout) view;
            } else {
                view = view.getParent();
            }
        }
        return null;
    }

    /**
     * Detaches the popup but keeps the instance, so showPopup can re-attach it without inflating
     * again.
     */
    private void hidePopup() {
        if (popupView != null) {
            if (popupView.getParent() != null) {
                ((ViewGroup) popupView.getParent()).removeView(popupView);
            }
        }
    }

    public void setMaxDuration(long maxDuration) {
        audioRecorder.setMaxDuration(maxDuration);
    }

    private void startRecord() {
        String filePath = obtainRandomFile();
        audioRecorder.start(filePath);
    }

    private void stopRecord() {
        recordView.setText(getResources().getString(R.string.record_touch_start));
        hidePopup();
        if (listener != null) {
            listener.onSendAudio(audioPath, audioRecorder.getDuration());
            listener.onRecordFinish();
        }
    }

    private void cancelRecord() {
        recordView.setText(getResources().getString(R.string.record_touch_start));
        hidePopup();
        if (listener != null) {
            listener.onRecordFinish();
        }
    }

    /**
     * Draws random UUID names until one does not yet exist in the audio cache directory.
     */
    private String obtainRandomFile() {
        String filePath;
        while (true) {
            filePath = null;
            String fileName = UUID.randomUUID().toString() + ".mp3";
            String dirPath = MediaUtil.getAudioCacheDir().getAbsolutePath();
            filePath = dirPath + "/" + fileName;
            if (filePath != null) {
                File fileTest = new File(filePath);
                if (fileTest != null && !fileTest.exists()) {
                    break;
                }
            }
        }
        return filePath;
    }
}
