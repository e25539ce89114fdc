/*
 * Layout styles, each holding the largest number of video views it fits and a tie-break order;
 * every constant here uses order 0.
 */
package com.gallatec.interactive.ui.adapter.room.layout.handler;

public enum LayoutType {
    SINGLE(1),
    FOURTH_HALVE(4),
    TRIPLE_HALVE(3),
    DOUBLE_HALVE(2);

    private int maxSize;
    private int order;

    LayoutType(int maxSize) {
        this(maxSize, 0);
    }

    LayoutType(int maxSize, int order) {
        this.maxSize = maxSize;
        this.order = order;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getOrder() {
        return order;
    }
}
