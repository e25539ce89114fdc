/*
 * A frame layout that toggles an attached options view on each touch down and hides it again after
 * a timeout. The options view is shown and hidden through its ShowHideListener. Every show arms a
 * delayed FADE_OUT message on mHandler, which calls hide when it arrives. Touches, show and hide
 * reach no options view until setOptionsView has supplied one, and that call also triggers the
 * first show.
 */
package com.gallatec.interactive.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class InteractiveLayout extends FrameLayout {
    private static final String TAG = InteractiveLayout.class.getSimpleName();
    /**
     * Default delay, in milliseconds, before an automatic hide.
     */
    public static final int sDefaultTimeout = 5000;
    private static final int FADE_OUT = 1;

    public interface ShowHideListener {
        boolean isVisible();

        void show();

        void hide();
    }

    public interface OnOptionsListener {
        void onOptionsSet();
    }

    private Context context;
    private View optionsView;
    private ShowHideListener optionsListener;
    private OnOptionsListener onOptionsListener;
    private boolean hideOnTouch = true;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * layout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    InteractiveLayout.this.hide();
                    break;
            }
        }
    };

    public InteractiveLayout(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public InteractiveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public InteractiveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @TargetApi(21)
    public InteractiveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        this.context = context;
    }

    /**
     * Consumes only ACTION_DOWN, and only once an options view and listener are set. A hidden view
     * is shown with a fresh timeout, and a visible one is hidden only when hideOnTouch is true.
     * Hiding here leaves any pending FADE_OUT in place.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (optionsView != null && optionsListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    if (!optionsListener.isVisible()) {
                        show();
                    } else if (hideOnTouch) {
                        hide();
                    }
                    break;
            }
        }
        return handled;
    }

    public void setOnOptionsListener(OnOptionsListener listener) {
        this.onOptionsListener = listener;
    }

    public ShowHideListener getShowHideListener() {
        return optionsListener;
    }

    /**
     * Notifies onOptionsListener, then shows with the default timeout.
     */
    public void setOptionsView(View view, ShowHideListener listener) {
        optionsView = view;
        optionsListener = listener;
        if (onOptionsListener != null) {
            onOptionsListener.onOptionsSet();
        }
        show();
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void show(int timeout) {
        if (optionsView != null && optionsListener != null) {
            optionsListener.show();
        }
        // Removing the pending message first keeps a single timer: show() at 0 s and again at 3 s
        // hides at 8 s, not 5 s. A timeout of 0 or less leaves the view shown until something
        // hides it.
        mHandler.removeMessages(FADE_OUT);
        if (timeout > 0) {
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void hide() {
        if (optionsView != null && optionsListener != null) {
            optionsListener.hide();
        }
    }

    /**
     * Cancels only the pending hide; the next show arms a new one.
     */
    public void disableHideAutoOnce() {
        mHandler.removeMessages(FADE_OUT);
    }
}
