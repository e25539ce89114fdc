package com.gallatec.meeting;

/**
 * A callback for the result from the Entity API.
 */
public interface SingleResponseListener {
    /**
     * Received the expected result from the Entity API.
     */
    void onSuccess();

    /**
     * Encountered an exception with the Entity API.
     *
     * @param reason The reason for the failure.
     */
    void onFailed(Exception reason);
}
