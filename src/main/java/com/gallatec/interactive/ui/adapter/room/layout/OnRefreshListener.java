/*
 * Declares the view operations RefreshHandler delivers on its Looper thread: add, reset and remove
 * for the camera view and for video views, plus showing or hiding a placeholder image depending on
 * a count.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.gallatec.interactive.ui.view.CameraView;
import com.gallatec.interactive.ui.view.VideoView;
import com.gallatec.meeting.interactive.Personnel;

interface OnRefreshListener {

    void onAddCameraView(@NonNull CameraView cameraView, @NonNull Personnel personnel);

    void onResetCameraView(@NonNull CameraView cameraView);

    void onRemoveCameraView(@NonNull CameraView cameraView);

    void onAddVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel);

    /**
     * The reference points to the personnel previously shown in the view; when it is null, no
     * previous personnel is looked up.
     */
    void onResetVideoView(@NonNull VideoView videoView, @NonNull Personnel personnel,
                          @Nullable Integer reference);

    void onRemoveVideoView(@NonNull VideoView videoView, @Nullable Integer reference);

    void onNotSpokesMan(@NonNull ImageView imageView,@NonNull int num);
}
