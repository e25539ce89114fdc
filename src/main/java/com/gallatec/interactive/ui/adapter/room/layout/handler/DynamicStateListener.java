/*
 * Picks a child-layout strategy from the number of views in the DynamicLayout and forwards measure
 * and layout calls to it. Adding or removing a child recounts the children, chooses the smallest
 * supported LayoutType whose capacity fits, swaps the delegate and requests a new layout pass. The
 * delegates sit in a static map, so every instance shares the same SingleLayoutListener and
 * FourthHalveLayoutListener objects. The constructor starts on SINGLE before any child has been
 * counted.
 */
package com.gallatec.interactive.ui.adapter.room.layout.handler;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.gallatec.interactive.ui.widget.DynamicLayout;
import com.gallatec.interactive.ui.widget.DynamicListener;
import com.gallatec.interactive.ui.widget.layout.FourthHalveLayoutListener;
import com.gallatec.interactive.ui.widget.layout.SingleLayoutListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicStateListener implements DynamicListener, LayoutTypeChangedListener {

    private static final LayoutType DEFAULT_LAYOUT = LayoutType.SINGLE;
    /**
     * Only SINGLE and FOURTH_HALVE have delegates, so findBestLayoutType can pick only these two;
     * passing any other type to onLayoutTypeChanged sets listener to null.
     */
    private static Map<LayoutType, DynamicListener> SUPPORTS;

    static {
        SUPPORTS = new ConcurrentHashMap<>();
        SUPPORTS.put(LayoutType.SINGLE, new SingleLayoutListener());
        SUPPORTS.put(LayoutType.FOURTH_HALVE, new FourthHalveLayoutListener());
    }

    private DynamicLayout layout;
    private DynamicListener listener;

    public DynamicStateListener(@NonNull DynamicLayout layout) {
        this.layout = layout;
        // Runs after layout is assigned so this first switch can already request a layout.
        onLayoutTypeChanged(DEFAULT_LAYOUT);
    }

    @Override
    public void onMeasure(@NonNull final ViewGroup group, final int wSpec, final int hSpec) {
        // listener is null only after a type without a delegate was applied; measuring is then
        // skipped.
        if (this.listener != null) {
            this.listener.onMeasure(group, wSpec, hSpec);
        }
    }

    @Override
    public void onLayout(@NonNull ViewGroup group,
                         boolean changed,
                         int l,
                         int t,
                         int r,
                         int b) {
        if (this.listener != null) {
            this.listener.onLayout(group, changed, l, t, r, b);
        }
    }

    @Override
    public void onViewAdded() {
        onLayoutTypeChanged();
    }

    @Override
    public void onViewRemoved() {
        onLayoutTypeChanged();
    }

    @Override
    public void onLayoutTypeChanged() {
        if (this.layout != null) {
            final int count = this.layout.getChildCount();
            final LayoutType target = findBestLayoutType(count);
            onLayoutTypeChanged(target);
        }
    }

    @Override
    public void onLayoutTypeChanged(@NonNull LayoutType layoutType) {
        // Switching to the type already in use still calls requestLayout.
        this.listener = SUPPORTS.get(layoutType);
        if (this.layout != null) {
            this.layout.requestLayout();
        }
    }

    /**
     * Keeps the types whose maxSize is at least count, sorts them by ascending maxSize and then
     * order, and takes the first. With SINGLE(1) and FOURTH_HALVE(4): a count of 0 or 1 gives
     * SINGLE, 2 to 4 gives FOURTH_HALVE, and 5 or more leaves the list empty, so DEFAULT_LAYOUT
     * (SINGLE) is returned.
     */
    @NonNull
    private LayoutType findBestLayoutType(final int count) {
        final List<LayoutType> types = new ArrayList<>();
        LayoutType unit;
        for (Iterator<LayoutType> it = SUPPORTS.keySet().iterator(); it.hasNext(); ) {
            unit = it.next();
            if (unit.getMaxSize() >= count) {
                types.add(unit);
            }
        }

        Collections.sort(types, new Comparator<LayoutType>() {
            @Override
            public int compare(LayoutType o1, LayoutType o2) {
                // Nulls sort last; every constant has order 0, so types with equal maxSize rank
                // the same.
                return o1 == null ? 1 : (o2 == null ? -1 : (o1.getMaxSize() != o2.getMaxSize() ? (o1.getMaxSize() - o2.getMaxSize()) : (o1.getOrder() - o2.getOrder())));
            }
        });

        return types.isEmpty() ? DEFAULT_LAYOUT : types.get(0);
    }
}
