/*
 * Receives the new checked state of another linked option.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

interface CheckedChangedObserver {

    void onCheckedChanged(boolean isChecked);

}
