/*
 * Bridges Logging to a native library by turning each Priority into its ordinal plus one before
 * each native call. The static block loads the library on class initialisation. The constructor
 * fills the int-to-Priority table before _init runs, so native callbacks into onNotify can map
 * values back. Listener registration and callbacks go to the observer and are dropped when it is
 * null.
 */
package org.bramenix.logging.natives;

import java.util.HashMap;
import java.util.Map;

class LoggingAdapter implements Logging {

    /**
     * Reverse of getIntPriority: 1 maps to VERBOSE and 7 to SILENT. Values outside that range look
     * up as null.
     */
    private Map<Integer, Priority> priorityMap = new HashMap<>();

    private LoggingObserver observer;

    public LoggingAdapter(LoggingObserver observer) {
        this.observer = observer;
        filling();
        _init();
    }

    private void filling() {
        for (Priority priority : Priority.values()) {
            priorityMap.put(getIntPriority(priority), priority);
        }
    }

    /**
     * VERBOSE (ordinal 0) becomes 1, and SILENT (ordinal 6) becomes 7.
     */
    int getIntPriority(Priority priority) {
        return priority.ordinal() + 1;
    }

    @Override
    public boolean isLoggingEnabled(Priority priority) {
        return _isLoggingEnabled(getIntPriority(priority));
    }

    @Override
    public void setLoggingPriority(Priority priority) {
        _setLoggingPriority(getIntPriority(priority));
    }

    @Override
    public void setLineEnabled(boolean enabled) {
        _setLineEnabled(enabled);
    }

    @Override
    public void addLoggingListener(LoggingListener loggingListener) {
        if (null != observer) {
            observer.addLoggingListener(loggingListener);
        }
    }

    // Called from native code
    private void onNotify(int priority, String tag, String msg) {
        // An unmapped int is passed on with a null priority.
        if (null != observer) {
            observer.onNotify(priorityMap.get(priority), tag, msg);
        }
    }

    protected native void _init();

    protected native void _setLineEnabled(boolean enabled);

    protected native boolean _isLoggingEnabled(int priority);

    protected native void _setLoggingPriority(int priority);

    static {
        System.loadLibrary("nativelogging");
    }

}
