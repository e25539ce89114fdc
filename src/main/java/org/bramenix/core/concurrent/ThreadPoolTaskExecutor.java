/*
 * Builds a ThreadPoolExecutor from the setter values when initialize() runs, and execute() hands
 * each task to it. Until initialize() has run, execute() throws IllegalStateException, and setter
 * calls made later take effect only at the next initialize().
 */
package org.bramenix.core.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bramenix.core.task.TaskExecutor;
import org.bramenix.core.utils.Assertions;

/**
 * A TaskExecutor over a java.util.concurrent.ThreadPoolExecutor. Set the pool up, then call
 * initialize() before the first execute().
 */
public class ThreadPoolTaskExecutor implements TaskExecutor {

    private int corePoolSize = 1;
    private int maxPoolSize = Integer.MAX_VALUE;
    private int keepAliveSeconds = 60;
    /**
     * With this default the queue almost never fills, and ThreadPoolExecutor adds threads beyond
     * corePoolSize only when the queue is full, so the pool runs one thread unless this is
     * lowered.
     */
    private int queueCapacity = Integer.MAX_VALUE;
    /**
     * AbortPolicy makes execute() throw RejectedExecutionException once both the threads and the
     * queue are full.
     */
    private RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.AbortPolicy();
    private ThreadPoolExecutor executor;

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public void setKeepAliveSeconds(int keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
    }

    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler) {
        this.rejectedExecutionHandler = rejectedExecutionHandler;
    }

    public void initialize() {
        // Throws IllegalArgumentException for a negative core size or keep-alive, a max below one
        // or below the core size, or a queue capacity below one.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueCapacity), rejectedExecutionHandler);
    }

    @Override
    public void execute(Runnable task) {
        Assertions.checkState(executor != null, "ThreadPoolTaskExecutor not initialized");
        executor.execute(task);
    }
}
