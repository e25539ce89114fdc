/*
 * Sets logback up from code instead of a configuration file. configure registers a property
 * adapter for this context and resets the shared LoggerContext. It then copies each collected
 * property either into System properties or into the context, and attaches a started console
 * appender to the root logger at DEBUG. reset clears the logger context again, but the System
 * properties it set stay.
 */
package org.bramenix.logging.logback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

import org.bramenix.logging.logback.core.ConsoleAppender;
import org.bramenix.logging.logback.joran.support.PropertyAdapterSupport;
import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

/**
 * Sets logback up in code: the properties PropertyAdapterSupport collects, and a ConsoleAppender
 * on the root logger that writes to logcat.
 */
public final class LogbackConfigurer {

    private LogbackConfigurer() {
    }

    @NonNull
    public static String getContextFilesHome(@NonNull Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    @NonNull
    public static String getContextLogHome(@NonNull Context context) {
        // This is only a path, a subdirectory named log under the app's private files directory;
        // building the File creates nothing.
        return new File(context.getFilesDir(), "log").getAbsolutePath();
    }

    public static void configure(@NonNull Context context) {
        PropertyAdapterSupport.DEFAULT.addPropertyAdapter(new LogbackProperty(context));
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // The reset comes first because it drops the context's appenders and properties; a reset
        // after the loop would wipe what the loop adds.
        loggerContext.reset();
        for (Property property : PropertyAdapterSupport.DEFAULT.getPropertyList()) {
            if (Property.SYSTEM.equals(property.getScope())) {
                System.setProperty(property.getName(), property.getValue());
            } else {
                loggerContext.putProperty(property.getName(), property.getValue());
            }
        }
        ConsoleAppender appender = new ConsoleAppender();
        appender.setContext(loggerContext);
        appender.setName("console");
        // The appender's debuggable flag follows the debuggable bit in the running app's manifest.
        appender.setDebuggable((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        appender.start();
        Logger root = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.DEBUG);
        root.addAppender(appender);
    }

    /**
     * Stops and removes the appenders and properties that configure set.
     */
    public static void reset() {
        ((LoggerContext) LoggerFactory.getILoggerFactory()).reset();
    }
}
