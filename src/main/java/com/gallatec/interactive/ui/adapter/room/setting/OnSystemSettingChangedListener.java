/*
 * Callbacks for camera preview and encoder setting changes, each carrying no payload.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

interface OnSystemSettingChangedListener {
    void onCameraPreviewChanged();
    void onEncoderSettingChanged();
}
