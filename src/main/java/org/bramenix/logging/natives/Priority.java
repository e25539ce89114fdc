/*
 * Lists seven log priorities; their order fixes the native integer codes.
 */
package org.bramenix.logging.natives;

public enum Priority {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    SILENT
}
