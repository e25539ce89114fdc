/*
 * Receives one log record as a priority, a tag and message text.
 */
package org.bramenix.logging.natives;

public interface LoggingListener {

    void onLogging(Priority priority, String tag, String msg);

}
