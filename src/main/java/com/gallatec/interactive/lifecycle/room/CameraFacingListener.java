/*
 * Lets a caller query the camera facing and the preview size, which may be null.
 */
package com.gallatec.interactive.lifecycle.room;

import android.support.annotation.Nullable;

import org.bramenix.design.cameraview.Size;

public interface CameraFacingListener {

    @Nullable
    Size getPreviewSize();

    int getFacing();
}
