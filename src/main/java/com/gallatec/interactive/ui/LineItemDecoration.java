/*
 * Reserves space under each row but the last in getItemOffsets, then paints a divider-coloured
 * rectangle into that space in onDraw. Both methods use the same position test, so lines appear
 * only where space was kept.
 */
package com.gallatec.interactive.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line below every list row but the last.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public LineItemDecoration(@NonNull Context context) {
        paint.setColor(context.getResources().getColor(R.color.divider));
        // Rounds the screen density to whole pixels, at least 1: density 1.5 gives 2, 3.0 gives 3,
        // and 0.4 rounds to 0 and is raised to 1.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last adapter item gets a bottom offset of 0. A view with no adapter position (-1) is
        // below count - 1 whenever the list has items, so it gets the line.
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                // Spans the parent's width inside its padding, from the child's bottom edge down
                // by height pixels.
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            }
        }
    }
}
