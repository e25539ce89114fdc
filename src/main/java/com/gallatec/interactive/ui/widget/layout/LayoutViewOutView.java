/*
 * Singleton that measures and lays out containers holding two or three children. The static TYPE
 * set by getInstance picks the arrangement, so each measure or layout call uses whatever the last
 * getInstance set. With two children the first fills the area and the second is a small inset at
 * the bottom right. The first two-child measure also rebuilds the container once, tracked by the
 * AddView flag. With three children one large view sits on the left and two stacked views sit on
 * the right, in a band centred vertically.
 */
package com.gallatec.interactive.ui.widget.layout;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 *功能:两个子View和三个子View的显示位置
 */
public class LayoutViewOutView {
    /**
     * Public, static and non-final values that are only compared against TYPE.
     */
    public static int TYPE_CHILD_NUM2 = 2;
    public static int TYPE_CHILD_NUM3 = 3;
    /**
     * Static and shared. Every getInstance call overwrites it, so each setChildMeasure or
     * setChildLayout has to directly follow its own getInstance.
     */
    private static int TYPE;
    private static LayoutViewOutView instance;

    /**
     * Stays true until the first two-child measure. Because it lives on the singleton, the
     * container is rebuilt only once for all containers.
     */
    public boolean AddView = true;
    private LayoutViewOutView(){}

    public static LayoutViewOutView getInstance(int type) {
        if (instance == null) {
            instance = new LayoutViewOutView();
        }
        TYPE = type;
        return instance;
    }

    public void setChildMeasure(List<View> orderedChildren,@NonNull ViewGroup viewGroup, int widthMeasureSpec,
                                int heightMeasureSpec, int MaxChildWidth, int MaxChildHeight){
        // Any TYPE other than 2 is handled as the three-child case.
        if(TYPE == TYPE_CHILD_NUM2){
            setChildDoubleSize(orderedChildren,viewGroup,widthMeasureSpec,heightMeasureSpec,MaxChildWidth,MaxChildHeight);
        } else {
            setChildTripleSize(orderedChildren,viewGroup,widthMeasureSpec,heightMeasureSpec,MaxChildWidth,MaxChildHeight);
        }
    }

    private void setChildDoubleSize(List<View> orderedChildren, @NonNull ViewGroup viewGroup, int widthMeasureSpec,
                                    int heightMeasureSpec, int MaxChildWidth, int MaxChildHeight) {
        // Twice the cell size gives the first child EXACTLY the inner size.
        int childViewWidthSpec      = ViewGroup.getChildMeasureSpec(widthMeasureSpec,

                viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth * 2);
        int childViewHeightSpec     = ViewGroup.getChildMeasureSpec(heightMeasureSpec,

                viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildHeight * 2);

        // The inset is two thirds of a cell. Example: cells of 520 x 360 give 346 x 240.
        int cameraWidthSpec      = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth / 3* 2);
        int cameraHeightSpec     = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildHeight / 3 * 2);
        orderedChildren.get(0).measure(childViewWidthSpec, childViewHeightSpec);
        orderedChildren.get(1).measure(cameraWidthSpec, cameraHeightSpec);
        // removeAllViews also drops children left out of the ordered list, such as GONE ones.
        // Adding the pair back puts them at child indices 0 and 1, so the inset is drawn over the
        // first child.
        if(AddView){
            AddView = false;
            viewGroup.removeAllViews();
            viewGroup.addView(orderedChildren.get(0));
            viewGroup.addView(orderedChildren.get(1));
        }

    }
    private void setChildTripleSize(List<View> orderedChildren,@NonNull ViewGroup viewGroup, int widthMeasureSpec,
                                    int heightMeasureSpec, int MaxChildWidth, int MaxChildHeight){
        // Example with a cell width of 520: the large view is 693 wide and 520*2*9/25 = 374 high.
        // The small views are 693 wide and 187 high. All heights come from the cell width, not the
        // cell height.
        int childViewWidthSpec0      = ViewGroup.getChildMeasureSpec(widthMeasureSpec,

                viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth*4/3);
        int childViewHeightSpec0     = ViewGroup.getChildMeasureSpec(heightMeasureSpec,

                viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildWidth*2*9/25);

        int childViewWidthSpec1      = ViewGroup.getChildMeasureSpec(widthMeasureSpec,

                viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), MaxChildWidth*4/3);
        int childViewHeightSpec1     = ViewGroup.getChildMeasureSpec(heightMeasureSpec,

                viewGroup.getPaddingTop() + viewGroup.getPaddingBottom(), MaxChildWidth*9/25);

        // The second and third children share one spec.
        orderedChildren.get(0).measure(childViewWidthSpec0, childViewHeightSpec0);
        orderedChildren.get(1).measure(childViewWidthSpec1, childViewHeightSpec1);
        orderedChildren.get(2).measure(childViewWidthSpec1, childViewHeightSpec1);
    }

    /**
     * Dispatch depends on TYPE, which must have been set by the getInstance call just before this
     * one.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setChildLayout(List<View> orderedChildren,@NonNull ViewGroup viewGroup){
        if(TYPE == TYPE_CHILD_NUM2){
            setChildDoubleLayout(orderedChildren,viewGroup);
        } else {
            setChildTripleLayout(orderedChildren,viewGroup);
        }

    }



    private void setChildDoubleLayout(List<View> orderedChildren,@NonNull ViewGroup viewGroup) {
        // Right and bottom padding are not subtracted here, unlike the left and top.
        orderedChildren.get(0).layout(
                viewGroup.getPaddingLeft(),
                viewGroup.getPaddingTop(),
                viewGroup.getWidth(),
                viewGroup.getHeight());
        // Example: a 1080 x 760 container puts the inset at 720, 506 and runs it to the
        // bottom-right corner.
        orderedChildren.get(1).layout(
                viewGroup.getWidth() / 3 * 2,
                viewGroup.getHeight() / 3 * 2,
                viewGroup.getWidth(),
                viewGroup.getHeight());
    }

    private void setChildTripleLayout(List<View> orderedChildren,@NonNull ViewGroup viewGroup){
        // 左侧一个大view，右侧上下两个小view，整体垂直居中
        int top = (viewGroup.getHeight() - viewGroup.getWidth()* 9 / 24)/2;
        // Example: at 1080 x 760 the band is 1080*9/24 = 405 high, so top is 177, bottom is 583
        // and middle is 380. The left view spans up to x 720, and the right views split the band
        // at 380.
        int bottom = viewGroup.getHeight() - top;
        int middle = (top + bottom)/2;
        orderedChildren.get(0).layout(
                viewGroup.getPaddingLeft()
                , top
                , viewGroup.getWidth() * 2 / 3
                , bottom);
        orderedChildren.get(1).layout(
                viewGroup.getWidth() * 2 / 3
                , top
                , viewGroup.getWidth()
                , middle);
        orderedChildren.get(2).layout(
                viewGroup.getWidth() * 2 / 3
                , middle
                , viewGroup.getWidth()
                , bottom);
    }

}
