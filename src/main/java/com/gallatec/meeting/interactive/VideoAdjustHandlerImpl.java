/*
 * Forwards bit rate adjustments to an optional delegate and reports RET_SUCCESS when none is set.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.Nullable;

class VideoAdjustHandlerImpl implements VideoAdjustHandler {

    @Override
    public int onAdjustBitRate(boolean raised, int bitRate) {
        return handler == null ? RET_SUCCESS : handler.onAdjustBitRate(raised, bitRate);
    }

    /**
     * Passing null removes the delegate, after which every request is answered with RET_SUCCESS
     * (0).
     */
    public void setVideoAdjustHandler(@Nullable VideoAdjustHandler handler) {
        this.handler = handler;
    }

    private VideoAdjustHandler handler;
}
