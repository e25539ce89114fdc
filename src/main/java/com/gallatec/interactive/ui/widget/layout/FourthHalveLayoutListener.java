/*
 * Splits the container's inner area into half-width, half-height cells and arranges children by
 * how many are visible. One child fills the whole area, and two or three children are handed to
 * the LayoutViewOutView singleton. When there are two children, the second is a VideoView and
 * LayoutViewInView.type is IN, that child is instead moved into a floating window through
 * LayoutViewInView. Four or more children go into grid cells. onMeasure and onLayout each rebuild
 * the ordered child list and branch on its size.
 */
package com.gallatec.interactive.ui.widget.layout;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;

import com.gallatec.interactive.ui.view.VideoView;
import com.gallatec.interactive.ui.widget.DynamicOwner;

import java.util.List;

/**
 * <p>
 *     默认状态是4分，平均分割
 * </p>
 */
public class FourthHalveLayoutListener extends AbstractDynamicListener {

    @Override
    public void onMeasure(@NonNull ViewGroup viewGroup, int widthMeasureSpec, int heightMeasureSpec) {
        // setDefaultMeasure has to size the container first, so a container that is not a
        // DynamicOwner gets no child measuring at all.
        if (!(viewGroup instanceof DynamicOwner)) {
            return;
        }

        final DynamicOwner dynamic = (DynamicOwner) viewGroup;

        // 当前布局测量模式
        dynamic.setDefaultMeasure(widthMeasureSpec,heightMeasureSpec);
        // 获取当前布局的宽，高度, from the size just measured from the specs passed in
        final int layoutWidth = viewGroup.getMeasuredWidth() - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
        // Uses the measured size just set, whereas onLayout uses getWidth and getHeight.
        final int layoutHeight = viewGroup.getMeasuredHeight() - viewGroup.getPaddingTop() - viewGroup.getPaddingBottom();

        // Example: an inner width of 1040 gives a cell of 520, and an odd inner width drops one
        // pixel to integer division.
        final int MaxChildWidth = layoutWidth / 2;
        final int MaxChildHeight = layoutHeight / 2;

        final List<View> orderedChildren = getOrderedChildren(viewGroup);
        // A non-negative child size makes getChildMeasureSpec return EXACTLY that size whatever
        // the parent mode is, so this is EXACTLY one cell wide.
        int childViewWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth);

        int childViewHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildHeight);
        switch (orderedChildren.size()) {
            // 只有一个子View
            case 1:
                // Doubling the cell size gives the single child the whole inner area. Example:
                // cells of 520 x 360 become 1040 x 720, and the EXACTLY mode is kept.
                orderedChildren.get(0).measure(
                        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(childViewWidthSpec) * 2, View.MeasureSpec.getMode(childViewWidthSpec)),
                        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(childViewHeightSpec) * 2, View.MeasureSpec.getMode(childViewHeightSpec)));
                break;
            // 有两个子View
            case 2:
                // The child is taken out of the container during measuring.
                // LayoutViewInView.setContext must already have been called, because addView
                // builds its window from that context.
                if (orderedChildren.get(1) != null && LayoutViewInView.type == LayoutViewInView.ViewType.IN && ((orderedChildren.get(1) instanceof VideoView))) {
                    //移除第二个子view,改为悬浮窗显示
                    viewGroup.removeView(orderedChildren.get(1));
                    // This must come before addView, since the window size is copied from the
                    // values computed here only when the window is first created.
                    LayoutViewInView.getInstance().setWmParams(viewGroup,widthMeasureSpec,heightMeasureSpec,MaxChildWidth, MaxChildHeight);
                    LayoutViewInView.getInstance().addView(orderedChildren.get(1));
                    // The list still holds the moved child at index 1, but only index 0 is
                    // measured, at the full inner size.
                    LayoutViewInView.getInstance().setChildMeasure(orderedChildren, viewGroup, widthMeasureSpec, heightMeasureSpec, MaxChildWidth, MaxChildHeight);
                } else {
                    // getInstance sets the shared TYPE, so the call that follows has to come
                    // straight after it.
                    LayoutViewOutView.getInstance(LayoutViewOutView.TYPE_CHILD_NUM2).setChildMeasure(orderedChildren, viewGroup, widthMeasureSpec, heightMeasureSpec, MaxChildWidth, MaxChildHeight);
                }
                break;
            // 有三个子View
            case 3:
                LayoutViewOutView.getInstance(LayoutViewOutView.TYPE_CHILD_NUM3).setChildMeasure(orderedChildren, viewGroup, widthMeasureSpec, heightMeasureSpec, MaxChildWidth, MaxChildHeight);
                break;
            default:
                // Reached with zero children, where nothing happens, or with four or more, where
                // each child gets one cell spec.
                for (int i = 0; i < orderedChildren.size(); i++) {
                    View child = orderedChildren.get(i);
                    child.measure(childViewWidthSpec, childViewHeightSpec);
                }
                break;
        }
    }

    /**
     * The branches mirror onMeasure, but they follow the child count at layout time.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onLayout(@NonNull ViewGroup viewGroup, boolean changed, int l, int t, int r, int b) {

        // 布局的宽，高度
        final int layoutWidth = getWidth(viewGroup);//当前viewGroup的宽减去两边的padding
        // Both values come from the current size minus padding, so they match the inner area that
        // was measured.
        final int layoutHeight = getHeight(viewGroup);

        // 子View的宽，高度
        final int MaxChildWidth = layoutWidth / 2;
        final int MaxChildHeight = layoutHeight / 2;

        final List<View> orderedChildren = getOrderedChildren(viewGroup);
        switch (orderedChildren.size()) {
            case 1:
                // When onMeasure has just moved the second child into the floating window, this
                // pass sees one child and takes this branch.
                orderedChildren.get(0).layout(
                        viewGroup.getPaddingLeft(),
                        viewGroup.getPaddingTop(),
                        viewGroup.getPaddingLeft() + layoutWidth,
                        viewGroup.getPaddingTop() + layoutHeight);
                break;
            case 2:
                // Like the measuring call, getInstance resets the shared type, so the layout call
                // has to follow it directly.
                LayoutViewOutView.getInstance(LayoutViewOutView.TYPE_CHILD_NUM2).setChildLayout(orderedChildren, viewGroup);
                break;
            case 3:
                LayoutViewOutView.getInstance(LayoutViewOutView.TYPE_CHILD_NUM3).setChildLayout(orderedChildren, viewGroup);
                break;
            // Empty lists also land here, and the loop then does nothing.
            default:
                // 更新子View显示位置
                for (int i = 0; i < orderedChildren.size(); i++) {
                    final View child = orderedChildren.get(i);
                    // 获取当前view位置
                    final int row = i / 2;     //标识当前子view位于第几行
                    final int column = i % 2;     //标识第几列

                    int left;
                    int top;
                    if (column == 0) {
                        left = viewGroup.getPaddingLeft();
                    } else {
                        // Example: left padding 20 and cell 520 give left 540.
                        left = viewGroup.getPaddingLeft() + MaxChildWidth;
                    }

                    if (row == 0) {
                        top = viewGroup.getPaddingTop();
                    } else {
                        // Example: top padding 20 and cell 360 give top 380.
                        top = viewGroup.getPaddingTop() + MaxChildHeight;
                    }

                    // 更新子View显示位置
                    child.layout(
                            left,
                            top,
                            left + MaxChildWidth,
                            top + MaxChildHeight);
                }
                break;
        }
    }

}
