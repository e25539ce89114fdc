/*
 * Throws IllegalStateException or IllegalArgumentException with the given message when the
 * condition is false; the private constructor blocks instances.
 */
package org.bramenix.core.utils;

/**
 * Precondition checks that throw with the given message.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
