/*
 * Debounces refresh requests: each call cancels any pending refresh message and posts a new one,
 * so only the last call within the delay reaches the listener.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

/**
 * 延迟刷新的 Handler 对象
 */
class RefreshHandler extends Handler {
    /**
     * The default delay is 100 ms; EVENT_REFRESH only identifies the message and shares the same
     * value.
     */
    private static final int REFRESH_DELAY_MILLIS = 100;
    private static final int EVENT_REFRESH = 100;

    private OnRefreshListener listener;
    private int delayMillis;

    public RefreshHandler(@Nullable OnRefreshListener listener) {
        this(REFRESH_DELAY_MILLIS, listener);
    }

    public RefreshHandler(int delayMillis, @Nullable OnRefreshListener listener) {
        this.delayMillis = delayMillis;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listener != null) {
            // Runs on the looper this handler was bound to when it was constructed.
            listener.onRefresh();
        }
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        removeMessages(EVENT_REFRESH);
        sendEmptyMessageDelayed(EVENT_REFRESH, delayMillis);
    }
}
