/*
 * Lazily builds one process-wide Executor, a configured ThreadPoolTaskExecutor, and returns that
 * same instance from every defaultExecutor call. The static pool settings are read only when that
 * instance is first created. The setters therefore take effect only if they are called before the
 * first defaultExecutor call.
 */
package org.bramenix.core.concurrent.pool;

import java.util.concurrent.Executor;

import org.bramenix.core.concurrent.ThreadPoolTaskExecutor;

public final class ThreadPoolExecutor {

    private static Executor sExecutor = null;
    private static int corePoolSize = 1;//核心线程大小
    private static int maxPoolSize = 50;//线程最大线程数
    private static int keepAliveSeconds = 60;//线程保持时间
    private static int queueCapacity = 50;//线程池所使用的缓冲队列大小

    private static Executor createExecutor() {
        //对拒绝任务的处理策略
        java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy handler = new java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy();
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setKeepAliveSeconds(keepAliveSeconds);
        executor.setQueueCapacity(queueCapacity);
        // CallerRunsPolicy runs a task that the pool rejects on the submitting thread instead of
        // dropping it.
        executor.setRejectedExecutionHandler(handler);
        executor.initialize();//初始化线程池
        return executor;
    }

    /**
     * Synchronized so that concurrent first calls create only one pool. Later calls return the
     * cached instance.
     */
    public static synchronized Executor defaultExecutor() {
        if (sExecutor == null) {
            sExecutor = createExecutor();
        }
        return sExecutor;
    }

    public static void setCorePoolSize(int size) {
        ThreadPoolExecutor.corePoolSize = size;
    }

    public static void setMaxPoolSize(int size) {
        ThreadPoolExecutor.maxPoolSize = size;
    }

    public static void setKeepAliveSeconds(int seconds) {
        ThreadPoolExecutor.keepAliveSeconds = seconds;
    }

    public static void setQueueCapacity(int capacity) {
        ThreadPoolExecutor.queueCapacity = capacity;
    }
}
