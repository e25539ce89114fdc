package com.gallatec.interactive.app;

import android.content.Context;
import android.support.annotation.NonNull;

import org.bramenix.logging.logback.LogbackConfigurer;
import org.bramenix.logging.natives.LoggingFactory;
import org.bramenix.logging.natives.LoggingOverSlf4j;

/**
 * The app's logging: logback to logcat, with the native libraries' log lines passed to SLF4J.
 */
public class Loggable {

    /**
     * The native logging lives as long as the process, so its listener is added once.
     */
    private static boolean nativeAttached;

    private final Context context;

    public Loggable(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public void configure() {
        LogbackConfigurer.configure(context);
        synchronized (Loggable.class) {
            if (!nativeAttached) {
                nativeAttached = true;
                LoggingFactory.getLogging().addLoggingListener(new LoggingOverSlf4j());
            }
        }
    }

    public void reset() {
        LogbackConfigurer.reset();
    }
}
