/*
 * Fills the container's inner area with the first visible child in OrderComparator order. Any
 * further children are left unmeasured and unplaced. Like the four-way listener, it measures only
 * when the container is a DynamicOwner, and it sizes the container through setDefaultMeasure
 * first.
 */
package com.gallatec.interactive.ui.widget.layout;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.gallatec.interactive.ui.widget.DynamicOwner;

import java.util.List;

/**
 * <p>
 *     只显示第一个子view,占满整个布局。
 * </p>
 */
public class SingleLayoutListener extends AbstractDynamicListener {

    @Override
    public void onMeasure(@NonNull ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec) {
        // Any other container gets no measuring of children at all.
        if (!(viewGroup instanceof DynamicOwner)) {
            return;
        }

        final DynamicOwner dynamic = (DynamicOwner) viewGroup;

        // 当前布局测量模式
        dynamic.setDefaultMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取当前布局的宽，高度
        final int layoutWidth = getWidth(viewGroup);
        // Unlike FourthHalveLayoutListener.onMeasure, these read getWidth and getHeight, which
        // give the size from the last layout rather than the size setDefaultMeasure just set.
        final int layoutHeight = getHeight(viewGroup);

        final List<View> orderedChildren = getOrderedChildren(viewGroup);
        // With no visible child nothing is measured. Children after the first keep whatever
        // measured size they had before.
        if (!orderedChildren.isEmpty()) {
            View child = orderedChildren.get(0);

            // A non-negative size makes this EXACTLY the inner width, whatever mode the parent
            // spec has.
            int childViewWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), layoutWidth);
            int childViewHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), layoutHeight);
            child.measure(childViewWidthSpec, childViewHeightSpec);
        }
    }

    @Override
    public void onLayout(@NonNull ViewGroup viewGroup, boolean changed, int l, int t, int r, int b) {
        // 获取当前布局的宽，高度
        final int layoutWidth = getWidth(viewGroup);
        final int layoutHeight = getHeight(viewGroup);

        final List<View> orderedChildren  = getOrderedChildren(viewGroup);
        // Only the first child gets bounds, and any other children keep their previous bounds.
        if (!orderedChildren.isEmpty()) {
            View child = orderedChildren.get(0);

            int         left   = viewGroup.getPaddingLeft();
            int         top    = viewGroup.getPaddingTop();

            child.layout(
                    left,
                    top,
                    left + layoutWidth,
                    top + layoutHeight);
        }
    }

}
