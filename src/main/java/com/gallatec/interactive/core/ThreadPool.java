package com.gallatec.interactive.core;

import android.support.annotation.NonNull;

import com.gallatec.meeting.ExecutorFactory;

import java.util.concurrent.Executor;

import org.bramenix.core.concurrent.pool.ThreadPoolExecutor;

/**
 * The app's one thread pool, handed to the meeting client.
 */
public final class ThreadPool {

    private static final ExecutorFactory FACTORY = new DefaultExecutorFactory();

    private ThreadPool() {
    }

    @NonNull
    public static ExecutorFactory getExecutorFactory() {
        return FACTORY;
    }

    /**
     * Holds no state, so a copy that travels through an intent finds the same pool.
     */
    private static final class DefaultExecutorFactory implements ExecutorFactory {
        @NonNull
        @Override
        public Executor getExecutor() {
            return ThreadPoolExecutor.defaultExecutor();
        }
    }
}
