/*
 * Opens the settings panel when its button is clicked. The panel is a SettingView docked to the
 * right of the root at 35% of the screen width and full height. It works the same way as the
 * participants panel: opening it hides the other attached panels, their show() closes it, and
 * touches inside it are consumed. The SettingView is told show after it is added and hide after it
 * is removed.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gallatec.interactive.lifecycle.room.HardEncoderListener;
import com.gallatec.interactive.ui.adapter.room.setting.SettingView;
import com.gallatec.interactive.ui.widget.InteractiveLayout;

class OptionsSettingClickListener extends AbstractShowHideSubject implements View.OnClickListener, ShowHideObserver {

    private final InteractiveLayout root;
    /**
     * Fixed at construction from the display size at that moment.
     */
    private final int layoutWidth;

    private SettingView settingView;

    /**
     * Guards against adding the view twice and against removing it when it was never added.
     */
    private boolean visible = false;

    public OptionsSettingClickListener(@NonNull Context context,
                                       @NonNull InteractiveLayout root,
                                       @NonNull HardEncoderListener listener) {
        this.root = root;
        this.settingView = new SettingView(context, listener);
        this.layoutWidth = adjustLayoutWidth(context);

        this.settingView.setOnTouchListener(mOnTouchListener);
    }

    /**
     * For an Activity, width is 35% of the display, for example (int)(1920 * 0.35F) = 672 px; for
     * any other Context it is MATCH_PARENT.
     */
    private int adjustLayoutWidth(@NonNull Context context) {
        final int width;
        if (!(context instanceof Activity)) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            final WindowManager windowManager = ((Activity) context).getWindowManager();
            final Display display = windowManager.getDefaultDisplay();
            final Point outPoint = new Point();
            display.getSize(outPoint);
            width = (int) (outPoint.x * 0.35F);
        }
        return width;
    }

    /**
     * show and hide do nothing unless both the root and the panel's view exist.
     */
    private boolean isAvailable() {
        return this.root != null && this.settingView.getView() != null;
    }

    @Override
    public void onClick(View v) {
        show();
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void show() {
        if (isAvailable()) {
            // A view that is already attached to any parent stops show entirely.
            if (this.settingView.getView().getParent() == null) {
                if (!this.visible) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.layoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.RIGHT;
                    this.root.disableHideAutoOnce();
                    this.root.addView(this.settingView.getView(), params);
                    // The panel's own show runs only after its view is attached to the root.
                    this.settingView.show();
                }
                // Closes the other attached panels.
                super.show();
                this.visible = true;
            }
        }
    }

    @Override
    public void hide() {
        if (isAvailable()) {
            // visible is reset even when nothing was removed, so later calls stay consistent.
            if (this.visible) {
                this.root.removeView(this.settingView.getView());
                this.settingView.hide();
            }
            super.hide();
            this.visible = false;
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true consumes every touch on the settings panel.
            return true;
        }
    };
}
