package org.bramenix.design.cameraview;

import android.support.annotation.NonNull;

/**
 * 预览帧回调接口定义
 */
public interface PreviewCallback {

    /**
     * 拿到相机预览帧数据
     *
     * @param data   预览帧数据
     * @param size   预览帧大小
     * @param displayOrientation 预览帧显示方向（度）
     */
    void onPreviewFrame(byte[] data, @NonNull Size size, int displayOrientation);
}
