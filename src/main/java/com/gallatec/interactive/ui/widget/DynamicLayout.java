/*
 * Lets a DynamicListener take over measuring and layout. With a listener set, onMeasure and
 * onLayout go only to it and child additions and removals are reported to it; without one,
 * FrameLayout's own behaviour stays. Through DynamicOwner the listener calls back for the
 * suggested minimum size, FrameLayout's measuring and setMeasuredDimension, which are protected
 * and so out of its reach otherwise.
 */
package com.gallatec.interactive.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose measuring, layout and child changes are handed to its DynamicListener,
 * which places the tiles.
 */
public class DynamicLayout extends FrameLayout implements DynamicOwner {

    private DynamicListener listener;

    public DynamicLayout(Context context) {
        super(context);
    }

    public DynamicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDynamicListener(@Nullable DynamicListener listener) {
        this.listener = listener;
        // Requests a new layout so the new listener, or the default behaviour, places the children
        // at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listener == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The listener must set a measured size, through setOwnerMeasuredDimension or
            // setDefaultMeasure; if it sets none, View throws an IllegalStateException.
            listener.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (listener == null) {
            super.onLayout(changed, l, t, r, b);
        } else {
            listener.onLayout(this, changed, l, t, r, b);
        }
    }

    @Override
    public void onViewAdded(View child) {
        // Super runs first so FrameLayout's own bookkeeping is done before the listener is told;
        // the listener is not given the child.
        super.onViewAdded(child);
        if (listener != null) {
            listener.onViewAdded();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (listener != null) {
            listener.onViewRemoved();
        }
    }

    @Override
    public int getOwnerSuggestedMinimumWidth() {
        return getSuggestedMinimumWidth();
    }

    @Override
    public int getOwnerSuggestedMinimumHeight() {
        return getSuggestedMinimumHeight();
    }

    @Override
    public void setDefaultMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs FrameLayout's measuring, which measures the children and sets this view's size.
        // Calling this.onMeasure here would go back to the listener and loop.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setOwnerMeasuredDimension(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
