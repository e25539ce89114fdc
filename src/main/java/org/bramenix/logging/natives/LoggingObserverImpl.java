/*
 * Keeps listeners in registration order and forwards each notification to every non-null one, in
 * that order.
 */
package org.bramenix.logging.natives;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LoggingObserverImpl implements LoggingObserver {

    private List<LoggingListener> listeners = new ArrayList<>();

    public LoggingObserverImpl() {
    }

    @Override
    public void addLoggingListener(LoggingListener loggingListener) {
        // There is no duplicate or null check: a listener added twice is called twice, and null
        // entries are skipped when notifying.
        listeners.add(loggingListener);
    }

    @Override
    public void onNotify(Priority priority, String tag, String msg) {
        Iterator<LoggingListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LoggingListener listener = iterator.next();
            if (null != listener) {
                listener.onLogging(priority, tag, msg);
            }
        }
    }

}
