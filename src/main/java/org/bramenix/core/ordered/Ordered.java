package org.bramenix.core.ordered;

/**
 * 排序的接口。
 * Ordered#getOrder()值应该是 {@link #HIGHEST_PRECEDENCE}(最高优先级) 和 {@link #LOWEST_PRECEDENCE}(最低优先级)之间的任何值,
 * 只留下开始和结束值用于特殊语义。优先权的意义可以决定具体情况,但一般来说,较低的值意味着较高的优先级
 * <p>
 * Interface to be implemented by objects that should be orderable,
 * for example to reorder a list of objects.
 * <p>
 * Note: As 'ordered' objects live in a {@link java.util.List} and get reordered
 * later on, Ordered instances need to be mutable themselves. As a consequence,
 * if you want to use a static entry, don't mark it as 'final'. As well,
 * Ordered objects that appear in a list for fixed purposes should accordingly
 * modify their order value when reordered.
 */
public interface Ordered {

    /**
     * Constant for the highest precedence value.
     */
    int HIGHEST_PRECEDENCE = Integer.MIN_VALUE;

    /**
     * Constant for the lowest precedence value.
     */
    int LOWEST_PRECEDENCE = Integer.MAX_VALUE;

    /**
     * Return the order value of this object, with a higher value meaning
     * lower priority. Same order values may result in arbitrary sort positions for the same objects.
     * 值越高优先级越低, 相同顺序的值可能会导致相同的任意排序位置
     *
     * @return the order value
     * @see #HIGHEST_PRECEDENCE
     * @see #LOWEST_PRECEDENCE
     */
    int getOrder();
}
