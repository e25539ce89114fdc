package com.gallatec.interactive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The own camera's tile: the camera view, the user id it shows (its reference), its place among
 * the tiles (its order) and its title.
 */
public class CameraView extends org.bramenix.design.cameraview.CameraView implements Reference<Integer> {

    private Integer reference;
    private int order;
    private TextView title;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getReference() {
        return (T) reference;
    }

    @Override
    public void setReference(Integer reference) {
        this.reference = reference;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int orderValue) {
        this.order = orderValue;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }
}
