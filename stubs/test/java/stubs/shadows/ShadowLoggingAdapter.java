/*
 * Stand-in for the native library nativelogging behind LoggingAdapter: keeps the priority and
 * line settings, and hands each native log line (from the other stand-ins, through log) to every
 * initialised adapter's onNotify, on the caller's thread as the native library does.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "org.bramenix.logging.natives.LoggingAdapter", isInAndroidSdk = false)
public class ShadowLoggingAdapter {

    private static final List<Object> ADAPTERS = new CopyOnWriteArrayList<>();
    /** Native priorities: VERBOSE is 1 and SILENT is 7. */
    private static volatile int priority = 1;
    private static volatile boolean lineEnabled;

    @RealObject
    private Object real;

    @Implementation
    protected void _init() {
        ADAPTERS.add(real);
    }

    @Implementation
    protected void _setLineEnabled(boolean enabled) {
        lineEnabled = enabled;
    }

    @Implementation
    protected boolean _isLoggingEnabled(int priority) {
        return priority >= ShadowLoggingAdapter.priority;
    }

    @Implementation
    protected void _setLoggingPriority(int priority) {
        ShadowLoggingAdapter.priority = priority;
    }

    /** A native log line: priority 1 (VERBOSE) to 7 (SILENT). */
    public static void log(int priority, String tag, String msg) {
        if (priority < ShadowLoggingAdapter.priority) {
            return;
        }
        if (lineEnabled) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            msg = caller.getFileName() + ":" + caller.getLineNumber() + " " + msg;
        }
        for (Object adapter : ADAPTERS) {
            MeetingClient.invoke(adapter, "onNotify", new Class<?>[]{int.class, String.class, String.class}, priority, tag, msg);
        }
    }
}
