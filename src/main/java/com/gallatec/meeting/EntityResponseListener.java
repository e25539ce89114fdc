package com.gallatec.meeting;

import android.support.annotation.Nullable;

/**
 * A callback for the result from the Entity API.
 */
public interface EntityResponseListener<T> {
    /**
     * Received the expected result from the Entity API.
     *
     * @param result The result of this asynchronous operation.
     */
    void onSuccess(@Nullable T result);

    /**
     * Encountered an exception with the Entity API.
     *
     * @param reason The reason for the failure.
     */
    void onFailed(Exception reason);
}
