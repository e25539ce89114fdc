/*
 * Opens the participants panel when its button is clicked. The panel is a PersonnelView docked to
 * the right of the root layout at 35% of the screen width, and it fills the full height. As a
 * show/hide subject, opening it hides every other panel attached to it. As an observer, it is
 * closed by their show(). It also calls show or hide on its personnel observers whenever the panel
 * is added or removed. Touches on the panel are consumed so they don't reach the root underneath.
 */
package com.gallatec.interactive.ui.adapter.room.options;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gallatec.interactive.lifecycle.room.BoardroomSubject;
import com.gallatec.interactive.ui.adapter.room.personnel.PersonnelObserver;
import com.gallatec.interactive.ui.adapter.room.personnel.PersonnelSubject;
import com.gallatec.interactive.ui.adapter.room.personnel.PersonnelView;
import com.gallatec.interactive.ui.widget.InteractiveLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OptionsParticipantsClickListener extends AbstractShowHideSubject implements ShowHideObserver,
                                                                                         PersonnelSubject, View.OnClickListener {

    private final InteractiveLayout root;
    /**
     * Computed once in the constructor; later changes in display size are not picked up.
     */
    private final int layoutWidth;

    private PersonnelView participantsView;

    /**
     * Set true by show and false by hide; it guards against adding the view twice and against
     * removing a view that was never added.
     */
    private boolean visible = false;
    private Set<PersonnelObserver> personnelObservers = new HashSet<>();

    public OptionsParticipantsClickListener(@NonNull Context context,
                                            @NonNull InteractiveLayout root,
                                            @NonNull BoardroomSubject subject) {
        this.root = root;
        // The panel gets this object as its PersonnelSubject, so it can attach personnel observers
        // here.
        this.participantsView = new PersonnelView(context, subject, this);
        this.layoutWidth = adjustLayoutWidth(context);

        // The listener returns true for every event, which consumes touches inside the panel.
        this.participantsView.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Returns 35% of the display width for an Activity, for example (int)(1080 * 0.35F) = 378 px.
     * Any other Context gives MATCH_PARENT, so the panel spans the whole root.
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
        return this.root != null && this.participantsView.getView() != null;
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
            // If the view already has any parent, show does nothing, including the hiding of other
            // panels.
            if (this.participantsView.getView().getParent() == null) {
                if (!this.visible) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.layoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.RIGHT;
                    this.root.disableHideAutoOnce();
                    this.root.addView(this.participantsView.getView(), params);
                    // Personnel observers are told after the view is in the hierarchy.
                    for (Iterator<PersonnelObserver> it = this.personnelObservers.iterator(); it.hasNext(); ) {
                        final PersonnelObserver observer = it.next();
                        if (observer != null) {
                            observer.show();
                        }
                    }
                }
                // Hides the other attached panels, then marks this one visible.
                super.show();
                this.visible = true;
            }
        }
    }

    @Override
    public void hide() {
        if (isAvailable()) {
            // The view is removed only if it was shown; visible is cleared either way.
            if (this.visible) {
                this.root.removeView(this.participantsView.getView());
                for (Iterator<PersonnelObserver> it = this.personnelObservers.iterator(); it.hasNext(); ) {
                    final PersonnelObserver observer = it.next();
                    if (observer != null) {
                        observer.hide();
                    }
                }
            }
            super.hide();
            this.visible = false;
        }
    }

    @Override
    public void attachPersonnelObserver(@Nullable PersonnelObserver observer) {
        // Null is ignored, and the set keeps duplicates out.
        if (observer != null) {
            this.personnelObservers.add(observer);
        }
    }

    @Override
    public void attachPersonnelObserver(@Nullable List<PersonnelObserver> observers) {
        if (observers != null) {
            for (Iterator<PersonnelObserver> it = observers.iterator(); it.hasNext(); ) {
                attachPersonnelObserver(it.next());
            }
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };
}
