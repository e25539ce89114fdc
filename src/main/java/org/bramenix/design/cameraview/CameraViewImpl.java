/*
 * Base for camera back ends. Subclasses implement opening, settings and capture, hold a Callback
 * for open, close and picture events, and show frames in a PreviewImpl whose view this class
 * exposes. The desired preview size, preview callback and frame rate are only stored here for
 * subclasses. adjustDisplaySize resizes that view to the camera's aspect ratio inside the preview
 * area.
 */
package org.bramenix.design.cameraview;

import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Set;

abstract class CameraViewImpl {

    protected final PreviewImpl mPreview;
    protected final Callback mCallback;
    protected Size desiredPreviewSize;// 期望并选择准确的预览大小
    protected PreviewCallback mPreviewCallback;
    /**
     * Stays 0 until a subclass sets it; getPreviewFrameRate returns it as is.
     */
    protected int previewFrameRate = 0; // 预览的帧率

    CameraViewImpl(Callback callback, PreviewImpl preview) {
        this.mCallback = callback;
        this.mPreview = preview;
    }

    View getView() {
        return mPreview.getView();
    }

    abstract boolean start();

    abstract void stop();

    abstract boolean isCameraOpened();

    abstract void setFacing(int facing);

    abstract int getFacing();

    abstract Set<AspectRatio> getSupportedAspectRatios();

    abstract boolean setAspectRatio(AspectRatio ratio);

    abstract AspectRatio getAspectRatio();

    abstract void setAutoFocus(boolean autoFocus);

    abstract boolean getAutoFocus();

    abstract void setFlash(int flash);

    abstract int getFlash();

    abstract void takePicture();

    void setDesiredPreviewSize(Size size) {
        this.desiredPreviewSize = size;
    }

    abstract Size getPreviewSize();

    abstract void setDisplayOrientation(int displayOrientation);

    int getPreviewFrameRate() {
        return previewFrameRate;
    }

    /**
     * 设置预览帧回调
     *
     * @param cb 预览帧回调
     */
    void setPreviewCallback(@Nullable PreviewCallback cb) {
        this.mPreviewCallback = cb;
    }

    /**
     * 根据显示框改版预览控件的大小
     */
    void adjustDisplaySize() {
        final Size size = getPreviewSize();
        // Without a ready surface, a preview size or a view, there is nothing to measure against.
        if (!mPreview.isReady() || size == null || getView() == null) {
            return;
        }
        int width, height;
        // Compares width/height ratios to fit the view inside the preview area. A 1920x1080 area
        // with a 1440x1080 size is wider, so height stays 1080 and width becomes 1440*1080/1080 =
        // 1440. A 1080x1920 area with a 1920x1080 size keeps width 1080 and gets height
        // 1080*1080/1920 = 607 by integer division.
        if ((float) mPreview.getWidth() / mPreview.getHeight()
                > (float) size.getWidth() / size.getHeight()) {
            height = mPreview.getHeight();
            width = size.getWidth() * mPreview.getHeight() / size.getHeight();
        } else {
            width = mPreview.getWidth();
            height = mPreview.getWidth() * size.getHeight() / size.getWidth();
        }
        ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
        // Any other layout params are replaced by FrameLayout params so the result can be centered
        // with gravity.
        if (layoutParams == null || !(layoutParams instanceof FrameLayout.LayoutParams)) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        }
        layoutParams.width = width;
        layoutParams.height = height;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        }
        getView().setLayoutParams(layoutParams);
    }


    /**
     * 初始化相机监听接口
     */
    interface Callback {

        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);

    }

}
