/*
 * Sends every click on the view it is set on to OnCameraSwitchListener.onSwitch, and does nothing
 * when it was built with a null listener.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.support.annotation.Nullable;
import android.view.View;

class CameraSwitchClickListener implements View.OnClickListener {

    private final OnCameraSwitchListener listener;

    public CameraSwitchClickListener(@Nullable OnCameraSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSwitch();
        }
    }
}
