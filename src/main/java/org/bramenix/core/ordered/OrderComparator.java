package org.bramenix.core.ordered;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts by Ordered.getOrder(), lowest first; objects that are not Ordered count as
 * LOWEST_PRECEDENCE. The sort is stable, so equal orders keep their places.
 */
public class OrderComparator implements Comparator<Object> {

    public static final OrderComparator INSTANCE = new OrderComparator();

    @Override
    public int compare(Object o1, Object o2) {
        return Integer.compare(getOrder(o1), getOrder(o2));
    }

    private int getOrder(Object o) {
        return o instanceof Ordered ? ((Ordered) o).getOrder() : Ordered.LOWEST_PRECEDENCE;
    }

    public static void sort(List<?> list) {
        if (list.size() > 1) {
            Collections.sort(list, INSTANCE);
        }
    }
}
