/*
 * Lazily created singleton that shows one child view in a floating overlay window anchored to the
 * bottom right. It also holds the static type flag that FourthHalveLayoutListener checks. Calls
 * must go in order: setContext, then setWmParams, which fixes the window size once, then addView,
 * which creates the window on first use. Stop and Resume take the stored child out of the window
 * and put it back. removeView and Destroy clear the child and switch type to OUT, so later
 * two-child passes keep the child in the container.
 */
package com.gallatec.interactive.ui.widget.layout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallatec.interactive.ui.view.CameraView;
import com.gallatec.interactive.ui.view.VideoView;

import java.util.List;

/**
 *功能: 一个子View的显示位置
 */
public class LayoutViewInView {
    public enum ViewType {IN,OUT}
    private static LayoutViewInView instance;
    /**
     * Public and static, it starts as IN and is only ever changed to OUT, in removeView.
     */
    public static ViewType type = ViewType.IN;
    private View Child;
    private Context context;
    /**
     * Set once by setWmParams and read when the window parameters are built.
     */
    private int VIEW_WIDTH = 0;     //子View的大小
    private int VIEW_HEIGHT= 0;     //子View的大小

    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;

    private LayoutViewInView(){}

    /**
     * Created on the first call and kept afterwards, so window state carries over between callers.
     */
    public static LayoutViewInView getInstance() {
        if (instance == null) {
            instance = new LayoutViewInView();
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }


    public void setChildMeasure(List<View> orderedChildren,@NonNull ViewGroup viewGroup, int widthMeasureSpec,
                                int heightMeasureSpec, int MaxChildWidth, int MaxChildHeight){
        // MaxChildWidth * 2 is the inner size give or take one pixel, so the remaining child gets
        // EXACTLY the full area.
        int childViewWidthSpec      = ViewGroup.getChildMeasureSpec(widthMeasureSpec,viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth * 2);
        int childViewHeightSpec     = ViewGroup.getChildMeasureSpec(heightMeasureSpec,viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildHeight * 2);

        orderedChildren.get(0).measure(childViewWidthSpec, childViewHeightSpec);
    }


    public void setChildLayout(List<View> orderedChildren,@NonNull ViewGroup viewGroup){

        // Fills the inner area from the current size, matching the full-size measure.
        orderedChildren.get(0).layout(
                viewGroup.getPaddingLeft(),
                viewGroup.getPaddingTop(),
                viewGroup.getWidth() - viewGroup.getPaddingRight(),
                viewGroup.getHeight() - viewGroup.getPaddingBottom());
    }


    public void setWmParams(@NonNull ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec, int MaxChildWidth, int MaxChildHeight){
        // Once both sizes are positive, later calls change nothing, even if the container's size
        // changes.
        if(VIEW_WIDTH <= 0 || VIEW_HEIGHT <= 0){
            // The division runs before the multiply. Example: a cell of 520 gives 520 / 3 * 2 =
            // 346, and 360 gives 240.
            VIEW_WIDTH = View.MeasureSpec.getSize(ViewGroup.getChildMeasureSpec(widthMeasureSpec,viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth / 3* 2));
            VIEW_HEIGHT = View.MeasureSpec.getSize(ViewGroup.getChildMeasureSpec(heightMeasureSpec,viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildHeight / 3 * 2));

        }
    }


    public void addView(View view){
        // The window is built only when both are null, either on first use or after Destroy, and
        // it needs the context from setContext.
        if (wm == null && wmParams == null) {
            initWindow(context);
        }

        Child = view;
        // The view is kept so that Stop, Resume and getChildView can reach it.
        // FourthHalveLayoutListener removes it from its container before this call.
        wm.addView(view, wmParams);
    }

    public void removeView(View view){
        if(wm != null){
            // removeViewImmediate detaches the view synchronously rather than on a later frame.
            wm.removeViewImmediate(view);
            view.clearFocus();
        }
        // Runs even when no window exists, so calling this always stops future floating.
        type = ViewType.OUT;
        Child = null;
    }

    public View getChildView() {
        // A VideoView is paused before it is returned, a CameraView is returned as it is, and any
        // other view or none gives null.
        if(Child != null && Child instanceof VideoView){
            ((VideoView) Child).pause();
            return Child;
        } else if(Child != null && Child instanceof CameraView){
            return Child;
        }
        return null;
    }

    /**
     * Puts the same child back with the same parameters, pairing with Stop.
     */
    public void Resume() {
        if (wm != null && Child != null) {
            wm.addView(Child, wmParams);
        }
    }

    /**
     * Child is kept so that Resume can add it back.
     */
    public void Stop() {
        if (wm != null && Child != null) {
            wm.removeViewImmediate(Child);
        }
    }

    /**
     * removeView also switches type to OUT. Stop() has already taken the view out of the window,
     * so the window manager is dropped first and the view is not removed from it twice.
     */
    public void Destroy() {
        wm = null;
        if (Child != null) {
            removeView(Child);
        }
        wmParams = null;
    }

    private void initWindow(Context context) {
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // Above N_MR1 the overlay type is required. Both types need the overlay permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wmParams.format = PixelFormat.TRANSLUCENT;
        // Touches outside the window pass to windows behind it, and the window never takes key
        // focus.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // If setWmParams was never called, both are still 0 here.
        wmParams.width = VIEW_WIDTH;
        wmParams.height = VIEW_HEIGHT;
    }


}
