/*
 * Sends logback events to Android's Log, turning each event level into a Log priority and each
 * logger name into a tag of at most 23 characters. append maps the level. appendInternal(int,
 * event) builds the tag, applies the debuggable-or-isLoggable gate and extracts any throwable. The
 * four-argument appendInternal picks the matching Log method. Events are dropped until the
 * appender is started, and OFF or unmatched levels are never written.
 */
package org.bramenix.logging.logback.core;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

public class ConsoleAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    /**
     * Tag used when an event has no logger name.
     */
    static final String ANONYMOUS_TAG = "null";

    /**
     * Upper bound on tag length; every value loggerNameToTag returns fits within it.
     */
    static final int MAX_TAG_LENGTH = 23;

    /**
     * When true, events are written regardless of Log.isLoggable; it defaults to false.
     */
    private boolean debuggable;

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    protected void append(ILoggingEvent event) {
        // Events that arrive before start() or after the appender stops are dropped.
        if (!isStarted()) {
            return;
        }

        // ALL shares VERBOSE with TRACE; OFF and any unmatched level int reach the empty default
        // and are dropped.
        switch (event.getLevel().levelInt) {
            case Level.TRACE_INT:
            case Level.ALL_INT:
                appendInternal(Log.VERBOSE, event);
                break;

            case Level.DEBUG_INT:
                appendInternal(Log.DEBUG, event);
                break;

            case Level.INFO_INT:
                appendInternal(Log.INFO, event);
                break;

            case Level.WARN_INT:
                appendInternal(Log.WARN, event);
                break;

            case Level.ERROR_INT:
                appendInternal(Log.ERROR, event);
                break;

            case Level.OFF_INT:
            default:
                break;
        }
    }

    protected void appendInternal(int priority, ILoggingEvent event) {
        // The tag is built before the gate because Log.isLoggable is checked per tag.
        String tag = loggerNameToTag(event.getLoggerName());
        // The debuggable flag bypasses the per-tag check, so in that mode every mapped event
        // reaches Log.
        if (debuggable || Log.isLoggable(tag, priority)) {
            Throwable throwable = null;
            // Only a ThrowableProxy exposes the original Throwable; any other proxy type is logged
            // without a stack trace.
            if (null != event.getThrowableProxy()
                    && event.getThrowableProxy() instanceof ThrowableProxy) {
                throwable = ((ThrowableProxy) event.getThrowableProxy()).getThrowable();
            }
            appendInternal(tag, priority, event, throwable);
        }
    }

    protected void appendInternal(String tag, int priority, ILoggingEvent event, Throwable th) {
        // A priority outside the five handled cases writes nothing.
        switch (priority) {
            case Log.VERBOSE:
                if (null == th) {
                    Log.v(tag, event.getFormattedMessage());
                } else {
                    Log.v(tag, event.getFormattedMessage(), th);
                }
                break;

            case Log.DEBUG:
                if (null == th) {
                    Log.d(tag, event.getFormattedMessage());
                } else {
                    Log.d(tag, event.getFormattedMessage(), th);
                }
                break;

            case Log.INFO:
                if (null == th) {
                    Log.i(tag, event.getFormattedMessage());
                } else {
                    Log.i(tag, event.getFormattedMessage(), th);
                }
                break;

            case Log.WARN:
                if (null == th) {
                    Log.w(tag, event.getFormattedMessage());
                } else {
                    Log.w(tag, event.getFormattedMessage(), th);
                }
                break;

            case Log.ERROR:
                if (null == th) {
                    Log.e(tag, event.getFormattedMessage());
                } else {
                    Log.e(tag, event.getFormattedMessage(), th);
                }
                break;
        }
    }

    /**
     * loggerName to tag name
     */
    protected static String loggerNameToTag(String loggerName) {
        if (null == loggerName) {
            return ANONYMOUS_TAG;
        }

        // A null name yields "null", and a name of 23 characters or fewer is used unchanged.
        final int length = loggerName.length();
        if (length <= MAX_TAG_LENGTH) {
            return loggerName;
        }

        // Each dotted segment shrinks to its first letter, plus '*' if the segment is longer than
        // one character. For example, "org.bramenix.logging.natives.Priority" (37 chars) becomes
        // "o*.b*.l*.n*.Priority" (20 chars).
        int i = 0;
        int j = 0;
        // The capacity of 26 leaves room for one "x*." segment appended past the limit before the
        // loop condition ends the loop.
        StringBuilder buf = new StringBuilder(MAX_TAG_LENGTH + 3);
        do {
            j = loggerName.indexOf('.', i);
            if (j == -1) {
                // no more dots lets copy what's left from i to end
                int remaining = length - i;
                // buf is empty only when the name contains no dot at all, which sends it to
                // getSimpleName. Otherwise the remainder is kept only if the total stays within
                // 23.
                if (buf.length() != 0 && buf.length() + remaining <= MAX_TAG_LENGTH) {
                    buf.append(loggerName, i, length);
                    return buf.toString();
                } else {
                    return getSimpleName(loggerName);
                }
            }

            // copy the first letter of the sub name
            buf.append(loggerName.charAt(i));
            // If the length of the current sub-string is greater 1 then
            // put a star '*' which would account for all the characters
            // in between
            if (j - i > 1) {
                buf.append('*');
            }
            // append the dot
            buf.append('.');
            i = j + 1;
        } while (buf.length() <= MAX_TAG_LENGTH);
        // Reached when the abbreviated prefix alone passes 23 characters, for example eight
        // multi-letter segments of "x*." making 24.
        return getSimpleName(loggerName);
    }

    /**
     * 如果最后由'.'间隔的<code>name</code>没有超过<code>MAX_TAG_LENGTH</code>的限制,则最终结果为<code>name.simpleName</code><br/>
     * 否则最终结果为<code>*simpleName[start, end]</code>
     */
    protected static String getSimpleName(String logName) {
        int end = logName.length();
        int k = logName.lastIndexOf('.');
        // With no dot, or a last segment over 23 characters, the result is '*' plus the final 22
        // characters, giving exactly 23. For example, a 30-character dotless name keeps characters
        // 8 through 29.
        if (k == -1 || end - (k + 1) > MAX_TAG_LENGTH) {
            return "*" + logName.substring(end - MAX_TAG_LENGTH + 1);
        }
        // Otherwise the result is the last dotted segment alone, which is at most 23 characters
        // here.
        return logName.substring(k + 1);
    }

}
