/*
 * Turns each video parameter value into the label shown for it in a chooser dialog; the choosers
 * cast the result to String.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;

import com.gallatec.interactive.app.Constants;

interface Formatter {
    CharSequence formatBitRate(@NonNull Constants.BitRate bitRate);
    CharSequence formatFrameRate(@NonNull Constants.FrameRate frameRate);
    CharSequence formatResolution(@NonNull Constants.Resolution resolution);
}
