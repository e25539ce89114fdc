/*
 * Supplies the Executor that runs each asynchronous user operation, and is serializable so objects
 * that hold it can be serialized.
 */
package com.gallatec.meeting;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Entity Executor factory.
 */
public interface ExecutorFactory extends Serializable {
    @NonNull
    Executor getExecutor();
}
