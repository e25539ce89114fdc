/*
 * No-argument callback that OptionsView hands to the camera-switch button's click handler.
 */
package com.gallatec.interactive.ui.adapter.room.options;

public interface OnCameraSwitchListener {
    void onSwitch();
}
