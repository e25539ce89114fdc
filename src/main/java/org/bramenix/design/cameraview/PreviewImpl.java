/*
 * Wraps a SurfaceView that the constructor adds to the parent and then registers this object as
 * the callback on its holder. surfaceChanged records the new surface size first and then runs the
 * optional listener, so the listener reads the new values through getWidth and getHeight.
 * surfaceDestroyed sets both sides back to zero without running the listener. isReady is therefore
 * true only after a report with both sides non-zero and before the next destroy.
 */
package org.bramenix.design.cameraview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The camera preview: a SurfaceView added to the parent. The listener runs whenever the surface
 * is created or changes size.
 */
class PreviewImpl implements SurfaceHolder.Callback {

    private final SurfaceView mSurfaceView;
    private Runnable mListener;
    private int mWidth;
    private int mHeight;

    PreviewImpl(Context context, ViewGroup parent) {
        mSurfaceView = new SurfaceView(context);
        parent.addView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    void setListener(@Nullable Runnable listener) {
        mListener = listener;
    }

    View getView() {
        return mSurfaceView;
    }

    SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    boolean isReady() {
        return mWidth != 0 && mHeight != 0;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is stored before the listener runs, so a listener that reads getWidth or
        // isReady sees this change and not the previous one.
        mWidth = width;
        mHeight = height;
        if (mListener != null) {
            mListener.run();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mWidth = 0;
        mHeight = 0;
    }
}
