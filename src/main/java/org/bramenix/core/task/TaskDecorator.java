package org.bramenix.core.task;

/**
 * 实现这个接口，为异步任务提供自定义
 */
public interface TaskDecorator {

    /**
     * 装饰一个Runnable对象封装提供的任务
     *
     * @param runnable 你想要装饰的 {@code Runnable}
     * @return 装饰实际运行任务的Runnable, 永远不为null
     */
    Runnable decorate(Runnable runnable);
}
