package org.bramenix.core.task;

import java.util.concurrent.Executor;

/**
 * 任务接口执行
 */
public interface TaskExecutor extends Executor {

    /**
     * 执行给定的Runnable任务。
     *
     * @param task the {@code Runnable} to execute (never {@code null})
     */
    @Override
    void execute(Runnable task);

}
