/*
 * Forwards native log records to SLF4J through one logger named after this class, mapping each
 * Priority to the nearest SLF4J level. Each branch checks that its level is enabled before
 * formatting, so disabled levels build no string. The text is passed as a single "{}" argument, so
 * braces in native messages are not read as placeholders.
 */
package org.bramenix.logging.natives;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggingOverSlf4j implements LoggingListener {

    /**
     * All records share this logger, so SLF4J settings for this class's name control them. The
     * native tag appears only inside the message.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoggingOverSlf4j.class);

    @Override
    public void onLogging(Priority priority, String tag, String msg) {
        // FATAL and SILENT have no SLF4J level, so both are logged as error. A native value with
        // no matching Priority (null) is logged as info.
        switch (priority == null ? Priority.INFO : priority) {
            case VERBOSE:
                if (logger.isTraceEnabled()) {
                    logger.trace("{}", formatter(tag, msg));
                }
                break;

            case DEBUG:
                if (logger.isDebugEnabled()) {
                    logger.debug("{}", formatter(tag, msg));
                }
                break;

            case INFO:
                if (logger.isInfoEnabled()) {
                    logger.info("{}", formatter(tag, msg));
                }
                break;

            case WARN:
                if (logger.isWarnEnabled()) {
                    logger.warn("{}", formatter(tag, msg));
                }
                break;

            case ERROR:
            case SILENT:
            case FATAL:
                if (logger.isErrorEnabled()) {
                    logger.error("{}", formatter(tag, msg));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds "[tag] msg" and drops either part when it is null. For example, tag "net" and msg
     * "ok" give "[net] ok", and two nulls give an empty string.
     */
    protected String formatter(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        if (null != tag) {
            sb.append("[").append(tag).append("]");
        }

        if (null != msg) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(msg);
        }
        return sb.toString();
    }

}
