/*
 * Debounces camera preview and encoder setting change notifications on an Android Handler before
 * passing them to a listener. Each incoming call cancels any pending message of its kind and
 * schedules a new one. handleMessage later calls the matching listener method on the handler's
 * looper thread.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

class SystemChangedHandler extends Handler implements OnSystemSettingChangedListener {
    private static final int CALLBACK_DELAY_MILLIS = 500;
    private static final int EVENT_CAMERA_PREVIEW_CHANGED = 100;
    private static final int EVENT_ENCODER_SETTING_CHANGED = 101;

    /**
     * Delay applied to each notification, 500 ms by default, so three calls 100 ms apart produce
     * one callback 500 ms after the last call.
     */
    private int delayMillis;
    private OnSystemSettingChangedListener listener;

    public SystemChangedHandler(@Nullable OnSystemSettingChangedListener listener) {
        this(CALLBACK_DELAY_MILLIS, listener);
    }

    public SystemChangedHandler(int delayMillis, @Nullable OnSystemSettingChangedListener listener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With a null listener, messages are consumed and dropped, and unknown message codes are
        // ignored.
        if (null != this.listener) {
            switch (msg.what) {
                case EVENT_CAMERA_PREVIEW_CHANGED:
                    this.listener.onCameraPreviewChanged();
                    break;
                case EVENT_ENCODER_SETTING_CHANGED:
                    this.listener.onEncoderSettingChanged();
                    break;
            }
        }
    }

    // Debounced: a pending event is replaced, so only the last change within the delay is delivered
    @Override
    public void onCameraPreviewChanged() {
        this.removeMessages(EVENT_CAMERA_PREVIEW_CHANGED);
        this.sendEmptyMessageDelayed(EVENT_CAMERA_PREVIEW_CHANGED, this.delayMillis);
    }

    @Override
    public void onEncoderSettingChanged() {
        // Same debounce as the camera preview event, but on its own message code, so the two kinds
        // never cancel each other.
        this.removeMessages(EVENT_ENCODER_SETTING_CHANGED);
        this.sendEmptyMessageDelayed(EVENT_ENCODER_SETTING_CHANGED, this.delayMillis);
    }
}
