/*
 * Base class for the layout strategies behind DynamicListener. It gives subclasses inner-size
 * helpers that subtract padding. It also gives them a helper that collects a ViewGroup's visible
 * children and sorts them with OrderComparator, so each subclass's onMeasure and onLayout agree on
 * which child comes first. onViewAdded and onViewRemoved are empty hooks.
 */
package com.gallatec.interactive.ui.widget.layout;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.gallatec.interactive.ui.widget.DynamicListener;

import java.util.ArrayList;
import java.util.List;

import org.bramenix.core.ordered.OrderComparator;

/**
 * <p>
 *     管理多个 View 的显示动态监听.
 * </p>
 */
public abstract class AbstractDynamicListener implements DynamicListener {

    /**
     * 将减去左右两边的值
     * @param viewGroup view容器
     * @return int
     */
    protected int getWidth(@NonNull ViewGroup viewGroup) {
        // Reads getWidth, so this is the size from the last layout pass, not a size being measured
        // now. Example: width 1080 with padding 20 on each side gives 1040.
        return viewGroup.getWidth() - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
    }

    /**
     * 将减去上下两边的值
     * @param viewGroup view容器
     * @return int
     */
    protected int getHeight(@NonNull ViewGroup viewGroup) {
        return viewGroup.getHeight() - viewGroup.getPaddingTop() - viewGroup.getPaddingBottom();
    }

    /**
     * @return 获取按优先级排序 Child
     */
    @NonNull
    protected List<View> getOrderedChildren(@NonNull ViewGroup viewGroup) {
        // GONE children are skipped so they take no slot, while INVISIBLE children still get one.
        final int count = viewGroup.getChildCount();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            views.add(child);
        }

        // sort priority
        OrderComparator.sort(views);

        // A new list is built on each call and is empty when no child is visible, so callers must
        // check its size before indexing.
        return views;
    }

    @Override
    public void onViewAdded() {

    }

    @Override
    public void onViewRemoved() {

    }

}
