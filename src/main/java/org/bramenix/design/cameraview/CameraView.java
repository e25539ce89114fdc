package org.bramenix.design.cameraview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview with its camera: start opens the camera of the chosen facing at the size
 * nearest the desired one, and the Callbacks hear it open and close.
 */
public class CameraView extends FrameLayout {

    public static final int FACING_BACK = Constants.FACING_BACK;
    public static final int FACING_FRONT = Constants.FACING_FRONT;

    private final CameraViewImpl mImpl;
    private final List<Callback> mCallbacks = new ArrayList<>();

    public CameraView(@NonNull Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImpl = new Camera1(new CameraViewImpl.Callback() {
            @Override
            public void onCameraOpened() {
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onCameraOpened(CameraView.this);
                }
            }

            @Override
            public void onCameraClosed() {
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onCameraClosed(CameraView.this);
                }
            }

            @Override
            public void onPictureTaken(byte[] data) {
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        }, new PreviewImpl(context, this));
    }

    /**
     * @return false when no camera of the facing could be opened.
     */
    public boolean start() {
        return mImpl.start();
    }

    public void stop() {
        mImpl.stop();
    }

    public boolean isCameraOpened() {
        return mImpl.isCameraOpened();
    }

    /**
     * FACING_BACK or FACING_FRONT; an open camera is reopened with the new facing.
     */
    public void setFacing(int facing) {
        mImpl.setFacing(facing);
    }

    public int getFacing() {
        return mImpl.getFacing();
    }

    public void addCallback(@NonNull Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void setPreviewCallback(@Nullable PreviewCallback callback) {
        mImpl.setPreviewCallback(callback);
    }

    /**
     * The size asked of the camera; an open camera is reopened at the new size.
     */
    public void setDesiredPreviewSize(@Nullable Size size) {
        mImpl.setDesiredPreviewSize(size);
    }

    @Nullable
    public Size getPreviewSize() {
        return mImpl.getPreviewSize();
    }

    /**
     * Camera events; override those of interest.
     */
    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
