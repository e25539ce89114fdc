/*
 * Opens the first android.hardware.Camera whose facing matches, sets the supported preview size
 * nearest the desired one in NV21, and sends frames to the preview surface and the
 * PreviewCallback. start() runs in a fixed order: choose the camera, open it, set parameters and
 * orientation, attach the surface, start the preview, and only then report onCameraOpened().
 * chooseCamera() fills mCameraInfo and calcDisplayOrientation() reads it. A change of facing or
 * desired size on an open camera goes through stop() and start().
 */
package org.bramenix.design.cameraview;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CameraViewImpl on android.hardware.Camera. Every NV21 preview frame goes to the PreviewCallback
 * with its size and the camera's display orientation.
 */
@SuppressWarnings("deprecation")
class Camera1 extends CameraViewImpl implements Camera.PreviewCallback {

    private int mCameraId = -1;
    private Camera mCamera;
    /**
     * Reused by every chooseCamera() call; after a match it describes the chosen camera, which
     * calcDisplayOrientation() relies on.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private Size mPreviewSize;
    private AspectRatio mAspectRatio = Constants.DEFAULT_ASPECT_RATIO;
    private int mFacing = Constants.FACING_FRONT;
    private boolean mAutoFocus;
    private int mFlash = Constants.FLASH_OFF;
    private int mDisplayOrientation;

    Camera1(Callback callback, PreviewImpl preview) {
        super(callback, preview);
        // When the preview surface changes while a camera is open, the surface is attached again.
        preview.setListener(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    setUpPreview();
                    adjustDisplaySize();
                }
            }
        });
    }

    @Override
    boolean start() {
        chooseCamera();
        // -1 means no camera has the requested facing.
        if (mCameraId == -1) {
            return false;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            mCamera = null;
            return false;
        }
        adjustCameraParameters();
        mCamera.setDisplayOrientation(calcDisplayOrientation());
        mCamera.setPreviewCallback(this);
        setUpPreview();
        mCamera.startPreview();
        mCallback.onCameraOpened();
        adjustDisplaySize();
        return true;
    }

    @Override
    void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // The callback is cleared before release, so onPreviewFrame() is no longer called for
            // this camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            mCallback.onCameraClosed();
        }
    }

    private void chooseCamera() {
        mCameraId = -1;
        // Takes the lowest camera id whose facing matches.
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            if (mCameraInfo.facing == mFacing) {
                mCameraId = i;
                return;
            }
        }
    }

    private void setUpPreview() {
        try {
            mCamera.setPreviewDisplay(mPreview.getSurfaceHolder());
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so start() and the preview listener get an
            // exception rather than a false result.
            throw new RuntimeException(e);
        }
    }

    /**
     * The desired size when the camera has it, else the supported size nearest to it in area.
     */
    private void adjustCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // With no desired size, 640x480 is requested.
        Size desired = desiredPreviewSize == null ? new Size(640, 480) : desiredPreviewSize;
        Size chosen = null;
        for (Camera.Size s : sizes) {
            Size size = new Size(s.width, s.height);
            if (chosen == null || Math.abs(size.compareTo(desired)) < Math.abs(chosen.compareTo(desired))) {
                chosen = size;
            }
        }
        // If the camera lists no sizes, the desired size is set as it is.
        if (chosen == null) {
            chosen = desired;
        }
        // Kept for onPreviewFrame(), whose frames have this size.
        mPreviewSize = chosen;
        parameters.setPreviewSize(chosen.getWidth(), chosen.getHeight());
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
    }

    private int calcDisplayOrientation() {
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the sum is negated: sensor 270 with display 0 gives
            // 90, and with display 90 gives 0.
            return (360 - (mCameraInfo.orientation + mDisplayOrientation) % 360) % 360;
        }
        // Back camera: sensor 90 with display 0 gives 90, and with display 90 gives 0.
        return (mCameraInfo.orientation - mDisplayOrientation + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewCallback != null && data != null) {
            // The orientation is worked out again for each frame, so a display change applies
            // without reopening.
            mPreviewCallback.onPreviewFrame(data, mPreviewSize, calcDisplayOrientation());
        }
    }

    @Override
    boolean isCameraOpened() {
        return mCamera != null;
    }

    @Override
    void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        // A closed camera just keeps the new facing for the next start().
        if (isCameraOpened()) {
            stop();
            start();
        }
    }

    @Override
    int getFacing() {
        return mFacing;
    }

    @Override
    Set<AspectRatio> getSupportedAspectRatios() {
        Set<AspectRatio> ratios = new HashSet<>();
        if (mCamera != null) {
            for (Camera.Size s : mCamera.getParameters().getSupportedPreviewSizes()) {
                // Sizes with the same reduced ratio collapse into one entry; a closed camera gives
                // an empty set.
                ratios.add(AspectRatio.of(s.width, s.height));
            }
        }
        return ratios;
    }

    @Override
    boolean setAspectRatio(AspectRatio ratio) {
        // Returns false for null or an unchanged ratio; the ratio is only stored and does not
        // change the preview size.
        if (ratio == null || ratio.equals(mAspectRatio)) {
            return false;
        }
        mAspectRatio = ratio;
        return true;
    }

    @Override
    AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    @Override
    boolean getAutoFocus() {
        return mAutoFocus;
    }

    @Override
    void setFlash(int flash) {
        mFlash = flash;
    }

    @Override
    int getFlash() {
        return mFlash;
    }

    @Override
    void takePicture() {
        if (mCamera != null) {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mCallback.onPictureTaken(data);
                    // The preview stops when a picture is taken, so it is restarted once the data
                    // has been delivered.
                    camera.startPreview();
                }
            });
        }
    }

    /**
     * An open camera is reopened to take a new size.
     */
    @Override
    void setDesiredPreviewSize(Size size) {
        // A null or unchanged size does not reopen the camera.
        boolean changed = size != null && !size.equals(desiredPreviewSize);
        super.setDesiredPreviewSize(size);
        if (changed && isCameraOpened()) {
            stop();
            start();
        }
    }

    @Override
    Size getPreviewSize() {
        return mPreviewSize;
    }

    @Override
    void setDisplayOrientation(int displayOrientation) {
        // Applied now to an open camera, otherwise at the next start().
        mDisplayOrientation = displayOrientation;
        if (mCamera != null) {
            mCamera.setDisplayOrientation(calcDisplayOrientation());
        }
    }
}
