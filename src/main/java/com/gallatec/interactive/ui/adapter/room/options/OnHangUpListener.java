/*
 * No-argument callback that OptionsView hands to the hang-up button's click handler.
 */
package com.gallatec.interactive.ui.adapter.room.options;

public interface OnHangUpListener {
    void onHangUp();
}
