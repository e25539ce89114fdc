/*
 * Declares listener registration and the fan-out of a priority, tag and message.
 */
package org.bramenix.logging.natives;

interface LoggingObserver {

    void addLoggingListener(LoggingListener loggingListener);

    void onNotify(Priority priority, String tag, String msg);

}
