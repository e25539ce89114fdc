/*
 * Lazily creates one shared Logging, a LoggingAdapter with a new observer, on the first
 * synchronized getLogging call.
 */
package org.bramenix.logging.natives;

public final class LoggingFactory {

    private static Logging logging;

    private static Logging createLogging() {
        return new LoggingAdapter(new LoggingObserverImpl());
    }

    public static synchronized Logging getLogging() {
        if (null == logging) {
            logging = createLogging();
        }
        return logging;
    }

}
