/*
 * Sends every click to OnHangUpListener.onHangUp, and ignores the click when it was built with a
 * null listener.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.support.annotation.Nullable;
import android.view.View;

class HangUpClickListener implements View.OnClickListener {

    private final OnHangUpListener listener;

    public HangUpClickListener(@Nullable OnHangUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onHangUp();
        }
    }
}
