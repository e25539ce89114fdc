/*
 * Callbacks mirroring a view group's child add and remove events and its measure and layout
 * passes, each of the last two given the group.
 */
package com.gallatec.interactive.ui.widget;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

public interface DynamicListener {
    void onViewAdded();
    void onViewRemoved();
    void onMeasure(@NonNull ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec);
    void onLayout(@NonNull ViewGroup viewGroup, boolean changed, int l, int t, int r, int b);
}
