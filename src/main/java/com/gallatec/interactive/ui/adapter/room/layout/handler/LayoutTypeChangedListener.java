/*
 * Offers two entry points: one works out the type itself, the other applies a type the caller
 * chooses.
 */
package com.gallatec.interactive.ui.adapter.room.layout.handler;

import android.support.annotation.NonNull;

/**
 * 根据当前的布局中的视频控件的数量来选择或动态改变为某种布局样式
 */
public interface LayoutTypeChangedListener {

    void onLayoutTypeChanged();

    void onLayoutTypeChanged(@NonNull LayoutType layoutType);
}
