/*
 * Receives the value a chooser maps from the tapped dialog row.
 */
package com.gallatec.interactive.ui.adapter.room.setting;

import android.support.annotation.NonNull;

interface OnClickListener<T> {
    void onClick(@NonNull T t);
}
