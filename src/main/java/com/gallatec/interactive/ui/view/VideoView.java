/*
 * Extends the player's VideoView with the Reference fields a tile layout uses, an Integer
 * reference and an int order, plus a title TextView. All are plain fields with no checks.
 */
package com.gallatec.interactive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Another participant's tile: the video view, the user id it shows (its reference), its place among
 * the tiles (its order) and its title.
 */
public class VideoView extends com.gallatec.meeting.player.VideoView implements Reference<Integer> {

    /**
     * Null until setReference is called.
     */
    private Integer reference;
    /**
     * 0 until setOrder is called.
     */
    private int order;
    private TextView title;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getReference() {
        // Unchecked cast: the caller's T must be Integer, or a ClassCastException is thrown where
        // the caller uses the result.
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
