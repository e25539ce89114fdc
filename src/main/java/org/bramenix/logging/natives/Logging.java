/*
 * Declares priority checks and settings, a line flag, and registration of LoggingListener
 * callbacks.
 */
package org.bramenix.logging.natives;

public interface Logging {

    boolean isLoggingEnabled(Priority priority);

    void setLoggingPriority(Priority priority);

    void setLineEnabled(boolean enabled);

    void addLoggingListener(LoggingListener listener);

}
