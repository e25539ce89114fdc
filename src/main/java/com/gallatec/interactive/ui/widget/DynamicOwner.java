/*
 * Lets a helper read an owner's suggested minimum size and set its measured dimensions.
 */
package com.gallatec.interactive.ui.widget;

public interface DynamicOwner {
    int getOwnerSuggestedMinimumWidth();
    int getOwnerSuggestedMinimumHeight();
    void setDefaultMeasure(int widthMeasureSpec, int heightMeasureSpec);
    void setOwnerMeasuredDimension(int measuredWidth, int measuredHeight);
}
