package org.bramenix.core.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 异步 {@link org.bramenix.core.task.TaskExecutor} 接口扩展
 */
public interface AsyncTaskExecutor extends TaskExecutor {

    /**
     * A special timeout constant indicating immediate task rejection
     * instead of blocking and waiting for room in the executor's queue.
     */
    long TIMEOUT_IMMEDIATE = 0;

    /**
     * A special timeout constant indicating no concrete timeout.
     */
    long TIMEOUT_INDEFINITE = Long.MAX_VALUE;


    /**
     * 执行一个简单的异步任务,不知道调用者启动了这个任务，
     * 也不关心是否失败。
     *
     * @param task the {@code Runnable} to execute (never {@code null})
     */
    void execute(Runnable task, long startTimeout);

    /**
     * 提交一个Runnable任务用来执行,
     * 收到一个Future 表示这个任务。
     * @param task the {@code Runnable} to execute (never {@code null})
     * @return a Future representing this task
     */
    Future<?> submit(Runnable task);

    /**
     * 提交一个可调用的任务用来执行，
     * 收到一个Future 表示这个任务。
     * @param task the {@code Callable} to execute (never {@code null})
     * @return a Future representing pending completion of the task
     */
    <T> Future<T> submit(Callable<T> task);

}
